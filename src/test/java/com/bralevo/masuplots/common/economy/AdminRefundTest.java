/*
 * Checks AdminRefund.bronzeFor: owned and grace plots refund the price plus upkeep times prepaid
 * cycles, for example 100 + 10 × 3 = 130, while repossessed and available plots refund nothing.
 */
package com.bralevo.masuplots.common.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.bralevo.masuplots.common.plot.PlotState;

/** What /plot admin reset and delete --force refund the outgoing owner. */
class AdminRefundTest {
    @Test
    void priceAndPrepaidUpkeepUnlessRepossessedOrAvailable() {
        assertEquals(130L, AdminRefund.bronzeFor(PlotState.OWNED, 100L, 10L, 3L));
        assertEquals(100L, AdminRefund.bronzeFor(PlotState.GRACE, 100L, 10L, 0L));
        assertEquals(0L, AdminRefund.bronzeFor(PlotState.REPOSSESSED, 100L, 10L, 3L));
        assertEquals(0L, AdminRefund.bronzeFor(PlotState.AVAILABLE, 100L, 10L, 3L));
        // 1 + MAX × 2 would overflow, so the result saturates at Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, AdminRefund.bronzeFor(PlotState.OWNED, 1L, Long.MAX_VALUE, 2L));
    }
}
