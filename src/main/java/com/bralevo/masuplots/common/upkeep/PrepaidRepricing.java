package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.common.economy.CoinArithmetic;

import java.util.Optional;

/**
 * Bronze worth of prepaid upkeep cycles before and after an upkeep price change. The number of cycles stays
 * the same; only the bronze they stand for changes.
 */
public record PrepaidRepricing(int prepaidCycles, long worthBeforeBronze, long worthNowBronze) {

    /**
     * The repricing to tell a player about, or empty when no prepaid cycles stand or the price did not
     * change. Worths saturate instead of overflowing.
     */
    public static Optional<PrepaidRepricing> of(int prepaidCycles, long upkeepBeforeBronze, long upkeepNowBronze) {
        // Zero or negative prepaid cycles and an unchanged price both give empty, so only a real
        // change is announced.
        if (prepaidCycles <= 0 || upkeepBeforeBronze == upkeepNowBronze) {
            return Optional.empty();
        }
        // For example, 3 cycles at 40 bronze before and 50 now give worths of 120 and 150.
        return Optional.of(new PrepaidRepricing(prepaidCycles,
                CoinArithmetic.saturatingMultiply(upkeepBeforeBronze, prepaidCycles),
                CoinArithmetic.saturatingMultiply(upkeepNowBronze, prepaidCycles)));
    }

    /** The announcement a plot member reads, naming the plot and both worths. */
    public String describe(String plotName) {
        // The plural "s" is dropped only for exactly one cycle.
        return plotName + " has " + prepaidCycles + " prepaid cycle" + (prepaidCycles == 1 ? "" : "s")
                + ": worth " + worthNowBronze + " bronze at the new upkeep (was " + worthBeforeBronze + ").";
    }
}
