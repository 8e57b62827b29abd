package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stateless helper utilities for upkeep feature that the tick-based cycler
 * does not need. Exposes a convenience "pay debt and add cycles" entry.
 */
public final class UpkeepStateMachine {

    private UpkeepStateMachine() {
    }

    /**
     * Withdraws the full accumulated debt from the owner's balance, plus
     * pre-pays the requested number of additional upkeep cycles. Clears
     * the debt on success, adds the pre-paid cycles, and transitions the
     * plot back to OWNED if it was in GRACE or FROZEN.
     *
     * Returns true on success, false if the owner cannot afford it.
     */
    public static boolean payDebtAndCycle(ServerPlayer owner, Plot plot, int additionalCycles) {
        long upkeepBronzePerCycle = plot.getUpkeepBronze();
        long debtBronze = plot.getAccumulatedDebtBronze();
        // Negative cycle counts cost nothing; 3 cycles at 50 bronze adds 150. The product and sum
        // are not overflow-checked.
        long additionCost = Math.max(0, additionalCycles) * upkeepBronzePerCycle;
        long totalBronze = debtBronze + additionCost;
        // With no debt and no cycles requested, nothing is withdrawn and the call still reports
        // success.
        if (totalBronze == 0L) {
            owner.m_6352_(new TextComponent("[MasuPlots] Nothing to pay.")
                    .m_130940_(ChatFormatting.GRAY), owner.m_142081_());
            return true;
        }
        PaymentResolver.WithdrawResult result = PaymentResolver.withdraw(owner, MoneyAmount.ofBronze(totalBronze));
        if (!result.isSuccess()) {
            owner.m_6352_(new TextComponent(
                            "[MasuPlots] Insufficient funds for that payment. Short by "
                                    + result.getShortfall().getBronzeUnits() + " bronze.")
                    .m_130940_(ChatFormatting.RED), owner.m_142081_());
            return false;
        }
        plot.setAccumulatedDebtBronze(0L);
        plot.setPrePaidCycles(plot.getPrePaidCycles() + Math.max(0, additionalCycles));
        if (plot.getState() == PlotState.GRACE
                || plot.getState() == PlotState.FROZEN) {
            plot.setState(PlotState.OWNED);
            plot.setGraceEndsAtEpochMillis(0L);
            plot.setFrozenEndsAtEpochMillis(0L);
        }
        // The due time restarts from now, which also reschedules a plot whose timer was zero.
        plot.setNextUpkeepDueEpochMillis(
                System.currentTimeMillis() + cycleDurationMillis(plot));

        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub != null) {
            PlotSavedData.get(hub).markChanged();
        }

        owner.m_6352_(new TextComponent(
                        "[MasuPlots] Paid " + totalBronze + " bronze on " + plot.getDisplayName() + ".")
                .m_130940_(ChatFormatting.GREEN), owner.m_142081_());
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        return true;
    }

    public static long defaultUpkeepFromPrice(long priceBronze) {
        double fraction = MasuPlotsConfig.DEFAULT_UPKEEP_FRACTION.get();
        // Rounds down and never returns negative; price 1000 with fraction 0.05 gives 50.
        return (long) Math.max(0.0, Math.floor((double) priceBronze * fraction));
    }

    private static long cycleDurationMillis(Plot plot) {
        // An interval of zero falls back to the configured cycle length, and the result is at
        // least one day.
        long days = Math.max(1, plot.getUpkeepIntervalDays() == 0
                ? MasuPlotsConfig.UPKEEP_CYCLE_DAYS.get()
                : plot.getUpkeepIntervalDays());
        return days * 24L * 60L * 60L * 1000L;
    }
}
