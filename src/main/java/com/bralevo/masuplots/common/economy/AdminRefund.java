package com.bralevo.masuplots.common.economy;

import com.bralevo.masuplots.common.plot.PlotState;

/**
 * How much bronze is refunded when an admin forcibly closes a plot.
 *
 * <p>The refund is the paid price plus the prepaid upkeep
 * ({@code prePaidCycles * upkeep}). Repossessed and available plots have no
 * owner to refund, so the rule is an explicit zero for them.
 */
public final class AdminRefund {

    private AdminRefund() {}

    /**
     * Total owed bronze for force-closing a plot, saturating rather than
     * wrapping on overflow.
     */
    public static long bronzeFor(PlotState state, long paidPriceBronze, long upkeepBronze, long prePaidCycles) {
        // These states return zero whatever the price and upkeep arguments are.
        if (state == PlotState.REPOSSESSED || state == PlotState.AVAILABLE) {
            return 0L;
        }
        long unusedPrePaid = CoinArithmetic.saturatingMultiply(upkeepBronze, prePaidCycles);
        // Saturating, so a huge cycle count caps at Long.MAX_VALUE instead of wrapping negative.
        // Example: price 100, upkeep 10, 3 cycles gives 130.
        return CoinArithmetic.saturatingAdd(paidPriceBronze, unusedPrePaid);
    }
}
