/*
 * Decides, each time a player enters a plot, whether to show a timed title greeting or only an
 * action-bar line. announce asks PlotGreeting whether the plot's state and text permit a greeting
 * and whether enough time has passed since this player was last greeted there. A per-player map of
 * plot id to last greeting time carries that memory between calls, and forget and clear drop it
 * for one player or for all.
 */
package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotGreeting;
import com.bralevo.masuplots.common.plot.PlotState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Announces plot entry: when the plot's greeting permits it, a title screen with the plot's greeting
 * title and subtitle; otherwise an action-bar line naming the plot and the player's relation to it.
 *
 * <p>Greetings are rate-limited per player/plot so repeatedly crossing a plot border cannot spam the
 * screen.
 */
final class PlotEntryAnnouncer {
    // Tick durations of the title screen's fade-in / stay / fade-out phases.
    private static final int FADE_IN_TICKS = 10;
    /**
     * With fade-in, the screen lasts 10 + 50 + 15 = 75 ticks, about 3.75 seconds at 20 ticks per
     * second.
     */
    private static final int STAY_TICKS = 50;
    private static final int FADE_OUT_TICKS = 15;

    /**
     * Outer key is the player id, inner key the plot id, value the millis of the last greeting.
     */
    private final Map<UUID, Map<UUID, Long>> greetedAtByPlotByPlayer = new HashMap<>();

    void announce(ServerPlayer player, Plot plot, long nowMillis) {
        String title = plot.getGreetingTitle();
        String subtitle = plot.getGreetingSubtitle();
        // The inner map is created on first entry even when no greeting ends up recorded.
        Map<UUID, Long> greetedAtByPlot = greetedAtByPlotByPlayer.computeIfAbsent(
                player.m_142081_(), id -> new HashMap<>());
        // A plot never greeted here reads as 0L, which is what repeatAllowed is given.
        long lastGreeted = greetedAtByPlot.getOrDefault(plot.getPlotId(), 0L);
        if (PlotGreeting.greets(plot.getState(), title, subtitle)
                && PlotGreeting.repeatAllowed(lastGreeted, nowMillis)) {
            // Prune expired entries before recording this greeting.
            greetedAtByPlot.values().removeIf(greetedAt -> PlotGreeting.repeatAllowed(greetedAt, nowMillis));
            // Putting after the prune keeps this fresh timestamp; the plot's old entry qualified
            // for removal, so it is replaced.
            greetedAtByPlot.put(plot.getPlotId(), nowMillis);
            showGreeting(player, PlotGreeting.titleLine(title, displayName(plot)), subtitle);
        } else {
            // Reached both when the plot has no greeting and when it greeted too recently, so the
            // player still sees the plot name.
            player.m_5661_(entryLine(player, plot), true);
        }
    }

    // Drops a player's rate-limit memory.
    void forget(UUID playerId) {
        greetedAtByPlotByPlayer.remove(playerId);
    }

    // Drops all recorded greetings.
    void clear() {
        greetedAtByPlotByPlayer.clear();
    }

    private static void showGreeting(ServerPlayer player, String title, String subtitle) {
        // The timing packet goes before both texts, and the title is sent last.
        player.f_8906_.m_141995_(new ClientboundSetTitlesAnimationPacket(
                FADE_IN_TICKS, STAY_TICKS, FADE_OUT_TICKS));
        player.f_8906_.m_141995_(new ClientboundSetSubtitleTextPacket(
                new TextComponent(subtitle).m_130940_(ChatFormatting.WHITE)));
        player.f_8906_.m_141995_(new ClientboundSetTitleTextPacket(
                new TextComponent(title).m_130940_(ChatFormatting.GOLD)));
    }

    private static Component entryLine(ServerPlayer player, Plot plot) {
        MutableComponent line = new TextComponent(displayName(plot)).m_130940_(ChatFormatting.GOLD);
        // Produces lines like "Market (trusted)", with the name gold and the relation gray.
        return line.m_7220_(new TextComponent(" (" + relation(player, plot) + ")").m_130940_(ChatFormatting.GRAY));
    }

    private static String relation(ServerPlayer player, Plot plot) {
        // The owner check comes first, so an owner who is also in the trusted set still reads
        // "yours".
        if (player.m_142081_().equals(plot.getOwner())) {
            return "yours";
        }
        if (plot.getTrustedPlayers().contains(player.m_142081_())) {
            return "trusted";
        }
        boolean running = plot.getState() == PlotState.OWNED || plot.getState() == PlotState.GRACE;
        if (running && !plot.getOwnerName().isEmpty()) {
            return plot.getOwnerName() + "'s";
        }
        // Locale.ROOT keeps the lowercased state name independent of the server's locale.
        return plot.getState().name().toLowerCase(Locale.ROOT);
    }

    private static String displayName(Plot plot) {
        // The fallback takes the first six characters of the id string, e.g. "Plot 3f2a9c" for
        // 3f2a9c1e-….
        return plot.getDisplayName() == null || plot.getDisplayName().isEmpty()
                ? "Plot " + plot.getPlotId().toString().substring(0, 6)
                : plot.getDisplayName();
    }
}
