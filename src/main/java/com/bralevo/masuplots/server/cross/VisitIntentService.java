package com.bralevo.masuplots.server.cross;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.protection.TeleportRules;
import com.bralevo.masuplots.server.gui.OwnerGuiService;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.teleport.PlotTeleports;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Applies a cross-server visit intent.
 *
 * <p>Handles {@code VISIT_INTENT_RESULT} bodies. Two cases:
 * <ul>
 *   <li>Player already on this server &rarr; teleport them to the plot's home
 *       right away.</li>
 *   <li>Player not online yet &rarr; stash a pending entry keyed by player
 *       UUID; apply on {@link PlayerEvent.PlayerLoggedInEvent} once the
 *       player object exists. Entries older than 60s are dropped on the
 *       {@link TickEvent.ServerTickEvent} sweep.</li>
 * </ul>
 */
public final class VisitIntentService {

    /** How long a pending intent survives before we drop it. */
    private static final long INTENT_TTL_MILLIS = 60_000L;

    /** How often (in ticks) we sweep stale pending entries. */
    private static final int SWEEP_INTERVAL_TICKS = 1200;

    /**
     * One stashed visit. intentToken is the result's createdAtEpochMillis, or 0 when that field is
     * absent; a 0 token is never checked for repeats.
     */
    private record PendingIntent(UUID plotId, long receivedAtMillis, long intentToken,
                                 CrossProxyPayloads.VisitMode visitMode) {}

    /**
     * Holds at most one intent per player, so a newer result replaces an older one that has not
     * been applied yet.
     */
    private final ConcurrentMap<UUID, PendingIntent> pendingIntents = new ConcurrentHashMap<>();
    /** Last applied intent token per player, so a repeated result does not trigger a second teleport. */
    private final ConcurrentMap<UUID, Long> lastAppliedIntentTokenByPlayer = new ConcurrentHashMap<>();
    /**
     * Counts END-phase server ticks only; it is reset every 1200 ticks, which is about one minute
     * at 20 ticks per second.
     */
    private int sweepTickCounter = 0;

    /** Registers a no-op consumed handler with the proxy client. */
    public VisitIntentService() {
        // The handler ignores the UUID it is given, so a consumed intent triggers nothing here.
        CrossProxyClient.setVisitIntentConsumedHandler(uuid -> {});
    }

    /** Parse the result body, then either apply it now or stash for login. */
    public void onVisitIntentResult(String jsonBody) {
        try {
            JsonObject obj = JsonParser.parseString(jsonBody).getAsJsonObject();
            UUID playerUuid = UUID.fromString(obj.get("playerUuid").getAsString());
            UUID plotId = UUID.fromString(obj.get("plotId").getAsString());
            // Results without this field get token 0 and are applied every time they arrive.
            long intentToken = obj.has("createdAtEpochMillis")
                    ? obj.get("createdAtEpochMillis").getAsLong() : 0L;
            // A missing visit mode falls back to CONTEXTUAL.
            CrossProxyPayloads.VisitMode visitMode = obj.has("visitMode")
                    ? CrossProxyPayloads.VisitMode.fromWire(obj.get("visitMode").getAsString())
                    : CrossProxyPayloads.VisitMode.CONTEXTUAL;
            MasuPlots.LOGGER.info("VisitIntent: received result for player {} -> plot {} mode={}",
                    playerUuid, plotId, visitMode);

            // This returns before stashing, so a repeated result leaves any other pending intent
            // for the player untouched.
            if (intentToken != 0L && Long.valueOf(intentToken).equals(lastAppliedIntentTokenByPlayer.get(playerUuid))) {
                MasuPlots.LOGGER.info("VisitIntent: ignoring a repeated result for player {}", playerUuid);
                return;
            }
            // The entry is stashed before the task is scheduled. With no server yet, it waits for
            // login or for the sweep.
            pendingIntents.put(playerUuid, new PendingIntent(plotId, System.currentTimeMillis(), intentToken, visitMode));
            // Apply on the server thread.
            MinecraftServer server = MasuPlots.getServer();
            if (server != null) {
                // execute queues the task, so this method returns before any teleport happens.
                server.execute(() -> applyIfOnline(playerUuid));
            }
        } catch (Exception ex) {
            // Any bad field, bad UUID or non-object body ends up here before anything is stashed,
            // so the result is dropped.
            MasuPlots.LOGGER.warn("VisitIntentService: malformed VISIT_INTENT_RESULT body: {}", ex.toString());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // This picks up intents that arrived before the player joined this server.
            applyIfOnline(player.m_142081_());
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        sweepTickCounter++;
        if (sweepTickCounter < SWEEP_INTERVAL_TICKS) return;
        sweepTickCounter = 0;
        long now = System.currentTimeMillis();
        // An entry can stay in the map for up to about two TTLs. For example, one received just
        // after a sweep survives the next sweep at about 60s and is removed at about 120s.
        // applyIfOnline checks the age again on its own.
        pendingIntents.entrySet().removeIf(e -> now - e.getValue().receivedAtMillis > INTENT_TTL_MILLIS);
    }

    /** Apply the pending intent if its player is on this server, else wait. */
    private void applyIfOnline(UUID playerUuid) {
        // The entry is removed first, so only one caller can apply it. It is put back only when
        // the player is not found.
        PendingIntent intent = pendingIntents.remove(playerUuid);
        if (intent == null) return;
        // An entry older than 60,000 ms is dropped here, even if the sweep has not removed it yet.
        if (System.currentTimeMillis() - intent.receivedAtMillis > INTENT_TTL_MILLIS) return;

        MinecraftServer server = MasuPlots.getServer();
        if (server == null) return;
        ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
        if (player == null) {
            // Player not here yet; restash so a later PlayerLoggedInEvent can pick it up.
            pendingIntents.putIfAbsent(playerUuid, intent);
            return;
        }
        // The token is recorded before the teleport. A refused or failed teleport therefore still
        // blocks a repeat of the same result.
        if (intent.intentToken != 0L) {
            lastAppliedIntentTokenByPlayer.put(playerUuid, intent.intentToken);
        }
        teleportToPlot(player, intent.plotId, intent.visitMode);
    }

    /** Load the plot, run the standard teleport flow, then open the matching screen unless teleport-only. */
    private void teleportToPlot(ServerPlayer player, UUID plotId, CrossProxyPayloads.VisitMode visitMode) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return;
        // Only apply while the player is on the hub level.
        if (player.m_183503_() != hubLevel) {
            // The intent was already removed, so a player who is not on the hub loses it.
            MasuPlots.LOGGER.debug("VisitIntent: player {} is on {} (not hub); dropping intent.",
                    player.m_36316_().getName(), player.m_183503_().m_46472_().m_135782_());
            return;
        }

        Plot plot = PlotSavedData.get(hubLevel).getPlotById(plotId);
        // An unknown plot id drops the intent without telling the player.
        if (plot == null) return;

        boolean isOwner = player.m_142081_().equals(plot.getOwner());
        boolean isTrusted = plot.getTrustedPlayers().contains(player.m_142081_());
        if (!TeleportRules.mayLandOnPlot(isOwner, isTrusted, plot.isListedAsShop())) {
            ChatNotice.send(player, plot.getDisplayName() + " is not open to visitors.", ChatFormatting.YELLOW);
            return;
        }

        // If the teleport fails, no screen is opened.
        if (!PlotTeleports.teleportToHome(player, plot)) return;

        if (visitMode == CrossProxyPayloads.VisitMode.TELEPORT_ONLY) {
            return;
        }
        // An owner gets the detail screen even when the plot is listed as a shop. A trusted
        // non-owner on an unlisted plot gets no screen.
        if (player.m_142081_().equals(plot.getOwner())) {
            OwnerGuiService.sendPlotDetailPacket(player, plotId);
        } else if (plot.isListedAsShop()) {
            OwnerGuiService.sendStoresOpenPacket(player, plotId);
        }
    }
}
