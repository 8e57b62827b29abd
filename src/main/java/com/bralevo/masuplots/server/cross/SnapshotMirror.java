package com.bralevo.masuplots.server.cross;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;
import com.bralevo.masuplots.common.cross.PlotSummary;
import com.bralevo.masuplots.common.cross.WareEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory mirror of the trade-hub's plot and ware state. Filled from a full stores response and
 * kept current by plot and ware deltas. All map access is synchronized so readers never see a
 * partially applied delta.
 */
public final class SnapshotMirror {

    private final Map<UUID, PlotSummary> plots = new HashMap<>();
    private final Map<String, WareEntry> wares = new HashMap<>();
    private final AtomicLong lastUpdatedEpochMillis = new AtomicLong(0L);
    private volatile long latestVersion = 0L;

    /** Replaces internal state with the contents of a full response. */
    public synchronized void replaceFromResponse(CrossProxyPayloads.StoresResponse response) {
        // Both maps are emptied before refilling, so anything missing from the response
        // disappears. If an id appears twice in the response, the later entry wins.
        this.plots.clear();
        this.wares.clear();
        for (PlotSummary plot : response.plots()) this.plots.put(plot.getPlotId(), plot);
        for (WareEntry ware : response.wares()) this.wares.put(ware.getWareId(), ware);
        this.latestVersion = response.version();
        // The response carries the snapshot's age rather than a timestamp, so reconstruct when it
        // was published on this server's clock.
        this.lastUpdatedEpochMillis.set(publishedAtOnThisClock(response.snapshotAgeMillis(), System.currentTimeMillis()));
        MasuPlots.LOGGER.info("SnapshotMirror: loaded {} plots / {} wares (version {})",
                plots.size(), wares.size(), latestVersion);
    }

    /**
     * Local-clock epoch millis at which the snapshot was published, from its age. An age of
     * {@link Long#MIN_VALUE} (no age given) yields {@code nowEpochMillis}, a fresh snapshot; any
     * other negative age yields {@code 0} ("never published") so {@link #getStaleAgeMillis}
     * reports the mirror stale. Package-private so it can be checked with fixed clocks.
     */
    static long publishedAtOnThisClock(long snapshotAgeMillis, long nowEpochMillis) {
        if (snapshotAgeMillis == CrossProxyPayloads.StoresResponse.AGE_NOT_REPORTED) return nowEpochMillis;
        if (snapshotAgeMillis < 0) return 0L;
        // The age is subtracted from the local clock. For example, an age of 5000 at now =
        // 1_000_000 gives 995_000.
        return nowEpochMillis - snapshotAgeMillis;
    }

    /** Applies an incoming plot delta. {@code fullSync=true} clears state first. */
    public synchronized void applyPlotsDelta(CrossProxyPayloads.PlotsDelta delta) {
        // A full sync clears only the plots. Wares are cleared only by their own delta's flag.
        if (delta.isFullSync()) {
            this.plots.clear();
            MasuPlots.LOGGER.info("SnapshotMirror: fullSync flag received; cleared plots before apply.");
        }
        for (PlotSummary plot : delta.addedOrUpdated()) this.plots.put(plot.getPlotId(), plot);
        // Removals run after additions, so an id in both lists ends up absent.
        for (UUID id : delta.removed()) this.plots.remove(id);
        // Every applied delta refreshes the stale timer, including an empty one.
        this.lastUpdatedEpochMillis.set(System.currentTimeMillis());
    }

    /** Applies an incoming ware delta. {@code fullSync=true} clears state first. */
    public synchronized void applyWaresDelta(CrossProxyPayloads.WaresDelta delta) {
        if (delta.isFullSync()) {
            this.wares.clear();
            MasuPlots.LOGGER.info("SnapshotMirror: fullSync flag received; cleared wares before apply.");
        }
        for (WareEntry ware : delta.addedOrUpdated()) this.wares.put(ware.getWareId(), ware);
        for (String id : delta.removed()) this.wares.remove(id);
        this.lastUpdatedEpochMillis.set(System.currentTimeMillis());
    }

    /** Copy of the current plots. */
    public synchronized List<PlotSummary> snapshotPlots() {
        // The copy is taken under the lock, so callers can iterate it without holding the monitor
        // or seeing later deltas.
        return new ArrayList<>(plots.values());
    }

    /** Copy of the current wares. */
    public synchronized List<WareEntry> snapshotWares() {
        return new ArrayList<>(wares.values());
    }

    public synchronized PlotSummary findPlot(UUID plotId) {
        return plots.get(plotId);
    }

    public synchronized boolean hasAnyData() {
        return !plots.isEmpty() || !wares.isEmpty();
    }

    /** @return ms since the last applied snapshot/delta; {@link Long#MAX_VALUE} if none was applied. */
    public long getStaleAgeMillis() {
        long last = lastUpdatedEpochMillis.get();
        // Zero is the "never updated" marker set by reset() and by negative ages.
        if (last == 0L) return Long.MAX_VALUE;
        return System.currentTimeMillis() - last;
    }

    public synchronized void reset() {
        plots.clear();
        wares.clear();
        // Zeroing this makes getStaleAgeMillis report Long.MAX_VALUE until new data arrives.
        lastUpdatedEpochMillis.set(0L);
        latestVersion = 0L;
    }
}
