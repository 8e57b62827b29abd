/*
 * Holds the client's copy of the server's plot summaries keyed by plot id, plus the hub dimension.
 * A full sync replaces both; deltas then add, update or remove single entries; clear empties both.
 * Every public method is synchronized on the class, so a reader never sees a sync half applied.
 */
package com.bralevo.masuplots.client;

import com.bralevo.masuplots.common.net.packet.S2CPlotDelta;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class ClientPlotCache {
    /**
     * Insertion order is kept, so snapshot lists plots in sync order, with ADDED ids appended. An
     * UPDATED on an existing id keeps that id's position.
     */
    private static final Map<UUID, S2CPlotSync.PlotSummary> SUMMARIES_BY_ID = new LinkedHashMap<>();
    private static ResourceLocation hubDimension;

    private ClientPlotCache() {
    }

    public static synchronized void replaceAll(ResourceLocation incomingHubDimension, List<S2CPlotSync.PlotSummary> incoming) {
        ClientPlotCache.hubDimension = incomingHubDimension;
        SUMMARIES_BY_ID.clear();
        for (S2CPlotSync.PlotSummary summary : incoming) {
            // If one id appears twice in the list, the later summary wins but sits at the first
            // one's position.
            SUMMARIES_BY_ID.put(summary.plotId, summary);
        }
    }

    public static synchronized void applyDelta(S2CPlotDelta delta) {
        switch (delta.getKind()) {
            case ADDED, UPDATED -> {
                // An ADDED or UPDATED delta without a summary changes nothing.
                if (delta.getSummaryOrNull() != null) {
                    SUMMARIES_BY_ID.put(delta.getPlotId(), delta.getSummaryOrNull());
                }
            }
            case REMOVED -> SUMMARIES_BY_ID.remove(delta.getPlotId());
            default -> {}
        }
    }

    public static synchronized boolean isHubDimension(ResourceLocation dimension) {
        // This is false before the first sync and after clear.
        return hubDimension != null && hubDimension.equals(dimension);
    }

    public static synchronized void clear() {
        hubDimension = null;
        SUMMARIES_BY_ID.clear();
    }

    public static synchronized List<S2CPlotSync.PlotSummary> snapshot() {
        // The copy lets callers iterate after the lock is released.
        return Collections.unmodifiableList(new ArrayList<>(SUMMARIES_BY_ID.values()));
    }

    public static synchronized S2CPlotSync.PlotSummary get(UUID plotId) {
        return SUMMARIES_BY_ID.get(plotId);
    }
}
