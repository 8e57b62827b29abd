/*
 * Turns raw plot values (bronze amounts, due timestamps, durations, upkeep cycles, plot states,
 * sizes, positions and toggles) into chat components for GUI screens, mostly translatable keys
 * with arguments filled in. dueIn hands its remaining time to duration, and the cycle helpers read
 * the upkeep length from the mod config each time they are called. Every method is static and
 * keeps no state.
 */
package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.plot.PlotState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/** Shared formatting helpers for GUI text. */
public final class KitFormat {
    private KitFormat() {}

    public static Component bronze(long v) {
        // The "%,d" pattern groups digits with the default locale's separator, so 1234567 shows as
        // "1,234,567" in an English locale.
        return new TranslatableComponent("gui.masuplots.common.bronze", String.format("%,d", v));
    }

    public static Component dueIn(long dueAt) {
        // A zero or negative deadline means there is no due time, so a plain dash is shown.
        if (dueAt <= 0) return new TextComponent("--");
        long diff = dueAt - System.currentTimeMillis();
        // Deadlines already passed show "due now" rather than a negative duration.
        if (diff <= 0) return new TranslatableComponent("gui.masuplots.common.due_now");
        return new TranslatableComponent("gui.masuplots.common.due_in", duration(diff));
    }

    public static Component duration(long millis) {
        // Negative input is clamped to zero, and the result shows only the largest non-zero unit
        // plus the next one down. For 90,061,000 ms, sec is 90061, giving d=1, h=1, m=1, so the
        // days-and-hours key is used with (1, 1).
        long sec = Math.max(0, millis) / 1000;
        long d = sec / 86400, h = (sec / 3600) % 24, m = (sec / 60) % 60;
        if (d > 0) return new TranslatableComponent("gui.masuplots.common.duration_days_hours", d, h);
        if (h > 0) return new TranslatableComponent("gui.masuplots.common.duration_hours_minutes", h, m);
        if (m > 0) return new TranslatableComponent("gui.masuplots.common.duration_minutes", m);
        return new TranslatableComponent("gui.masuplots.common.duration_seconds", sec);
    }

    private static final long MILLIS_PER_DAY = 86_400_000L;

    /** Upkeep cycle length, in whole days. */
    public static int cycleDays() {
        return MasuPlotsConfig.UPKEEP_CYCLE_DAYS.get();
    }

    /** Upkeep cycle length in milliseconds. */
    public static long cycleMillis() {
        // The cycle is at least one day, so a config of 0 still yields 86,400,000 ms, and 7 days
        // yields 604,800,000.
        return (long) Math.max(1, cycleDays()) * MILLIS_PER_DAY;
    }

    /** Cycle count together with the number of days it spans. */
    public static Component cyclesWithDays(long cycles) {
        // Uses the configured days directly, without the one-day minimum, so 3 cycles of 7 days
        // reports 21 days. Exactly one cycle picks the singular key.
        long days = cycles * cycleDays();
        return cycles == 1
                ? new TranslatableComponent("gui.masuplots.common.cycle_with_days", days)
                : new TranslatableComponent("gui.masuplots.common.cycles_with_days", cycles, days);
    }

    /** Maps a raw synced state string to the typed state. */
    public static PlotState state(String raw) {
        return PlotState.fromName(raw);
    }

    /** Label for a typed state. */
    public static Component stateName(PlotState state) {
        // This switch expression has no default, so it must list every PlotState constant or it
        // will not compile.
        return new TranslatableComponent(switch (state) {
            case AVAILABLE -> "gui.masuplots.common.state_available";
            case OWNED -> "gui.masuplots.common.state_owned";
            case GRACE -> "gui.masuplots.common.state_grace";
            case FROZEN -> "gui.masuplots.common.state_frozen";
            case REPOSSESSED -> "gui.masuplots.common.state_repossessed";
        });
    }

    /** Label for a raw state string. */
    public static Component stateName(String raw) {
        return stateName(state(raw));
    }

    public static Component size(int x, int z, int height) {
        return new TranslatableComponent("gui.masuplots.common.size_value", x, z, height);
    }

    public static Component position(BlockPos pos) {
        return new TranslatableComponent("gui.masuplots.common.position",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public static Component onOff(boolean on) {
        return new TranslatableComponent(on ? "gui.masuplots.common.on" : "gui.masuplots.common.off");
    }
}
