package com.bralevo.masuplots.common.integration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Pure mapping between plot UUIDs and their signage hologram names, and the rule
 * for which holograms are orphans.
 */
public final class PlotHologramNames {

    private static final String PREFIX = "plot_";

    private PlotHologramNames() {}

    /** The hologram name used for a plot's signage. */
    public static String nameFor(UUID plotId) {
        // For example, plot_123e4567-e89b-12d3-a456-426614174000. The orphan scan depends on this
        // exact format.
        return PREFIX + plotId;
    }

    /**
     * Returns the hologram names that are plot-owned ({@code plot_<uuid>}) but whose
     * embedded plot id is not in {@code showingPlotIds}.
     * Non plot-owned names are never touched; a {@code plot_<x>} name whose suffix
     * is not a valid UUID is left alone.
     */
    public static List<String> orphans(Collection<String> hologramNames,
                                       Set<UUID> showingPlotIds) {
        List<String> orphans = new ArrayList<>();
        for (String name : hologramNames) {
            UUID plotId = plotIdOf(name);
            // An empty showingPlotIds makes every plot_<uuid> hologram an orphan.
            if (plotId != null && !showingPlotIds.contains(plotId)) {
                orphans.add(name);
            }
        }
        return orphans;
    }

    /** The plot id embedded in a {@code plot_<uuid>} name, or null for any other name. */
    private static UUID plotIdOf(String hologramName) {
        // The prefix check is case-sensitive, so "Plot_..." is never treated as plot-owned.
        if (!hologramName.startsWith(PREFIX)) {
            return null;
        }
        try {
            // A suffix that does not parse as a UUID, such as "plot_spawn", gives null, and that
            // hologram is kept.
            return UUID.fromString(hologramName.substring(PREFIX.length()));
        } catch (IllegalArgumentException notAPlotId) {
            return null;
        }
    }
}
