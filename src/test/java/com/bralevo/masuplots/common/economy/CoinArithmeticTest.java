/*
 * Checks the coin maths under payments and refunds. planWithdrawal takes whole coins from holdings
 * and gives the coins taken, the change and any shortfall. splitIntoCoins breaks an amount into
 * coins, highest tier first, and keeps any part no tier can express. The saturating helpers clamp
 * to Long bounds instead of wrapping. Values below are in bronze, with silver worth 9 and gold
 * worth 81.
 */
package com.bralevo.masuplots.common.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The coin rules payments and refunds rest on: planning a withdrawal with change, splitting, saturation. */
class CoinArithmeticTest {
    /**
     * Tiers are indexed lowest first; the split of 100 into 1 gold, 2 silver and 1 bronze (81 + 18
     * + 1) fixes these three values.
     */
    static final CoinTier BRONZE = CoinArithmetic.VAULT_HUNTERS_TIERS.get(0);
    static final CoinTier SILVER = CoinArithmetic.VAULT_HUNTERS_TIERS.get(1);
    static final CoinTier GOLD = CoinArithmetic.VAULT_HUNTERS_TIERS.get(2);

    @Test
    void largestCoinsFirstThenTheSmallestCoinThatCoversTheRestWithChange() {
        // 85 from two gold (81) and three bronze: greedy takes a gold and three bronze, then a second gold; change 80.
        CoinArithmetic.WithdrawalPlan plan = CoinArithmetic.planWithdrawal(
                List.of(new CoinArithmetic.CoinHolding(GOLD, 2), new CoinArithmetic.CoinHolding(BRONZE, 3)), 85);
        // coinsTaken holds one count per holding, in the order the holdings were given.
        assertEquals(List.of(2L, 3L), plan.coinsTaken());
        assertEquals(80, plan.changeDue());
        assertTrue(plan.isCovered());
        // The smallest covering coin is picked: silver, not gold.
        plan = CoinArithmetic.planWithdrawal(
                List.of(new CoinArithmetic.CoinHolding(GOLD, 1), new CoinArithmetic.CoinHolding(SILVER, 1)), 5);
        // Silver (9) covers 5, so gold stays untouched and 9 − 5 = 4 comes back as change.
        assertEquals(List.of(0L, 1L), plan.coinsTaken());
        assertEquals(4, plan.changeDue());
        // Exact payment: no change.
        plan = CoinArithmetic.planWithdrawal(
                List.of(new CoinArithmetic.CoinHolding(GOLD, 1), new CoinArithmetic.CoinHolding(SILVER, 1)), 90);
        // 81 + 9 is exactly 90.
        assertEquals(List.of(1L, 1L), plan.coinsTaken());
        assertEquals(0, plan.changeDue());
    }

    @Test
    void underfundedFreeAndNegativeWithdrawals() {
        CoinArithmetic.WithdrawalPlan plan = CoinArithmetic.planWithdrawal(List.of(new CoinArithmetic.CoinHolding(SILVER, 5)), 50);
        // 5 silver is 45, so 5 is short and nothing is taken.
        assertEquals(5, plan.shortfall());
        assertEquals(List.of(0L), plan.coinsTaken());
        assertEquals(0, plan.changeDue());
        plan = CoinArithmetic.planWithdrawal(List.of(new CoinArithmetic.CoinHolding(SILVER, 5)), 0);
        // A zero amount is covered without taking any coin.
        assertTrue(plan.isCovered());
        assertEquals(List.of(0L), plan.coinsTaken());
        // A negative amount is refused by both the planner and the splitter.
        assertThrows(IllegalArgumentException.class, () -> CoinArithmetic.planWithdrawal(List.of(), -1));
        assertThrows(IllegalArgumentException.class, () -> CoinArithmetic.splitIntoCoins(-1, List.of(BRONZE)));
    }

    @Test
    void splitIsHighestFirstAndKeepsWhatNoTierExpresses() {
        CoinArithmetic.Split split = CoinArithmetic.splitIntoCoins(100, CoinArithmetic.VAULT_HUNTERS_TIERS);
        assertEquals(List.of(new CoinArithmetic.CoinCount(GOLD, 1), new CoinArithmetic.CoinCount(SILVER, 2),
                new CoinArithmetic.CoinCount(BRONZE, 1)), split.counts());
        assertEquals(0, split.unexpressedRemainder());
        split = CoinArithmetic.splitIntoCoins(100, List.of(SILVER, GOLD));
        assertEquals(List.of(new CoinArithmetic.CoinCount(GOLD, 1), new CoinArithmetic.CoinCount(SILVER, 2)), split.counts());
        // Without bronze, 100 − 81 − 18 leaves 1 that no tier can hold; the counts still come out
        // highest first although SILVER was listed first.
        assertEquals(1, split.unexpressedRemainder());
    }

    @Test
    void sumsAndProductsSaturateInsteadOfWrapping() {
        assertEquals(Long.MAX_VALUE, CoinArithmetic.saturatingAdd(Long.MAX_VALUE, 1));
        assertEquals(Long.MIN_VALUE, CoinArithmetic.saturatingAdd(Long.MIN_VALUE, -1));
        assertEquals(5, CoinArithmetic.saturatingAdd(7, -2));
        // (MAX / 2) × 3 overflows, so it saturates at MAX, and at MIN when the sign is negative.
        assertEquals(Long.MAX_VALUE, CoinArithmetic.saturatingMultiply(Long.MAX_VALUE / 2, 3));
        assertEquals(Long.MIN_VALUE, CoinArithmetic.saturatingMultiply(Long.MAX_VALUE / 2, -3));
        assertEquals(-6, CoinArithmetic.saturatingMultiply(2, -3));
        // One holding's value alone reaches the upper bound, so adding a bronze stays at
        // Long.MAX_VALUE instead of wrapping negative.
        assertEquals(Long.MAX_VALUE, CoinArithmetic.totalValue(List.of(
                new CoinArithmetic.CoinHolding(CoinArithmetic.VAULT_HUNTERS_TIERS.get(5), Long.MAX_VALUE / 1000),
                new CoinArithmetic.CoinHolding(BRONZE, 1))));
    }
}
