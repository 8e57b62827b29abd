/*
 * Keeps a chunk-keyed lookup of plots so that point queries and overlap checks scan only plots
 * near the query. Insert records the plot's id and adds the plot to every chunk bucket its cached
 * AABB spans. Remove walks the same chunks, found through the plot's current cached AABB, so
 * replaceShape swaps the shape only between a remove and a reinsert. findContaining scans one
 * bucket, while findConflictingPlot scans each bucket under the candidate's AABB.
 */
package com.bralevo.masuplots.common.spatial;

import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotShape;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Chunk-bucketed spatial index over plots.
 * <p>
 * Keyed by {@link ChunkPos#m_45589_(int, int)}. Plots whose AABB touches a chunk are inserted into that chunk's
 * bucket. Point lookups scan one bucket; conflict lookups scan the buckets under the candidate's chunk rectangle.
 * </p>
 * <p>
 * All public methods are {@code synchronized} on this index.
 * </p>
 */
public final class PlotIndex {

    private final Long2ObjectMap<List<Plot>> plotsByChunkKey = new Long2ObjectOpenHashMap<>();
    /**
     * Ids currently indexed. This set makes insert idempotent and makes remove a no-op for plots
     * that were never inserted.
     */
    private final Set<UUID> registeredPlotIds = new HashSet<>();

    public synchronized void clear() {
        plotsByChunkKey.clear();
        registeredPlotIds.clear();
    }

    public synchronized void rebuild(Collection<Plot> allPlots) {
        clear();
        for (Plot plot : allPlots) {
            insert(plot);
        }
    }

    public synchronized void insert(Plot plot) {
        // A second insert of the same id returns here, so a plot never appears twice in a bucket.
        if (!registeredPlotIds.add(plot.getPlotId())) {
            return;
        }
        for (long chunkKey : chunkKeysOf(plot.getCachedAabb())) {
            plotsByChunkKey.computeIfAbsent(chunkKey, key -> new ArrayList<>()).add(plot);
        }
    }

    public synchronized void remove(Plot plot) {
        if (!registeredPlotIds.remove(plot.getPlotId())) {
            return;
        }
        for (long chunkKey : chunkKeysOf(plot.getCachedAabb())) {
            List<Plot> bucket = plotsByChunkKey.get(chunkKey);
            if (bucket == null) {
                continue;
            }
            // Matches by id, so a different Plot instance carrying the same id is also removed.
            bucket.removeIf(p -> p.getPlotId().equals(plot.getPlotId()));
            // Empty buckets are dropped so the map holds only occupied chunks, and lookups treat a
            // missing key as no plots.
            if (bucket.isEmpty()) {
                plotsByChunkKey.remove(chunkKey);
            }
        }
    }

    /**
     * Replaces a plot's shape, reinserting it into the index if it was indexed.
     * <p>
     * This method does not validate overlaps; it updates the index unconditionally.
     * </p>
     */
    public synchronized void replaceShape(Plot plot, PlotShape newShape) {
        // Read before remove, because remove drops the id. An unindexed plot just takes the new
        // shape and stays out of the index.
        boolean wasIndexed = registeredPlotIds.contains(plot.getPlotId());
        if (wasIndexed) {
            remove(plot);
        }
        plot.setShape(newShape);
        if (wasIndexed) {
            insert(plot);
        }
    }

    public synchronized Plot findContaining(BlockPos position) {
        // The arithmetic shift floors negatives: x = -1 gives chunk -1, and x = 17 gives chunk 1.
        long chunkKey = ChunkPos.m_45589_(position.m_123341_() >> 4, position.m_123343_() >> 4);
        List<Plot> candidates = plotsByChunkKey.get(chunkKey);
        if (candidates == null) {
            return null;
        }
        for (Plot candidate : candidates) {
            // Returns the first match in insertion order, so where plots overlap the
            // earlier-inserted one wins.
            if (candidate.getShape().contains(position.m_123341_(), position.m_123342_(), position.m_123343_())) {
                return candidate;
            }
        }
        return null;
    }

    public synchronized Plot findConflictingPlot(UUID candidatePlotId, PlotShape candidateShape) {
        Set<UUID> alreadyChecked = new HashSet<>();
        for (long chunkKey : chunkKeysOf(candidateShape.computeAabb())) {
            List<Plot> bucket = plotsByChunkKey.get(chunkKey);
            if (bucket == null) {
                continue;
            }
            for (Plot existing : bucket) {
                // Skipping the candidate's own id lets a reshape be checked without clashing with
                // the plot's old shape.
                if (existing.getPlotId().equals(candidatePlotId)) {
                    continue;
                }
                // A plot spanning several chunks sits in several buckets, and this set tests it
                // only once.
                if (!alreadyChecked.add(existing.getPlotId())) {
                    continue;
                }
                if (candidateShape.conflictsWithOtherPlot(existing.getShape())) {
                    return existing;
                }
            }
        }
        return null;
    }

    public synchronized Plot findConflictingPlot(Plot candidate) {
        return findConflictingPlot(candidate.getPlotId(), candidate.getShape());
    }

    private static List<Long> chunkKeysOf(AABB aabb) {
        // The max bound is inclusive. A box from -0.5 to 32.0 floors to -1 and 32, which gives
        // chunks -1 through 2.
        int minChunkX = (int) Math.floor(aabb.f_82288_) >> 4;
        int maxChunkX = (int) Math.floor(aabb.f_82291_) >> 4;
        int minChunkZ = (int) Math.floor(aabb.f_82290_) >> 4;
        int maxChunkZ = (int) Math.floor(aabb.f_82293_) >> 4;
        List<Long> keys = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                keys.add(ChunkPos.m_45589_(chunkX, chunkZ));
            }
        }
        return keys;
    }
}
