/*
 * Runs plot upkeep from server ticks. At most once per TICK_INTERVAL, it walks a copy of the hub
 * level's plot list and moves each plot along OWNED or GRACE, then FROZEN, then REPOSSESSED, then
 * AVAILABLE as the plot's deadlines pass. advancePlotState picks the step by state and calls
 * chargeUpkeep once a due time has passed; chargeUpkeep uses a pre-paid cycle, a PaymentResolver
 * withdrawal, or else records debt. Plots that report a change are collected, the saved data is
 * marked changed once, and each changed plot is then broadcast. All deadlines are wall-clock epoch
 * millis stored on each plot; the only state kept across ticks is lastEvaluationTickCount.
 */
package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.plot.PlotVaultCapture;
import com.bralevo.masuplots.server.shop.ShopService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-tick-based upkeep cycler. Every 20 ticks (one second), walks the
 * authoritative plot map and advances upkeep state machines for any plot
 * whose next_upkeep_due_epoch_millis has elapsed. Mutated plots are marked
 * dirty in the savedData and broadcast.
 */
public final class UpkeepCycler {

    /** Evaluate once per second (20 server ticks). */
    private static final int TICK_INTERVAL = 20;

    /**
     * Starts at zero, so the first evaluation runs once the count from m_129921_ reaches
     * TICK_INTERVAL; the field belongs to the instance, not the class.
     */
    private long lastEvaluationTickCount = 0L;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so each tick is considered once rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!MasuPlotsConfig.UPKEEP_ENABLED.get()) {
            return;
        }
        MinecraftServer server = MasuPlots.getServer();
        if (server == null) {
            return;
        }
        long currentTickCount = server.m_129921_();
        // Example: with the last evaluation at 100, a count of 119 gives 19 and returns; at 120
        // the difference is 20 and evaluation runs.
        if (currentTickCount - lastEvaluationTickCount < TICK_INTERVAL) {
            return;
        }
        // Recorded before evaluating, so even if evaluation throws, the next attempt still waits a
        // full interval.
        lastEvaluationTickCount = currentTickCount;
        evaluateAllPlots(server);
    }

    /**
     * Walks every plot in savedData and advances upkeep state if due.
     * Mutations are persisted through the hub level's PlotSavedData.
     */
    private void evaluateAllPlots(MinecraftServer server) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // Without a hub level there is no PlotSavedData to read or mark, so the whole pass is
        // skipped.
        if (hubLevel == null) {
            return;
        }
        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        // One clock reading is shared by every plot in the pass, so deadlines set in the same pass
        // line up.
        long nowMillis = System.currentTimeMillis();
        List<Plot> mutated = new ArrayList<>();
        // Iterates over a new ArrayList copy rather than the returned collection, so anything that
        // changes the plot collection during the calls does not disturb this loop.
        for (Plot plot : new ArrayList<>(savedData.getAllPlots())) {
            boolean changed = advancePlotState(plot, server, nowMillis);
            if (changed) {
                mutated.add(plot);
            }
        }
        // A pass with no changes marks nothing and broadcasts nothing; otherwise broadcasts go out
        // only after every plot has been advanced.
        if (!mutated.isEmpty()) {
            savedData.markChanged();
            for (Plot plot : mutated) {
                PlotSyncBroadcaster.broadcastPlotUpdated(plot);
            }
        }
    }

    /**
     * Advances a single plot's upkeep state machine. Returns true if any
     * change was made so the caller knows to broadcast + mark the savedData
     * dirty.
     */
    private boolean advancePlotState(Plot plot, MinecraftServer server, long nowMillis) {
        boolean changed = false;
        // Only OWNED, GRACE, FROZEN and REPOSSESSED are handled; any other state, such as
        // AVAILABLE, falls to default and reports no change.
        switch (plot.getState()) {
            case OWNED:
            // While a vacation pause lies in the future, both the charge and the grace escalation
            // are skipped; a pause time of zero or in the past has no effect.
            case GRACE:
                // Honour vacation pause.
                if (plot.getVacationPausedUntilEpochMillis() > nowMillis) {
                    break;
                }
                // A due time of zero means nothing is scheduled. Each charge sets the next due
                // time at least one day ahead, so a long-overdue plot is charged one cycle per
                // pass, not one per missed interval.
                if (plot.getNextUpkeepDueEpochMillis() != 0L
                        && nowMillis >= plot.getNextUpkeepDueEpochMillis()) {
                    // Due for upkeep.
                    changed |= chargeUpkeep(plot, server, nowMillis);
                }
                // Check for grace / frozen escalation, whether or not upkeep was due.
                if (plot.getState() == PlotState.GRACE) {
                    // A GRACE plot without an end time gets one starting now, and it can only
                    // freeze on a later pass.
                    if (plot.getGraceEndsAtEpochMillis() == 0L) {
                        plot.setGraceEndsAtEpochMillis(
                                nowMillis + millisFromDays(MasuPlotsConfig.GRACE_PERIOD_DAYS.get()));
                        changed = true;
                    } else if (nowMillis >= plot.getGraceEndsAtEpochMillis()) {
                        // With FROZEN_PERIOD_DAYS of 3, the frozen end becomes now plus
                        // 259,200,000 ms.
                        plot.setState(PlotState.FROZEN);
                        plot.setFrozenEndsAtEpochMillis(
                                nowMillis + millisFromDays(MasuPlotsConfig.FROZEN_PERIOD_DAYS.get()));
                        // Force-close any shop and notify owner.
                        ShopService.forceCloseOnStateTransition(plot);
                        // notifyOwner only reaches an owner the server lookup finds; otherwise the
                        // change happens silently.
                        notifyOwner(plot, server,
                                "[MasuPlots] " + plot.getDisplayName()
                                        + " is now FROZEN. You cannot build until upkeep is paid.",
                                ChatFormatting.RED);
                        changed = true;
                    }
                }
                break;
            case FROZEN:
                // A zero frozen end never escalates, so such a plot stays FROZEN in this cycler.
                if (plot.getFrozenEndsAtEpochMillis() == 0L
                        || nowMillis < plot.getFrozenEndsAtEpochMillis()) {
                    break;
                }
                // Escalate to REPOSSESSED. Drain plot containers into the
                // outgoing owner's virtual vault.
                UUID outgoingOwner = plot.getOwner();
                // The owner is read and the containers drained while the plot still has its owner,
                // so the items go to the outgoing owner's vault before the state changes.
                PlotVaultCapture.drainContainersToVault(plot, outgoingOwner);
                plot.setState(PlotState.REPOSSESSED);
                // With REPOSSESSION_WINDOW_DAYS of 7, the window closes 604,800,000 ms after this
                // pass.
                plot.setRepossessionWindowEndsAtEpochMillis(
                        nowMillis + millisFromDays(MasuPlotsConfig.REPOSSESSION_WINDOW_DAYS.get()));
                ShopService.forceCloseOnStateTransition(plot);
                notifyOwner(plot, server,
                        "[MasuPlots] " + plot.getDisplayName()
                                + " has been REPOSSESSED. Your stored items are claimable via /plot vault. "
                                + "You can reclaim the plot within " + MasuPlotsConfig.REPOSSESSION_WINDOW_DAYS.get()
                                + " days via /plot reclaim.",
                        ChatFormatting.RED);
                changed = true;
                break;
            case REPOSSESSED:
                if (plot.getRepossessionWindowEndsAtEpochMillis() == 0L
                        || nowMillis < plot.getRepossessionWindowEndsAtEpochMillis()) {
                    break;
                }
                // Recycle to AVAILABLE: restore factory snapshot, clear owner fields.
                UUID recycledOwner = plot.getOwner();
                // The snapshot restore gets the outgoing owner before the following lines reset
                // owner, name, trust, debt, home override and the four deadline fields to null,
                // empty or zero.
                PlotVaultCapture.restoreFactorySnapshotWithDrain(plot, recycledOwner);
                plot.setState(PlotState.AVAILABLE);
                plot.setOwner(null);
                plot.setOwnerName("");
                plot.getTrustedPlayers().clear();
                plot.setAccumulatedDebtBronze(0L);
                plot.setNextUpkeepDueEpochMillis(0L);
                plot.setGraceEndsAtEpochMillis(0L);
                plot.setFrozenEndsAtEpochMillis(0L);
                plot.setRepossessionWindowEndsAtEpochMillis(0L);
                plot.setHomeOverride(null);
                ShopService.hardClear(plot);
                changed = true;
                break;
            default:
                break;
        }
        return changed;
    }

    /**
     * Charges the plot's upkeep amount; consumes a pre-paid cycle if any
     * remain. If payment fails, accumulates debt and escalates to GRACE.
     * Always returns true, as the due date is advanced in every case.
     */
    private boolean chargeUpkeep(Plot plot, MinecraftServer server, long nowMillis) {
        // A pre-paid cycle is used before any withdrawal is tried; it only decrements the count
        // and moves the due date, leaving debt as it was.
        if (plot.getPrePaidCycles() > 0) {
            plot.setPrePaidCycles(plot.getPrePaidCycles() - 1);
            // An interval of 7 days gives 604,800,000 ms; an interval of zero or less is raised to
            // one day by millisFromDays.
            plot.setNextUpkeepDueEpochMillis(nowMillis + millisFromDays(plot.getUpkeepIntervalDays()));
            return true;
        }
        // If the lookup returns null, paid stays false, so the cycle counts as missed just like a
        // failed withdrawal.
        ServerPlayer owner = server.m_6846_().m_11259_(plot.getOwner());
        MoneyAmount due = plot.getUpkeepMoney();
        boolean paid = false;
        if (owner != null) {
            PaymentResolver.WithdrawResult result = PaymentResolver.withdraw(owner, due);
            paid = result.isSuccess();
        }
        if (paid) {
            plot.setNextUpkeepDueEpochMillis(nowMillis + millisFromDays(plot.getUpkeepIntervalDays()));
            // Clear any accumulated debt on successful payment.
            plot.setAccumulatedDebtBronze(0L);
            // Returning to OWNED here means the grace check in advancePlotState skips this plot
            // for the rest of the pass.
            if (plot.getState() == PlotState.GRACE) {
                plot.setState(PlotState.OWNED);
                plot.setGraceEndsAtEpochMillis(0L);
            }
            if (owner != null) {
                owner.m_6352_(new TextComponent(
                                "[MasuPlots] Upkeep paid for " + plot.getDisplayName()
                                        + ": " + due.getBronzeUnits() + " bronze.")
                        .m_130940_(ChatFormatting.GREEN),
                        owner.m_142081_());
            }
        } else {
            // Insufficient funds or offline; accumulate debt and escalate.
            long newDebt = plot.getAccumulatedDebtBronze();
            long dueBronze = due.getBronzeUnits();
            try {
                // Example: a debt of Long.MAX_VALUE minus 5 plus 10 overflows, so the debt is
                // clamped at Long.MAX_VALUE instead of wrapping negative.
                newDebt = Math.addExact(newDebt, dueBronze);
            } catch (ArithmeticException e) {
                newDebt = Long.MAX_VALUE;
            }
            plot.setAccumulatedDebtBronze(newDebt);
            plot.setNextUpkeepDueEpochMillis(nowMillis + millisFromDays(plot.getUpkeepIntervalDays()));
            // Only OWNED moves to GRACE; a plot already in GRACE keeps its existing grace end, so
            // repeated misses do not extend it.
            if (plot.getState() == PlotState.OWNED) {
                plot.setState(PlotState.GRACE);
                plot.setGraceEndsAtEpochMillis(
                        nowMillis + millisFromDays(MasuPlotsConfig.GRACE_PERIOD_DAYS.get()));
            }
            if (owner != null) {
                owner.m_6352_(new TextComponent(
                                "[MasuPlots] Upkeep missed on " + plot.getDisplayName()
                                        + ". Debt now " + plot.getAccumulatedDebtBronze() + " bronze."
                                        + " Use /plot pay to clear.")
                        .m_130940_(ChatFormatting.YELLOW),
                        owner.m_142081_());
            }
        }
        return true;
    }

    private void notifyOwner(Plot plot, MinecraftServer server, String message, ChatFormatting colour) {
        // Ownerless plots get no message, and the player lookup is never called with a null id.
        if (plot.getOwner() == null) {
            return;
        }
        ServerPlayer owner = server.m_6846_().m_11259_(plot.getOwner());
        if (owner != null) {
            owner.m_6352_(new TextComponent(message).m_130940_(colour), owner.m_142081_());
        }
    }

    private static long millisFromDays(int days) {
        // Days below one are raised to one, and the product is computed in long: 2 days gives
        // 172,800,000 ms, and 0 or a negative value gives 86,400,000.
        return Math.max(1, days) * 24L * 60L * 60L * 1000L;
    }
}
