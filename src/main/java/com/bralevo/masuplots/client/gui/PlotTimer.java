/*
 * Chooses which deadline a plot detail shows for the plot's state, and turns it into a label plus
 * an end time in epoch milliseconds. An end of 0 or less means no set end.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.common.plot.PlotState;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;

public record PlotTimer(Component label, long endsAtEpochMillis) {

    public static PlotTimer of(final PlotState state, final long nextUpkeepDueEpochMillis,
                               final int prePaidCycles, final long graceEndsAtEpochMillis,
                               final long frozenEndsAtEpochMillis,
                               final long repossessionWindowEndsAtEpochMillis) {
        // This switch expression has no default, so it compiles only while these cases cover every
        // PlotState value.
        return switch (state) {
            case GRACE -> new PlotTimer(label("gui.masuplots.plot_detail.grace_ends"), graceEndsAtEpochMillis);
            case FROZEN -> new PlotTimer(label("gui.masuplots.plot_detail.repossessed_in"), frozenEndsAtEpochMillis);
            case REPOSSESSED -> new PlotTimer(label("gui.masuplots.plot_detail.reclaim_closes"), repossessionWindowEndsAtEpochMillis);
            case OWNED, AVAILABLE -> new PlotTimer(label("gui.masuplots.plot_detail.next_bill"),
                    nextUpkeepDueEpochMillis <= 0 ? 0L
                            : nextUpkeepDueEpochMillis + prePaidCycles * KitFormat.cycleMillis());
        };
    }

    public Component remaining() {
        return KitFormat.dueIn(endsAtEpochMillis);
    }

    /** Whether the timer has a set end that has already passed. */
    public boolean isDue() {
        // An end of 0 or less is never due. Otherwise the timer is due once the clock reaches the
        // end.
        return endsAtEpochMillis > 0 && endsAtEpochMillis <= System.currentTimeMillis();
    }

    private static Component label(final String key) {
        return new TranslatableComponent(key);
    }
}
