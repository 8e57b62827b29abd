package com.bralevo.masuplots.server.upkeep;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bridges the upkeep decisions from {@link UpkeepTimeline} and the live server:
 * it charges cycles through {@link PaymentResolver}, collects upkeep at login,
 * and resolves manual payments.
 *
 * <p>The period arithmetic and step selection live in {@link UpkeepTimeline};
 * {@link UpkeepCycler} applies the freeze, repossession and release steps.
 * This class applies the payment-driven state changes.
 */
public final class UpkeepStateMachine {
    /**
     * Static helpers only; never instantiated.
     */
    private UpkeepStateMachine() {}

    /**
     * Live length of the cycle, grace, frozen and repossession periods for
     * {@code plot}, built from the current config on every call.
     */
    public static UpkeepTimeline.Periods periodsFor(Plot plot) {
        return new UpkeepTimeline.Periods(
                UpkeepTimeline.cycleMillis(plot.getUpkeepIntervalDays(),
                        MasuPlotsConfig.UPKEEP_CYCLE_DAYS.get()),
                UpkeepTimeline.daysToMillis(MasuPlotsConfig.GRACE_PERIOD_DAYS.get()),
                UpkeepTimeline.daysToMillis(MasuPlotsConfig.FROZEN_PERIOD_DAYS.get()),
                UpkeepTimeline.daysToMillis(MasuPlotsConfig.REPOSSESSION_WINDOW_DAYS.get()));
    }

    /**
     * Player-initiated upkeep payment.
     *
     * <p>Whether a state accepts payment at all is the timeline's call
     * ({@link UpkeepTimeline#acceptsManualPayment}), so a payment against a
     * plot that does not take one is rejected before anything is withdrawn.
     *
     * @param additionalCycles extra cycles to fund with this payment
     * @return {@code true} if the payment was taken (or nothing was owed) and
     *         the plot updated
     */
    public static boolean payUpkeep(ServerPlayer owner, Plot plot,
            long additionalCycles) {
        UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
        if (!UpkeepTimeline.acceptsManualPayment(ledger)) {
            ChatNotice.send(owner, "Upkeep cannot be paid on a "
                    + plot.getState().name().toLowerCase(Locale.ROOT) + " plot.",
                    ChatFormatting.YELLOW);
            return false;
        }

        long requiredBronze = UpkeepTimeline.manualPaymentBronze(
                ledger, plot.getUpkeepBronze(), additionalCycles);
        // A negative amount is answered as too large, and nothing is withdrawn.
        if (requiredBronze < 0L) {
            ChatNotice.send(owner, "That payment is too large.", ChatFormatting.RED);
            return false;
        }

        // Nothing owed on an owned plot: succeed without taking money.
        if (requiredBronze == 0L && ledger.state() == PlotState.OWNED) {
            ChatNotice.send(owner, "Nothing to pay.", ChatFormatting.GRAY);
            return true;
        }

        if (requiredBronze > 0L) {
            PaymentResolver.WithdrawResult result =
                    PaymentResolver.withdraw(owner, MoneyAmount.ofBronze(requiredBronze));
            if (!result.isSuccess()) {
                ChatNotice.send(owner, "Insufficient funds for that payment. Short by "
                        + result.getShortfall().getBronzeUnits() + " bronze.",
                        ChatFormatting.RED);
                return false;
            }
        }

        long now = System.currentTimeMillis();
        // Applied only after a successful withdrawal; any failure above leaves the ledger
        // untouched.
        plot.applyUpkeepLedger(UpkeepTimeline.afterManualPayment(ledger, additionalCycles, now,
                periodsFor(plot)));
        markPlotsChanged();

        ChatNotice.send(owner, "Paid " + requiredBronze + " bronze on " + plot.getDisplayName() + ".",
                ChatFormatting.GREEN);
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        return true;
    }

    /**
     * Charges the now-complete cycle on {@code plot} and applies the resulting
     * transition. Called by {@link UpkeepCycler} when
     * {@link UpkeepTimeline#nextStep} is {@code CHARGE_CYCLE}, and at login.
     *
     * <p>A pre-paid or free cycle takes no money and counts as paid.
     */
    public static void chargeDueCycle(Plot plot, MinecraftServer server,
            long nowMillis) {
        UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
        UpkeepTimeline.Periods periods = periodsFor(plot);
        long upkeepBronze = plot.getUpkeepBronze();
        // Captured before any ledger change, because notifyMissed needs the state the cycle
        // started in.
        boolean wasFrozen = ledger.state() == PlotState.FROZEN;

        // Pre-paid or free cycles need no owner lookup and send no message. The caller persists
        // the change.
        if (UpkeepTimeline.cycleUsesPrePaid(ledger) || UpkeepTimeline.cycleIsFree(ledger, upkeepBronze)) {
            plot.applyUpkeepLedger(
                    UpkeepTimeline.afterCycle(ledger, upkeepBronze, true, nowMillis, periods));
            return;
        }

        ServerPlayer owner = plot.getOwner() == null ? null :
                server.m_6846_().m_11259_(plot.getOwner());
        long chargeBronze = UpkeepTimeline.cycleChargeBronze(ledger, upkeepBronze);

        switch (UpkeepTimeline.collectionFor(ledger, plot.isAutoPay(), owner != null)) {
            // The cycle is recorded as held; chargeOnLogin collects it when the owner next logs
            // in.
            case HOLD_FOR_LOGIN -> plot.applyUpkeepLedger(
                    UpkeepTimeline.afterHeldCycle(ledger, upkeepBronze, nowMillis, periods));

            case CHARGE_NOW -> {
                // A failed withdrawal is recorded as a missed cycle through paid = false.
                boolean paid = PaymentResolver.withdraw(owner, MoneyAmount.ofBronze(chargeBronze)).isSuccess();
                plot.applyUpkeepLedger(
                        UpkeepTimeline.afterCycle(ledger, upkeepBronze, paid, nowMillis, periods));
                if (paid) {
                    ChatNotice.send(owner, "Upkeep paid for " + plot.getDisplayName()
                            + ": " + chargeBronze + " bronze.", ChatFormatting.GREEN);
                } else {
                    notifyMissed(owner, plot, wasFrozen, "Not enough coins, so the upkeep on ");
                }
            }

            case RECORD_MISS -> {
                plot.applyUpkeepLedger(
                        UpkeepTimeline.afterCycle(ledger, upkeepBronze, false, nowMillis, periods));
                // Offline owners are not told; the miss is still recorded above.
                if (owner != null) {
                    notifyMissed(owner, plot, wasFrozen, "Auto-pay is off, so the upkeep on ");
                }
            }

            default -> {
                // Nothing to collect.
            }
        }
    }

    private static void notifyMissed(ServerPlayer owner, Plot plot,
            boolean wasFrozen, String reason) {
        // A miss on a frozen plot leads to repossession, otherwise to a freeze.
        String deadline = wasFrozen ? " before the plot is repossessed." : " before the plot freezes.";
        // Both callers apply the new ledger first, so the debt shown already includes this cycle.
        ChatNotice.send(owner, reason + plot.getDisplayName()
                + " was not paid. Debt now " + plot.getAccumulatedDebtBronze()
                + " bronze; pay it in Plot Detail" + deadline, ChatFormatting.YELLOW);
    }

    /**
     * Login-time upkeep collection for {@code owner}'s plots: each plot either
     * has its due cycle charged or its debt settled, as
     * {@link UpkeepTimeline#loginChargeFor} decides.
     */
    public static void chargeOnLogin(ServerPlayer owner) {
        if (!MasuPlotsConfig.UPKEEP_ENABLED.get()) return;
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        MinecraftServer server = owner.m_20194_();
        if (hubLevel == null || server == null) return;

        // One timestamp for all of this owner's plots in this login pass.
        long now = System.currentTimeMillis();

        for (Plot plot : PlotSavedData.get(hubLevel).getAllPlots()) {
            if (!owner.m_142081_().equals(plot.getOwner())) continue;

            switch (UpkeepTimeline.loginChargeFor(plot.toUpkeepLedger(), plot.isAutoPay(), now)) {
                case CHARGE_DUE_CYCLE -> {
                    // chargeDueCycle does not persist or broadcast, so both are done here.
                    // settleDebt does its own.
                    chargeDueCycle(plot, server, now);
                    markPlotsChanged();
                    PlotSyncBroadcaster.broadcastPlotUpdated(plot);
                }
                case SETTLE_DEBT -> settleDebt(owner, plot, now);
                default -> { /* nothing to collect */ }
            }
        }
    }

    /**
     * Settles a plot's outstanding debt at login as one manual payment. If the
     * owner cannot afford it, a pending login charge is recorded as failed.
     */
    private static void settleDebt(ServerPlayer owner, Plot plot, long nowMillis) {
        UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
        // Zero extra cycles asks for only what is owed.
        long debtBronze = UpkeepTimeline.manualPaymentBronze(ledger, plot.getUpkeepBronze(), 0L);
        // At login an oversized amount is skipped without a message.
        if (debtBronze < 0L) return;

        // Zero debt skips the withdrawal but still applies the manual payment below.
        if (debtBronze > 0L && !PaymentResolver.withdraw(owner, MoneyAmount.ofBronze(debtBronze)).isSuccess()) {
            // Could not cover the debt: record the failed login charge if one was awaited.
            if (UpkeepTimeline.awaitsLoginPayment(ledger)) {
                plot.applyUpkeepLedger(UpkeepTimeline.afterFailedLoginCharge(ledger));
                markPlotsChanged();
                PlotSyncBroadcaster.broadcastPlotUpdated(plot);
            }
            return;
        }

        plot.applyUpkeepLedger(UpkeepTimeline.afterManualPayment(ledger, 0L, nowMillis,
                periodsFor(plot)));
        markPlotsChanged();

        ChatNotice.send(owner, "Paid " + debtBronze + " bronze of overdue upkeep on "
                + plot.getDisplayName() + ".", ChatFormatting.GREEN);
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
    }

    /** Default per-cycle upkeep derived from a plot's price. */
    public static long defaultUpkeepFromPrice(long priceBronze) {
        double fraction = MasuPlotsConfig.DEFAULT_UPKEEP_FRACTION.get();
        // Floors toward zero and never goes below 0. For example, 999 × 0.1 = 99.9 gives 99, and a
        // negative fraction gives 0.
        return (long) Math.max(0.0, Math.floor(priceBronze * fraction));
    }

    private static void markPlotsChanged() {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // With no hub level the change is not marked for saving.
        if (hubLevel != null) PlotSavedData.get(hubLevel).markChanged();
    }
}
