package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.upkeep.UpkeepStateMachine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Player login, logout and teleport hooks.
 *
 * <ul>
 *   <li>{@link PlayerEvent.PlayerLoggedInEvent} — push the full plot sync to the joining
 *       client, refresh stored owner names, charge upkeep and send the upkeep summary.</li>
 *   <li>{@link PlayerEvent.PlayerLoggedOutEvent} — clean up the player's preview and
 *       rate-limiter state.</li>
 *   <li>{@link EntityTeleportEvent} — re-evaluate the player's gamemode.</li>
 * </ul>
 */
public final class MovementListeners {

    private final Set<ServerPlayer> pendingTeleportEvaluations = new LinkedHashSet<>();

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayer serverPlayer) {
            // The full sync goes out first. Any owner-name changes then reach the client as
            // separate updates after it.
            PlotSyncBroadcaster.broadcastFullSyncTo(serverPlayer);
            refreshOwnerNameOnLogin(serverPlayer);
            UpkeepStateMachine.chargeOnLogin(serverPlayer);
            MasuPlots.getInstance().getUpkeepReminders().sendLoginSummary(serverPlayer);
        }
    }

    /**
     * Walk every plot the joining player owns and rewrite {@code ownerName} to the
     * name from the player's current game profile, so plot displays don't keep an
     * outdated name after the owner renames.
     *
     * <p>Each changed plot is broadcast through {@link PlotSyncBroadcaster}, and
     * {@link PlotSavedData} is marked dirty when any name actually changed.
     */
    private static void refreshOwnerNameOnLogin(ServerPlayer player) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return;
        PlotSavedData saved = PlotSavedData.get(hubLevel);
        String currentName = player.m_36316_().getName();
        // An empty or missing profile name leaves stored names as they are, so they are never
        // blanked.
        if (currentName == null || currentName.isEmpty()) return;

        boolean anyChanged = false;
        // Every stored plot is scanned on each login, not only the plots this player owns.
        for (Plot plot : saved.getAllPlots()) {
            if (!player.m_142081_().equals(plot.getOwner())) continue;
            // Unchanged names are skipped, so a login with the same name sends no broadcast and
            // leaves the data clean.
            if (currentName.equals(plot.getOwnerName())) continue;
            plot.setOwnerName(currentName);
            anyChanged = true;
            PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        }
        if (anyChanged) {
            // Mark dirty so the new names are saved.
            saved.m_77762_();
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getPlayer() instanceof ServerPlayer serverPlayer) {
            // Preview state is cleaned up before the limiter entry is forgotten.
            MasuPlots.getInstance().getPreviewService().cleanupOnLogout(serverPlayer);
            pendingTeleportEvaluations.remove(serverPlayer);
            // Clear the per-player rate-limiter entry so it doesn't keep one record
            // per player ever seen.
            MasuPlots.getInstance().getRequestRateLimiter().forget(serverPlayer.m_142081_());
        }
    }

    @SubscribeEvent
    public void onTeleport(EntityTeleportEvent event) {
        // Teleports of entities that are not players are ignored.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        // Re-evaluate gamemode after the teleport, at the end of the tick once the player has moved.
        pendingTeleportEvaluations.add(serverPlayer);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pendingTeleportEvaluations.isEmpty()) return;
        for (ServerPlayer player : new ArrayList<>(pendingTeleportEvaluations)) {
            MasuPlots.getInstance().getGamemodeController().evaluatePlayer(player);
        }
        pendingTeleportEvaluations.clear();
    }
}
