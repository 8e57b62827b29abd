package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.protection.BlockProtection;
import com.bralevo.masuplots.common.spatial.PlotIndex;
import com.bralevo.masuplots.server.npc.PreviewCameraEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Rebuilds the plot index when the Hub level loads, clears it when the Hub
 * level unloads, and cleans up preview-camera entities left over from a
 * previous run.
 */
public final class WorldLifecycleListeners {

    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event) {
        LevelAccessor levelAccessor = event.getWorld();
        // Only server levels are handled; client levels never touch the index.
        if (!(levelAccessor instanceof ServerLevel level)) return;
        if (!BlockProtection.isHubDimension(level)) return;

        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        // With no index, both the rebuild and the camera cleanup are skipped.
        if (index == null) return;

        PlotSavedData data = PlotSavedData.get(level);
        // The index is rebuilt from saved data, replacing whatever it held for this level.
        index.rebuild(data.getAllPlots());

        // Clean up any PreviewCameraEntity / tagged camera entities left
        // behind by a previous server run.
        cleanupStaleCameraEntities(level);

        MasuPlots.LOGGER.info("MasuPlots: rebuilt plot index for hub level ({} plots).",
                data.getAllPlots().size());
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event) {
        LevelAccessor levelAccessor = event.getWorld();
        if (!(levelAccessor instanceof ServerLevel level)) return;
        if (!BlockProtection.isHubDimension(level)) return;

        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        // Clearing on unload leaves no plots from an unloaded level, and the next load rebuilds
        // from saved data.
        if (index != null) index.clear();
    }

    /** Discards every {@link PreviewCameraEntity} and every entity tagged
     * {@code masuplots_camera} in the level. */
    private void cleanupStaleCameraEntities(ServerLevel level) {
        // Collect first, then discard, so the level's entity iteration is not modified.
        List<Entity> toKill = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof PreviewCameraEntity) {
                toKill.add(e);
                continue;
            }
            // The tag must match exactly; other tags are left alone.
            if (e.m_19880_().contains("masuplots_camera")) {
                toKill.add(e);
            }
        }
        // Entities are discarded only after the iteration over the level has finished.
        for (Entity e : toKill) e.m_146870_();
        if (!toKill.isEmpty()) {
            MasuPlots.LOGGER.info("MasuPlots: removed {} stale preview-camera entities.", toKill.size());
        }
    }
}
