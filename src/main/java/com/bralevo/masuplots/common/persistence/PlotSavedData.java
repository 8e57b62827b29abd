/*
 * Holds each loaded Plot keyed by plot id in insertion order, plus the raw tags of plots that
 * failed to parse, and stores them as one Plots list in the hub level's saved data under
 * DATA_NAME. load sorts each tag into one of the two collections, and m_7176_ writes loaded plots
 * first and then the unreadable tags, so a plot that cannot be read is carried through saves
 * instead of dropped. Methods that change the map call m_77762_; markChanged lets callers that
 * edit a Plot in place flag the data, since such edits bypass the map.
 */
package com.bralevo.masuplots.common.persistence;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.plot.Plot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlotSavedData extends SavedData {
    public static final String DATA_NAME = "masuplots";

    private final Map<UUID, Plot> plotsById = new LinkedHashMap<>();

    /**
     * Filled only by load and never emptied here, so these tags are rewritten on every save.
     */
    private final List<CompoundTag> unreadablePlotTags = new ArrayList<>();

    public static PlotSavedData get(ServerLevel hubLevel) {
        return hubLevel.m_8895_()
                .m_164861_(PlotSavedData::load, PlotSavedData::new, DATA_NAME);
    }

    public static PlotSavedData load(CompoundTag tag) {
        PlotSavedData data = new PlotSavedData();
        ListTag plotList = tag.m_128437_("Plots", 10);
        for (int plotIndex = 0; plotIndex < plotList.size(); plotIndex++) {
            CompoundTag plotTag = plotList.m_128728_(plotIndex);
            // Catching per plot keeps one bad entry from aborting the whole load; a repeated plot
            // id keeps the later plot.
            try {
                Plot plot = Plot.fromNbt(plotTag);
                data.plotsById.put(plot.getPlotId(), plot);
            } catch (RuntimeException unreadablePlot) {
                MasuPlots.LOGGER.error(
                        "MasuPlots: plot #{} in masuplots.dat cannot be read and is set aside unchanged (it stays in the file, but is not loaded or protected until fixed): {}",
                        plotIndex, plotTag, unreadablePlot);
                data.unreadablePlotTags.add(plotTag.m_6426_());
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag plotList = new ListTag();
        for (Plot plot : plotsById.values()) {
            plotList.add(plot.toNbt());
        }
        // Unreadable tags go after the loaded plots, so their position in the file can shift on
        // the first save.
        for (CompoundTag unreadablePlotTag : unreadablePlotTags) {
            plotList.add(unreadablePlotTag.m_6426_());
        }
        tag.m_128365_("Plots", plotList);
        return tag;
    }

    public Plot getPlotById(UUID plotId) {
        return plotsById.get(plotId);
    }

    /**
     * Read-only view of the live map values, reflecting later adds and removes.
     */
    public Collection<Plot> getAllPlots() {
        return Collections.unmodifiableCollection(plotsById.values());
    }

    public void addPlot(Plot plot) {
        plotsById.put(plot.getPlotId(), plot);
        m_77762_();
    }

    public void removePlot(UUID plotId) {
        if (plotsById.remove(plotId) != null) {
            m_77762_();
        }
    }

    public void markChanged() {
        m_77762_();
    }

    /**
     * Returns the first case-insensitive match in insertion order, skipping unnamed plots, or null
     * when none matches.
     */
    public Plot findPlotByDisplayName(String name) {
        for (Plot plot : plotsById.values()) {
            if (plot.getDisplayName() != null && plot.getDisplayName().equalsIgnoreCase(name)) {
                return plot;
            }
        }
        return null;
    }

    /**
     * Prefix match on the lowercased UUID text; when a prefix fits several plots, the first in
     * insertion order wins.
     */
    public Plot findPlotByShortId(String shortIdHex) {
        if (shortIdHex == null) {
            return null;
        }
        String normalized = shortIdHex.toLowerCase(Locale.ROOT);
        for (Plot plot : plotsById.values()) {
            if (plot.getPlotId().toString().toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return plot;
            }
        }
        return null;
    }

    /**
     * Unowned plots are left out; each owner maps to the number of plots they own, e.g. three
     * plots for one owner give 3.
     */
    public Map<UUID, Integer> countPlotsByOwner() {
        Map<UUID, Integer> counts = new HashMap<>();
        for (Plot plot : plotsById.values()) {
            UUID owner = plot.getOwner();
            if (owner != null) {
                counts.merge(owner, 1, Integer::sum);
            }
        }
        return counts;
    }
}
