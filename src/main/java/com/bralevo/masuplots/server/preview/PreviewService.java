/*
 * Moves a per-player preview camera over a plot in the hub level and, when that spot lies beyond
 * the player's view distance, keeps chunks around it ticketed and streams them to the player.
 * requestPreview calls beginPreview at once if the rate limiter allows; otherwise it parks the
 * latest plot id, and onServerTick retries it at the end of each tick. beginPreview places or
 * reuses a PreviewCameraEntity and tells the client to move its camera there. endPreview, which
 * logout also uses, resets the client camera, discards the entity and undoes the chunk work. Maps
 * keyed by player UUID hold this state between calls.
 */
package com.bralevo.masuplots.server.preview;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.RequestRateLimiter;
import com.bralevo.masuplots.common.net.packet.S2CCameraMove;
import com.bralevo.masuplots.common.net.packet.S2CCameraReset;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.server.npc.PreviewCameraEntity;
import com.bralevo.masuplots.server.registry.ModEntities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PreviewService {
  /**
   * Its comparator orders positions by the long from ChunkPos.m_45588_; tickets of this type are
   * added and removed only around one center per viewer.
   */
  private static final TicketType<ChunkPos> PREVIEW_TICKET_TYPE =
      TicketType.m_9462_("masuplots_preview", Comparator.comparingLong(ChunkPos::m_45588_));
  /**
   * With radius 4 the candidate area is a 9 by 9 square of 81 chunks; the same radius must be
   * passed when the ticket is added and when it is removed.
   */
  private static final int PREVIEW_CHUNK_RADIUS = 4;

  private final Map<UUID, Integer> activeCameraEntityIdByPlayer = new HashMap<UUID, Integer>();
  /**
   * This map and the next two are filled only when chunks are actually ticketed and are emptied
   * together by releasePreviewChunks; the stored center and level let the ticket be removed with
   * the exact arguments it was added with.
   */
  private final Map<UUID, ChunkPos> previewTicketCenterByPlayer = new HashMap<UUID, ChunkPos>();
  private final Map<UUID, ServerLevel> previewLevelByPlayer = new HashMap<UUID, ServerLevel>();
  private final Map<UUID, Set<ChunkPos>> pushedChunksByPlayer = new HashMap<UUID, Set<ChunkPos>>();
  /**
   * Holds the latest plot each rate-limited viewer asked for; a newer request replaces the older
   * one.
   */
  private final Map<UUID, UUID> pendingPreviewPlotByPlayer = new HashMap<UUID, UUID>();

  public void requestPreview(ServerPlayer viewer, UUID plotId) {
    // When the limiter grants the request, any parked request is dropped so a stale plot is not
    // previewed later.
    if (MasuPlots.getInstance().getRequestRateLimiter().tryAcquire(viewer.m_142081_(), RequestRateLimiter.Request.PREVIEW_PLOT)) {
      this.pendingPreviewPlotByPlayer.remove(viewer.m_142081_());
      this.beginPreview(viewer, plotId);
    } else {
      this.pendingPreviewPlotByPlayer.put(viewer.m_142081_(), plotId);
    }
  }

  @SubscribeEvent
  public void onServerTick(TickEvent.ServerTickEvent event) {
    // Retries run once per tick, in the END phase, and return early when nothing is parked.
    if (event.phase != TickEvent.Phase.END || this.pendingPreviewPlotByPlayer.isEmpty()) {
      return;
    }
    MinecraftServer server = MasuPlots.getServer();
    if (server == null) return;
    // Entries are removed through the iterator because they leave the map during the walk;
    // beginPreview never touches this map.
    Iterator<Map.Entry<UUID, UUID>> pending = this.pendingPreviewPlotByPlayer.entrySet().iterator();
    while (pending.hasNext()) {
      Map.Entry<UUID, UUID> request = pending.next();
      ServerPlayer viewer = server.m_6846_().m_11259_(request.getKey());
      // Viewers no longer on the player list lose their parked request.
      if (viewer == null) { pending.remove(); continue; }
      // Viewers who are still limited stay parked and are tried again on the next tick.
      if (MasuPlots.getInstance().getRequestRateLimiter().tryAcquire(viewer.m_142081_(), RequestRateLimiter.Request.PREVIEW_PLOT)) {
        pending.remove();
        this.beginPreview(viewer, request.getValue());
      }
    }
  }

  public void beginPreview(ServerPlayer viewer, UUID plotId) {
    ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
    // The viewer's level must be the hub level object itself; otherwise nothing happens and no
    // message is sent.
    if (hubLevel == null || viewer.m_183503_() != hubLevel) {
      return;
    }

    PlotSavedData savedData = PlotSavedData.get(hubLevel);
    Plot plot = savedData.getPlotById(plotId);
    if (plot == null) {
      return;
    }

    double[] centroid = plot.getShape().computeCentroid();
    int previewHeight = MasuPlotsConfig.PREVIEW_CAMERA_HEIGHT_BLOCKS.get();
    // Example: a centroid of (10, 20), a ground height of 64 and a configured height of 30 give a
    // camera at (10.5, 94, 20.5).
    double cameraX = centroid[0] + 0.5;
    double cameraY = plot.getShape().groundSurfaceY() + previewHeight;
    double cameraZ = centroid[1] + 0.5;

    loadChunksForPreview(viewer, hubLevel, cameraX, cameraZ);

    Integer existingEntityId = this.activeCameraEntityIdByPlayer.get(viewer.m_142081_());
    PreviewCameraEntity cameraEntity = null;
    if (existingEntityId != null) {
      Entity existing = hubLevel.m_6815_(existingEntityId);
      if (existing instanceof PreviewCameraEntity) {
        cameraEntity = (PreviewCameraEntity) existing;
      } else {
        this.activeCameraEntityIdByPlayer.remove(viewer.m_142081_());
      }
    }

    if (cameraEntity == null) {
      cameraEntity = ModEntities.PREVIEW_CAMERA.get().m_20615_(hubLevel);
      // If creation yields null, the method returns without a move packet, and any ticket from
      // loadChunksForPreview stays until endPreview or the next preview releases it.
      if (cameraEntity == null) {
        return;
      }
      // A new camera gets 0 and 90, the same values sent in S2CCameraMove below.
      cameraEntity.m_7678_(cameraX, cameraY, cameraZ, 0.0f, 90.0f);
      hubLevel.m_7967_(cameraEntity);
      this.activeCameraEntityIdByPlayer.put(viewer.m_142081_(), cameraEntity.m_142049_());
    } else {
      // An existing camera is moved rather than respawned, so the entity id the client knows stays
      // the same.
      cameraEntity.m_6021_(cameraX, cameraY, cameraZ);
    }

    int dollyMillis = MasuPlotsConfig.PREVIEW_DOLLY_MILLIS.get();
    MasuPlotsChannel.sendToPlayer(viewer, new S2CCameraMove(cameraEntity.m_142049_(), cameraX, cameraY, cameraZ, 0.0f, 90.0f, dollyMillis));
  }

  public void endPreview(ServerPlayer viewer) {
    // Clearing the parked request too means a rate-limited preview cannot start after the player
    // has ended it.
    this.pendingPreviewPlotByPlayer.remove(viewer.m_142081_());
    Integer existingEntityId = this.activeCameraEntityIdByPlayer.remove(viewer.m_142081_());
    // The reset is sent even when no camera was active.
    MasuPlotsChannel.sendToPlayer(viewer, new S2CCameraReset());
    if (existingEntityId != null) {
      ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
      if (hubLevel != null) {
        Entity entity = hubLevel.m_6815_(existingEntityId);
        if (entity != null) {
          entity.m_146870_();
        }
      }
    }
    releasePreviewChunks(viewer);
  }

  public void cleanupOnLogout(ServerPlayer player) {
    endPreview(player);
  }

  private void loadChunksForPreview(ServerPlayer viewer, ServerLevel hubLevel, double cameraX, double cameraZ) {
    // Any earlier preview's ticket and pushed chunks are undone first, so each viewer has at most
    // one ticketed area.
    releasePreviewChunks(viewer);
    if (viewer.f_8906_ == null) {
      return;
    }
    // Block coordinates are floored and then shifted by 4; the arithmetic shift rounds negatives
    // down, so x 37.5 gives chunk 2 and x -0.5 gives chunk -1.
    ChunkPos cameraChunk = new ChunkPos((int) Math.floor(cameraX) >> 4, (int) Math.floor(cameraZ) >> 4);

    // If the camera chunk lies within the player's view distance (Chebyshev), nothing extra is loaded or sent;
    // chunks are only ticketed and streamed when the camera chunk is outside that range.
    ChunkPos playerChunk = viewer.m_146902_();
    // Example: camera chunk (10, 3) and player chunk (2, 0) give max(8, 3) = 8; with a view
    // distance of 10 the method returns, and with 6 it continues.
    int chebyshevChunkDistance = Math.max(Math.abs(cameraChunk.f_45578_ - playerChunk.f_45578_),
        Math.abs(cameraChunk.f_45579_ - playerChunk.f_45579_));
    int playerViewDistance = viewer.f_8924_.m_6846_().m_11312_();
    if (chebyshevChunkDistance <= playerViewDistance) {
      return;
    }

    ServerChunkCache chunkSource = hubLevel.m_7726_();
    // The ticket is added with m_8387_ using the type, center, radius and center;
    // releasePreviewChunks calls m_8438_ with the same four values.
    chunkSource.m_8387_(PREVIEW_TICKET_TYPE, cameraChunk, PREVIEW_CHUNK_RADIUS, cameraChunk);
    this.previewTicketCenterByPlayer.put(viewer.m_142081_(), cameraChunk);
    this.previewLevelByPlayer.put(viewer.m_142081_(), hubLevel);
    // The client's cache center moves to the camera chunk before chunk data arrives;
    // releasePreviewChunks later moves it back to the player's chunk.
    viewer.f_8906_.m_141995_(new ClientboundSetChunkCacheCenterPacket(cameraChunk.f_45578_, cameraChunk.f_45579_));

    Set<ChunkPos> pushed = new HashSet<ChunkPos>();
    for (int dx = -PREVIEW_CHUNK_RADIUS; dx <= PREVIEW_CHUNK_RADIUS; dx++) {
      for (int dz = -PREVIEW_CHUNK_RADIUS; dz <= PREVIEW_CHUNK_RADIUS; dz++) {
        int cx = cameraChunk.f_45578_ + dx;
        int cz = cameraChunk.f_45579_ + dz;
        // Chunks inside the player's own view distance are already tracked and are left alone.
        if (Math.max(Math.abs(cx - playerChunk.f_45578_), Math.abs(cz - playerChunk.f_45579_)) <= playerViewDistance) {
          continue;
        }
        LevelChunk loadedChunk = chunkSource.m_62227_(cx, cz, false);
        // Chunks for which m_62227_ returns null are neither sent nor recorded.
        if (loadedChunk == null) {
          continue;
        }
        viewer.f_8906_.m_141995_(new ClientboundLevelChunkWithLightPacket(loadedChunk, hubLevel.m_5518_(), null, null, true));
        pushed.add(new ChunkPos(cx, cz));
      }
    }
    // The set is stored even when it is empty, and a stored set is enough to make
    // releasePreviewChunks reset the cache center.
    this.pushedChunksByPlayer.put(viewer.m_142081_(), pushed);
  }

  private void releasePreviewChunks(ServerPlayer viewer) {
    UUID viewerId = viewer.m_142081_();
    // All three entries are removed up front, so a second call finds nothing and does nothing
    // more.
    ChunkPos ticketCenter = this.previewTicketCenterByPlayer.remove(viewerId);
    Set<ChunkPos> pushed = this.pushedChunksByPlayer.remove(viewerId);
    ServerLevel cachedLevel = this.previewLevelByPlayer.remove(viewerId);
    // The ticket is removed from the level where it was added, not from whatever the hub level is
    // now.
    if (ticketCenter != null && cachedLevel != null) {
      cachedLevel.m_7726_().m_8438_(PREVIEW_TICKET_TYPE, ticketCenter, PREVIEW_CHUNK_RADIUS, ticketCenter);
    }
    // When the camera was within view distance nothing was stored, so neither forget packets nor a
    // center reset are sent.
    if (viewer.f_8906_ != null && pushed != null) {
      for (ChunkPos pos : pushed) {
        viewer.f_8906_.m_141995_(new ClientboundForgetLevelChunkPacket(pos.f_45578_, pos.f_45579_));
      }
      ChunkPos playerChunk = viewer.m_146902_();
      viewer.f_8906_.m_141995_(new ClientboundSetChunkCacheCenterPacket(playerChunk.f_45578_, playerChunk.f_45579_));
    }
  }
}
