package com.bralevo.masuplots.server.upkeep;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.plot.PlotChunkTickets;
import com.bralevo.masuplots.server.plot.PlotVaultCapture;
import com.bralevo.masuplots.server.shop.ShopService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Drives the upkeep lifecycle on every plot.
 *
 * <p>The game-rule layer is {@link UpkeepTimeline}: it maps a plot's
 * persisted {@link Plot#toUpkeepLedger() ledger} to the single step due next
 * (charge a cycle, freeze, repossess, release) and advances the ledger once
 * that step has been applied in the world. This class feeds it ticks,
 * supplies the clock, and drives events into the feature services:
 *
 * <ul>
 *   <li>{@link UpkeepReminderService reminds} owners of amounts that are due
 *       soon;</li>
 *   <li>{@link UpkeepStateMachine} charges cycles, and this class applies each
 *       other step the timeline hands back.</li>
 * </ul>
 *
 * <p>A {@link RuntimeException} while advancing one plot sets that plot aside
 * for an admin, so one bad plot does not stop the cycle for everyone else.
 *
 * <p>Time is wall-clock ({@link System#currentTimeMillis()}), so a
 * grace/frozen period carries across a server restart.
 */
public final class UpkeepCycler {
    /** Run upkeep checks once per second. */
    private static final int TICK_INTERVAL = 20;

    private final UpkeepReminderService reminders;
    private long lastEvaluationTickCount = 0L;

    /**
     * Plots whose upkeep step failed in code. Setting one aside for an admin
     * keeps a single poisoned plot from failing every cycle; an admin reset or
     * a restart clears it.
     */
    private final Set<UUID> plotsNeedingAdminAttention = new HashSet<>();

    private final PlotChunkTickets chunkTickets = new PlotChunkTickets();

    public UpkeepCycler(UpkeepReminderService reminders) {
        this.reminders = reminders;
    }

    /**
     * Lets a plot flagged by a failed step be evaluated again.
     */
    public void clearAdminAttention(UUID plotId) {
        plotsNeedingAdminAttention.remove(plotId);
    }

    /** Server stopped: drop all cycler state, and the chunk tickets it holds. */
    public void clear() {
        plotsNeedingAdminAttention.clear();
        chunkTickets.releaseAll();
        lastEvaluationTickCount = 0L;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both phases; filtering to END runs the check once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // With upkeep off nothing consumes the tickets, so they must go here or
        // their chunks stay loaded for the rest of the session.
        if (!MasuPlotsConfig.UPKEEP_ENABLED.get()) {
            chunkTickets.releaseAll();
            return;
        }

        MinecraftServer server = MasuPlots.getServer();
        if (server == null) return;
        long currentTick = server.m_129921_();
        // Counts game ticks, not wall time, so a run starts once 20 ticks have passed since the
        // last one. For example, last run at 100 means 119 is skipped and 120 runs. After clear()
        // the counter is 0, so the first run waits for tick 20.
        if (currentTick - lastEvaluationTickCount < TICK_INTERVAL) return;
        lastEvaluationTickCount = currentTick;
        evaluateAllPlots(server);
    }

    private void evaluateAllPlots(MinecraftServer server) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return;
        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        long now = System.currentTimeMillis();

        // Iterate over a copy so that advancing a plot cannot invalidate the loop.
        List<Plot> changedPlots = new ArrayList<>();
        for (Plot plot : new ArrayList<>(savedData.getAllPlots())) {
            // Set-aside plots get neither steps nor reminders until cleared.
            if (plotsNeedingAdminAttention.contains(plot.getPlotId())) continue;
            try {
                if (advancePlotState(plot, hubLevel, server, now)) {
                    changedPlots.add(plot);
                }
                // Runs after the step, so it sees the updated ledger; a failed step skips the
                // reminder for that plot too.
                reminders.remindIfDue(plot, server, now);
            } catch (RuntimeException stepFailure) {
                // Only RuntimeException is caught; an Error still escapes and ends this run for
                // every remaining plot.
                setAsideForAdmin(plot, server, stepFailure);
            }
        }

        // Evaluation is done for this tick.
        chunkTickets.endEvaluation();

        // One markChanged per run covers every changed plot; broadcasts follow it.
        if (!changedPlots.isEmpty()) {
            savedData.markChanged();
            for (Plot plot : changedPlots) {
                PlotSyncBroadcaster.broadcastPlotUpdated(plot);
            }
        }
    }

    /**
     * Applies whatever step the ledger says is due, if any.
     *
     * @return {@code true} when something changed and needs persisting and
     *         broadcasting; {@code false} when the plot was left alone - either
     *         because nothing was due, or because a terrain step is not yet
     *         ready in its chunks.
     */
    private boolean advancePlotState(Plot plot, ServerLevel hubLevel,
            MinecraftServer server, long nowMillis) {
        UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
        // Built from the live config on each run, so a config change applies from the next
        // evaluation.
        UpkeepTimeline.Periods periods = UpkeepStateMachine.periodsFor(plot);

        // One step per plot per run; a plot owing several steps advances one per second.
        return switch (UpkeepTimeline.nextStep(ledger, nowMillis)) {
            case CHARGE_CYCLE -> {
                UpkeepStateMachine.chargeDueCycle(plot, server, nowMillis);
                yield true;
            }

            case FREEZE -> {
                plot.applyUpkeepLedger(UpkeepTimeline.afterFreeze(ledger, nowMillis, periods));
                ShopService.forceCloseOnStateTransition(plot);
                notifyOwner(plot, server, plot.getDisplayName()
                        + " is now FROZEN. You cannot build until upkeep is paid.", ChatFormatting.RED);
                yield true;
            }

            case REPOSSESS -> {
                // Until the chunks report ready, the step is retried on a later run and nothing is
                // changed or broadcast meanwhile.
                if (!chunkTickets.readyForStep(hubLevel, plot, nowMillis)) yield false;
                // Drain before the ledger moves on, while the owner is still set, so the items
                // land in that owner's vault.
                PlotVaultCapture.drainContentsToVault(plot, plot.getOwner());
                plot.applyUpkeepLedger(UpkeepTimeline.afterRepossession(ledger, nowMillis, periods));
                ShopService.forceCloseOnStateTransition(plot);
                notifyOwner(plot, server, plot.getDisplayName()
                        + " has been REPOSSESSED. Your stored items are in your plot vault (press J). "
                        + "You can reclaim the plot within " + MasuPlotsConfig.REPOSSESSION_WINDOW_DAYS.get() + " days.",
                        ChatFormatting.RED);
                yield true;
            }

            case RELEASE -> {
                if (!chunkTickets.readyForStep(hubLevel, plot, nowMillis)) yield false;
                // The plot goes back to sale either way; a failed restore is
                // reported to admins so they can re-commit it.
                PlotVaultCapture.ResetResult reset =
                        PlotVaultCapture.resetToFactory(plot, plot.getOwner());
                if (!reset.restored()) {
                    ChatNotice.sendToAdmins(server, "Plot " + plot.getDisplayName()
                            + " returned to sale without its factory terrain ("
                            + reset.outcome() + "); the previous owner's blocks are still "
                            + "there. Re-commit the plot.", ChatFormatting.RED);
                }
                // Must follow resetToFactory, which is handed plot.getOwner(); clearing first
                // would pass it null.
                plot.clearOwnership();
                yield true;
            }

            default -> false;
        };
    }

    private void setAsideForAdmin(Plot plot, MinecraftServer server,
            RuntimeException stepFailure) {
        // The id stays set until clearAdminAttention or clear().
        plotsNeedingAdminAttention.add(plot.getPlotId());
        MasuPlots.LOGGER.error("Upkeep step on plot '{}' ({}) failed in state {}; the plot is "
                + "skipped until the server restarts or an admin resets it. Anything already "
                + "drained is in the owner's vault.",
                plot.getDisplayName(), plot.getPlotId(), plot.getState(), stepFailure);
        // Shows only the first eight characters of the id string, its first hex group.
        ChatNotice.sendToAdmins(server, "Upkeep failed on plot " + plot.getDisplayName()
                + " (" + plot.getPlotId().toString().substring(0, 8)
                + "); it is skipped until restart or /plot admin reset. See the server log.",
                ChatFormatting.RED);
    }

    private void notifyOwner(Plot plot, MinecraftServer server,
            String message, ChatFormatting color) {
        // Unowned plots, such as just-released ones, get no message. Offline owners get none
        // either, and nothing is queued.
        if (plot.getOwner() == null) return;
        ServerPlayer ownerPlayer = server.m_6846_().m_11259_(plot.getOwner());
        if (ownerPlayer != null) {
            ChatNotice.send(ownerPlayer, message, color);
        }
    }
}
