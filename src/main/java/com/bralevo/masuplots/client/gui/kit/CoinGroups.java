package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.CoinTier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * How a coin total breaks into per-tier groups, as split by
 * {@link com.bralevo.masuplots.common.economy.CoinArithmetic}.  Pure arithmetic, no Minecraft
 * types; this class decides how many groups one row may show.
 */
public final class CoinGroups {

    /** Most coin tiers one row shows before the tail folds into "and more"; the detail tooltip
     *  always lists every group, so nothing is lost. */
    public static final int MAX_ROW_GROUPS = 3;

    /**
     * One tier's share of an amount.  {@code tier} is nullable: {@link #MORE} carries a null
     * tier, purely as the rendered marker for the folded tail.
     */
    public record Group(CoinTier tier, long count) {

        /** A single rendered stand-in for every group past {@link #MAX_ROW_GROUPS}. */
        public static final Group MORE = new Group(null, 0);

        /**
         * Any group with a null tier counts as the marker, not only the shared MORE instance.
         */
        public boolean isMoreMarker() {
            return tier == null;
        }
    }

    private CoinGroups() {}

    /**
     * The groups one row may show for {@code bronze}: up to {@link #MAX_ROW_GROUPS} groups; when
     * there are more, the first {@code MAX_ROW_GROUPS - 1} are kept and the tail folds into a
     * single {@link Group#MORE}.  A zero amount yields one empty group at the bottom tier.
     * {@code tiers} must not be empty.
     */
    public static List<Group> forRow(long bronze, List<CoinTier> tiers) {
        List<Group> all = all(bronze, tiers);
        if (all.size() <= MAX_ROW_GROUPS) {
            return all;
        }
        // Keeps MAX_ROW_GROUPS - 1 groups so the marker fills the last slot: five groups become
        // the first two plus MORE, three entries. The copy lets the marker be appended without
        // touching all.
        List<Group> shortened = new ArrayList<>(all.subList(0, MAX_ROW_GROUPS - 1));
        shortened.add(Group.MORE);
        return shortened;
    }

    /**
     * Every group for {@code bronze}, no cap, in the order the split returns them (the detail
     * tooltip and the text fallback).  A zero amount yields one empty group at the bottom tier.
     */
    public static List<Group> all(long bronze, List<CoinTier> tiers) {
        // Checked before the split, so an empty tier list fails here with the amount in the
        // message.
        if (tiers.isEmpty()) {
            throw new IllegalArgumentException("No coin tiers to express " + bronze + " bronze in");
        }
        CoinArithmetic.Split split = CoinArithmetic.splitIntoCoins(bronze, tiers);
        List<Group> groups = new ArrayList<>();
        for (CoinArithmetic.CoinCount count : split.counts()) {
            groups.add(new Group(count.tier(), count.count()));
        }
        // When the split yields no counts, one zero group at the lowest tier keeps the result
        // non-empty, so rows and spelled text always show something.
        if (groups.isEmpty()) {
            groups.add(new Group(lowestTier(tiers), 0));
        }
        return groups;
    }

    /**
     * The spelled-out text fallback: each group lists as {@code "<count> <name>"},
     * joined by {@code separator}.  {@code tierName} maps a tier to its human-readable name.
     */
    public static String spelled(long bronze, List<CoinTier> tiers,
            Function<CoinTier, String> tierName, String separator) {
        List<String> parts = new ArrayList<>();
        for (Group group : all(bronze, tiers)) {
            // Example with separator ", ": groups (3, A) and (2, B) spell "3 A, 2 B", where A and
            // B are the names tierName returns.
            parts.add(group.count() + " " + tierName.apply(group.tier()));
        }
        return String.join(separator, parts);
    }

    /** The smallest-value tier; ties resolve to the first registered. */
    private static CoinTier lowestTier(List<CoinTier> tiers) {
        CoinTier lowest = tiers.get(0);
        for (CoinTier tier : tiers) {
            // Strict less-than keeps the earlier tier when values are equal.
            if (tier.bronzeValue() < lowest.bronzeValue()) {
                lowest = tier;
            }
        }
        return lowest;
    }
}
