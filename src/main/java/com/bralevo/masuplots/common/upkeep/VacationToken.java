package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.plot.Plot;

import net.minecraft.world.item.ItemStack;

/**
 * Vacation-token use: reads the days a token grants and applies them to a plot's upkeep ledger.
 */
public final class VacationToken {

    /** The NBT tag holding the days a token grants. */
    public static final String DAYS_TAG = "Days";

    private VacationToken() {
    }

    /**
     * The days a token grants: its tag value clamped to between 1 and the configured maximum. A token
     * without the tag grants the maximum.
     */
    public static int grantedDays(ItemStack tokenStack) {
        // The maximum is read on every call, so config changes apply to existing tokens.
        int maxDays = MasuPlotsConfig.VACATION_TOKEN_MAX_DAYS.get();
        // Tag values of 0 or below give 1 and values above the maximum give it: max 14, tag 30
        // gives 14. The max runs last, so a maximum below 1 still yields 1.
        return tokenStack.m_41782_() && tokenStack.m_41783_().m_128441_(DAYS_TAG)
                ? Math.max(1, Math.min(maxDays, tokenStack.m_41783_().m_128451_(DAYS_TAG)))
                : maxDays;
    }

    /** Whether a vacation can be applied to the plot's current ledger. */
    public static boolean canApply(Plot plot) {
        return UpkeepTimeline.acceptsVacation(plot.toUpkeepLedger());
    }

    /**
     * Applies a vacation of {@code days} to the plot.
     */
    public static void apply(Plot plot, int days) {
        // afterVacation throws outside OWNED and GRACE, so check canApply first. The clock is the
        // system wall clock.
        plot.applyUpkeepLedger(UpkeepTimeline.afterVacation(plot.toUpkeepLedger(), days, System.currentTimeMillis()));
    }

}
