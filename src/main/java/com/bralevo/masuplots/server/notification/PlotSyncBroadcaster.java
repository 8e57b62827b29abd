package com.bralevo.masuplots.server.notification;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.integration.MasuHologramsCompat;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.S2CPlotDelta;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Builds {@link S2CPlotSync.PlotSummary} records from {@link Plot} objects and broadcasts them to clients.
 */
public final class PlotSyncBroadcaster {

    private PlotSyncBroadcaster() {}

    /**
     * The anchor is the floored centroid on the horizontal axes at the shape's ground surface
     * height. A centroid of (10.7, -3.2) gives 10 and -4. The six box bounds are floored the same
     * way, so -0.5 becomes -1. A null display name is sent as "".
     */
    public static S2CPlotSync.PlotSummary toSummary(Plot plot) {
        AABB aabb = plot.getCachedAabb();
        double[] centroid = plot.getShape().computeCentroid();
        BlockPos anchor = new BlockPos(
                (int) Math.floor(centroid[0]),
                plot.getShape().groundSurfaceY(),
                (int) Math.floor(centroid[1]));
        return new S2CPlotSync.PlotSummary(
                plot.getPlotId(),
                plot.getDisplayName() == null ? "" : plot.getDisplayName(),
                plot.getState().name(),
                plot.getPriceBronze(),
                plot.getUpkeepBronze(),
                plot.getOwner(),
                anchor,
                (int) Math.floor(aabb.f_82288_),
                (int) Math.floor(aabb.f_82289_),
                (int) Math.floor(aabb.f_82290_),
                (int) Math.floor(aabb.f_82291_),
                (int) Math.floor(aabb.f_82292_),
                (int) Math.floor(aabb.f_82293_),
                plot.getShape().getPieces());
    }

    public static void broadcastFullSyncTo(ServerPlayer player) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            // No hub level: send an empty sync.
            MasuPlotsChannel.sendToPlayer(player, new S2CPlotSync(null, List.of()));
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        List<S2CPlotSync.PlotSummary> summaries = new ArrayList<>();
        for (Plot p : data.getAllPlots()) {
            summaries.add(toSummary(p));
        }
        MasuPlotsChannel.sendToPlayer(player,
                new S2CPlotSync(hub.m_46472_().m_135782_(), summaries));
    }

    public static void broadcastPlotAdded(Plot plot) {
        MasuPlotsChannel.sendToAll(new S2CPlotDelta(S2CPlotDelta.DeltaKind.ADDED,
                plot.getPlotId(), toSummary(plot)));
        refreshHologramFor(plot);
    }

    public static void broadcastPlotUpdated(Plot plot) {
        MasuPlotsChannel.sendToAll(new S2CPlotDelta(S2CPlotDelta.DeltaKind.UPDATED,
                plot.getPlotId(), toSummary(plot)));
        refreshHologramFor(plot);
    }

    /**
     * Removal needs only the compat to be loaded and does not check the hologram config. It sends
     * a null summary.
     */
    public static void broadcastPlotRemoved(Plot plot) {
        MasuPlotsChannel.sendToAll(new S2CPlotDelta(S2CPlotDelta.DeltaKind.REMOVED,
                plot.getPlotId(), null));
        if (MasuHologramsCompat.isLoaded()) {
            MasuHologramsCompat.removePlotHologram(plot.getPlotId());
        }
    }

    /**
     * Sign-line character cap. Longer descriptions get wrapped onto additional lines instead
     * of being truncated.
     */
    private static final int HOLOGRAM_LINE_WIDTH = 40;

    /**
     * Does nothing unless the compat is loaded, the config enables holograms and a hub level
     * exists.
     */
    private static void refreshHologramFor(Plot plot) {
        if (!MasuHologramsCompat.isLoaded()) return;
        if (!MasuPlotsConfig.USE_MASU_HOLOGRAMS.get()) return;

        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) return;

        // A plot with holograms disabled has any existing hologram removed instead of respawned.
        if (!plot.isHologramEnabled()) {
            MasuHologramsCompat.removePlotHologram(plot.getPlotId());
            return;
        }

        List<String> lines = buildHologramLines(plot);
        Vec3 pos;
        if (plot.getHologramOverride() != null) {
            BlockPos ho = plot.getHologramOverride();
            // Each coordinate is offset by 0.5, so 3 becomes 3.5 and -7 becomes -6.5.
            pos = new Vec3(ho.m_123341_() + 0.5, ho.m_123342_() + 0.5, ho.m_123343_() + 0.5);
        } else {
            double[] centroid = plot.getShape().computeCentroid();
            // Here the raw centroid gets +0.5, whereas toSummary floors it.
            pos = new Vec3(centroid[0] + 0.5, plot.getShape().groundSurfaceY() + 0.5, centroid[1] + 0.5);
        }
        // Clicking the sign runs the visit command for this plot.
        String clickCommand = "/masuplots visit " + plot.getPlotId();
        // Spawn and line refresh both run on every update, with the same lines.
        MasuHologramsCompat.spawnPlotHologram(plot.getPlotId(), hub, pos, lines, clickCommand);
        MasuHologramsCompat.refreshPlotHologramLines(plot.getPlotId(), lines);
    }

    /**
     * Builds hologram sign lines that reflect the plot's actual state so visitors aren't
     * shown a price for a plot that isn't actually for sale. Layout:
     *
     * <pre>
     *   &e Name
     *   (state-specific body lines)
     *   &8click to view / click to visit shop
     * </pre>
     *
     * State-specific bodies:
     * <ul>
     *   <li>REPOSSESSED → "Available to reclaim" + price line</li>
     *   <li>FROZEN → "Repossessing soon"</li>
     *   <li>OWNED / GRACE → "Owner: X" + shop message (wrapped to additional lines)</li>
     *   <li>any other state → price line</li>
     * </ul>
     */
    private static List<String> buildHologramLines(Plot plot) {
        String name = plot.getDisplayName();
        if (name == null || name.isEmpty()) {
            // The fallback name uses the first eight characters of the plot id's string form.
            name = "Plot " + plot.getPlotId().toString().substring(0, 8);
        }
        List<String> out = new ArrayList<>();
        // Header in yellow.
        out.add("&e" + name);

        switch (plot.getState()) {
            case OWNED, GRACE -> {
                String owner = plot.getOwnerName();
                // An empty owner name is shown as Unknown.
                out.add("&fOwner: &7" + (owner.isEmpty() ? "Unknown" : owner));
                String blurb = plot.getShopMessage();
                if (blurb != null && !blurb.isEmpty()) {
                    // Splits on LF or CRLF. Blank paragraphs are skipped, and each paragraph is
                    // wrapped on its own.
                    for (String paragraph : blurb.split("\\r?\\n")) {
                        if (paragraph.isEmpty()) continue;
                        for (String wrapped : wrapHologramLine(paragraph, HOLOGRAM_LINE_WIDTH)) {
                            out.add("&f" + wrapped);
                        }
                    }
                }
            }
            case FROZEN -> out.add("&cRepossessing soon");
            case REPOSSESSED -> {
                out.add("&6Available to reclaim");
                out.add("&f◆ Price: " + formatPrice(plot.getPriceBronze()));
            }
            default -> out.add("&f◆ Price: " + formatPrice(plot.getPriceBronze()));
        }

        // The footer depends only on the shop listing flag, not on the plot state.
        out.add(plot.isListedAsShop() ? "&8click to visit shop" : "&8click to view");
        return out;
    }

    /**
     * Formats a bronze-coin price for hologram display with grouping separators.
     */
    private static String formatPrice(long priceBronze) {
        // Locale.ROOT keeps comma grouping whatever the server locale, so 1234567 becomes
        // "1,234,567 bronze".
        return String.format(Locale.ROOT, "%,d bronze", priceBronze);
    }

    /**
     * Greedy word-wrap that respects the per-line character budget. Words longer than the
     * budget are hard-split so a single token can't blow the layout.
     */
    private static List<String> wrapHologramLine(String input, int width) {
        List<String> out = new ArrayList<>();
        // Input that fits is returned unchanged, runs of spaces included.
        if (input.length() <= width) {
            out.add(input);
            return out;
        }
        // Prefer word-boundary breaks; fall back to character splits for unbreakable tokens
        // so layout stays bounded.
        StringBuilder current = new StringBuilder();
        for (String word : input.split(" ")) {
            // Consecutive spaces produce empty tokens, and those are dropped.
            if (word.isEmpty()) continue;
            // With width 40, a 95-character word becomes two 40-character lines and a 15-character
            // remainder. The pending line is flushed first so the output keeps its order.
            while (word.length() > width) {
                if (current.length() > 0) {
                    out.add(current.toString());
                    current.setLength(0);
                }
                out.add(word.substring(0, width));
                word = word.substring(width);
            }
            // Counts the separating space. Current text of 35 plus a 5-character word projects to
            // 41, which is over 40, so the line is flushed.
            int projected = current.length() == 0 ? word.length() : current.length() + 1 + word.length();
            if (projected > width) {
                // Current is never empty here, because an empty current projects to the word
                // length, which is at most width. So no blank lines are emitted.
                out.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        // Emits the last partial line. Empty or all-space input yields an empty list.
        if (current.length() > 0) out.add(current.toString());
        return out;
    }
}
