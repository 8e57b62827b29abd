package com.bralevo.masuplots.common.economy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pure-Java coin plumbing for the payment engine. Two jobs:
 *
 * <p><b>Withdrawal planning</b> -- given a set of coin items (each with a bronze
 * value) and a price, decide EXACTLY which coins to hand over and how much
 * bronze change must come back. Coins can't be split, so a 4-bronze coin minus
 * a 3-bronze price leaves 1 bronze of change that has to be returned. The
 * rule: fill greedily with the highest-value coins first, then take the
 * LOWEST-VALUE SINGLE remaining coin that alone covers the remainder.
 *
 * <p><b>Value-exact split</b> -- turn a bronze amount into a list of coin
 * counts per tier, highest value first.
 *
 * <p>Holdings are item-agnostic here: each {@link CoinHolding} names the tier
 * plus how many of it the player holds. This class never touches items or the
 * game.
 */
public final class CoinArithmetic {

    /** The Vault Hunters coin tiers and their bronze values. */
    public static final List<CoinTier> VAULT_HUNTERS_TIERS = List.of(
            new CoinTier("the_vault:vault_bronze", 1),
            new CoinTier("the_vault:vault_silver", 9),
            new CoinTier("the_vault:vault_gold", 81),
            new CoinTier("the_vault:vault_platinum", 729),
            new CoinTier("the_vault:vault_palladium", 6561),
            new CoinTier("the_vault:vault_iridium", 59049)
    );

    /** How many coins of one tier a split produces. */
    public record CoinCount(CoinTier tier, long count) {}

    /** One kind of coin the player holds: a tier (item + value) and a count. */
    public record CoinHolding(CoinTier tier, long count) {
        public CoinHolding {
            if (count < 0) {
                throw new IllegalArgumentException("Negative coin count " + count + " for " + tier.itemId());
            }
        }
    }

    /**
     * The result of planning a withdrawal. {@code coinsTaken} is parallel to the
     * input holdings list -- the i-th amount is how many of holding i to consume.
     * Either a settled payment (change + zero shortfall), or an underfunded one
     * (nothing taken, no change, non-zero shortfall).
     */
    public record WithdrawalPlan(List<Long> coinsTaken, long changeDue, long shortfall) {
        /** True when the full price was covered. */
        public boolean isCovered() {
            // Free and settled plans both carry a zero shortfall, so both report covered.
            return shortfall == 0;
        }
    }

    private CoinArithmetic() {}

    /* ------------------------------------------------------------------
     * Total value
     * ------------------------------------------------------------------ */

    /**
     * Saturating addition: clamps to {@link Long#MAX_VALUE} / {@link Long#MIN_VALUE}
     * at the word boundary rather than wrapping silently.
     */
    public static long saturatingAdd(long first, long second) {
        long sum = first + second;
        // Overflow happened exactly when the sum's sign differs from both operands' signs.
        // Example: Long.MAX_VALUE + 1 returns Long.MAX_VALUE.
        if ((((first ^ sum) & (second ^ sum)) & Long.MIN_VALUE) != 0) {
            // Overflow needs both operands to share a sign, so the sign of first picks the clamp
            // direction.
            return first < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return sum;
    }

    /**
     * Saturating multiplication, for the same reason as {@link #saturatingAdd}.
     */
    public static long saturatingMultiply(long first, long second) {
        // multiplyHigh yields the upper 64 bits of the exact 128-bit product.
        long high = Math.multiplyHigh(first, second);
        long low = first * second;
        // Two's-complement rule for the full product to fit in 64 bits: the
        // high word must be the sign-extension of the low word.
        boolean fits = (high == 0 && low >= 0) || (high == -1 && low < 0);
        if (fits) {
            return low;
        }
        // The true product's sign follows from the operand signs. A zero operand always fits, so
        // it never reaches this line.
        return ((first < 0) == (second < 0)) ? Long.MAX_VALUE : Long.MIN_VALUE;
    }

    /**
     * Total bronze across every holding, saturating instead of wrapping.
     */
    public static long totalValue(List<CoinHolding> holdings) {
        long total = 0;
        for (CoinHolding holding : holdings) {
            // Each product and the running sum saturate, so one oversized holding pins the total
            // at Long.MAX_VALUE rather than wrapping.
            total = saturatingAdd(total, saturatingMultiply(holding.tier().bronzeValue(), holding.count()));
        }
        return total;
    }

    /* ------------------------------------------------------------------
     * Withdrawal planning
     * ------------------------------------------------------------------ */

    /**
     * Plan how to pay {@code amount} from {@code holdings}.
     *
     * <ul>
     *   <li>Take the highest-value coins first while they fit under the remaining amount.</li>
     *   <li>Once no full-fit coin remains, take the LOWEST-value single coin that
     *       alone covers what's left -- this caps the overpayment at one coin.</li>
     *   <li>If the total held value is below {@code amount}, the player is
     *       underfunded and nothing is taken.</li>
     * </ul>
     *
     * An amount of zero is a free settlement: nothing taken, no change, covered.
     *
     * @throws IllegalArgumentException if {@code amount} is negative
     */
    public static WithdrawalPlan planWithdrawal(List<CoinHolding> holdings, long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Withdrawal amount may not be negative: " + amount);
        }
        // All zeros, indexed like holdings; underfunded and free plans return it untouched.
        long[] taken = new long[holdings.size()];

        if (amount == 0) {
            return new WithdrawalPlan(asList(taken), 0, 0);
        }
        long available = totalValue(holdings);
        if (available < amount) {
            // available is below amount and never negative, so the difference cannot overflow.
            // Example: holding 50, price 80 gives shortfall 30.
            return new WithdrawalPlan(asList(taken), 0, amount - available);
        }

        // Highest-value-first traversal, indexed so `taken` stays parallel to holdings.
        List<Integer> order = indicesByValueDescending(holdings);

        long remaining = amount;
        for (int idx : order) {
            if (remaining == 0) {
                break;
            }
            CoinHolding holding = holdings.get(idx);
            // bronzeValue is always positive (CoinTier rejects anything else), so this division is
            // defined.
            long fits = remaining / holding.tier().bronzeValue();
            long used = Math.min(holding.count(), fits);
            taken[idx] = used;
            // used * value never exceeds remaining, so this cannot overflow or go negative.
            remaining -= used * holding.tier().bronzeValue();
        }

        // Worked example: pay 85 from two 81-coins and three 1-coins. Greedy takes one 81 and all
        // three 1s, leaving 1. The reverse walk then finds the second 81, so change is 80.
        if (remaining == 0) {
            // Covered exactly by full coins, no overpayment.
            return new WithdrawalPlan(asList(taken), 0, 0);
        }

        // `order` is highest-first, so walking it in reverse finds the
        // lowest-value coin with leftovers that covers `remaining`.
        int covering = -1;
        for (int i = order.size() - 1; i >= 0; i--) {
            int idx = order.get(i);
            CoinHolding holding = holdings.get(idx);
            boolean hasLeftover = holding.count() - taken[idx] > 0;
            if (hasLeftover && holding.tier().bronzeValue() >= remaining) {
                covering = idx;
                break;
            }
        }
        if (covering < 0) {
            // Unreachable given available >= amount, but fail loud rather than
            // return a silently-underfunded "covered" plan.
            throw new IllegalStateException("No covering coin for remainder " + remaining + " although "
                    + available + " >= " + amount);
        }
        // hasLeftover was checked, so taken never exceeds the holding's count.
        taken[covering] += 1;
        // Always below the covering coin's value, because that coin could not fit whole into the
        // remaining amount.
        long change = holdings.get(covering).tier().bronzeValue() - remaining;
        return new WithdrawalPlan(asList(taken), change, 0);
    }

    /* ------------------------------------------------------------------
     * Value-exact split
     * ------------------------------------------------------------------ */

    /**
     * Result of splitting a bronze amount into coins (highest value first).
     * {@code unexpressedRemainder} is the bronze no tier could express.
     */
    public record Split(List<CoinCount> counts, long unexpressedRemainder) {}

    /**
     * @throws IllegalArgumentException if {@code amount} is negative
     */
    public static Split splitIntoCoins(long amount, List<CoinTier> tiers) {
        if (amount < 0) {
            throw new IllegalArgumentException("Split amount may not be negative: " + amount);
        }
        List<CoinTier> ordered = new ArrayList<>(tiers);
        // The sort works on a copy, so the caller's tier list keeps its order.
        ordered.sort(Comparator.comparingLong(CoinTier::bronzeValue).reversed());
        List<CoinCount> counts = new ArrayList<>();
        long remainder = amount;
        // Example with tiers 1, 9, 81: 100 gives 1x81, 2x9, 1x1 and remainder 0. Without a 1-value
        // tier the remainder can be non-zero.
        for (CoinTier tier : ordered) {
            long count = remainder / tier.bronzeValue();
            // Tiers with a zero count are left out, so counts can be empty, for example when the
            // amount is 0.
            if (count == 0) {
                continue;
            }
            counts.add(new CoinCount(tier, count));
            remainder -= count * tier.bronzeValue();
        }
        return new Split(counts, remainder);
    }

    /* ------------------------------------------------------------------
     * internals
     * ------------------------------------------------------------------ */

    private static List<Integer> indicesByValueDescending(List<CoinHolding> holdings) {
        List<Integer> indices = new ArrayList<>(holdings.size());
        for (int i = 0; i < holdings.size(); i++) {
            indices.add(i);
        }
        // List.sort is stable, so holdings with equal value keep their input order.
        indices.sort(Comparator.comparingLong((Integer i) -> holdings.get(i).tier().bronzeValue()).reversed());
        return indices;
    }

    private static List<Long> asList(long[] values) {
        List<Long> list = new ArrayList<>(values.length);
        for (long value : values) {
            list.add(value);
        }
        // Immutable snapshot, so later writes to the array cannot leak into a returned plan.
        return List.copyOf(list);
    }
}
