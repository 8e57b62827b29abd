/*
 * Wires each client-to-server packet type to a server-side handler, wrapped so it runs on the
 * server thread and only when the packet has a sending player. Most handlers pass the request
 * straight to the preview, purchase or owner GUI services. Store, shop-action and ware-refresh
 * requests must first pass a per-player rate limiter. The vacation token handler checks the hub,
 * plot ownership, a held token and plot eligibility, in that order, before it applies days, marks
 * the saved data changed, uses up the token and broadcasts the updated plot.
 */
package com.bralevo.masuplots.server.net;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.net.PacketHandlers;
import com.bralevo.masuplots.common.net.RequestRateLimiter;
import com.bralevo.masuplots.common.net.packet.C2SBuyPlot;
import com.bralevo.masuplots.common.net.packet.C2SClosePreview;
import com.bralevo.masuplots.common.net.packet.C2SOpenMyPlots;
import com.bralevo.masuplots.common.net.packet.C2SOpenShopSettings;
import com.bralevo.masuplots.common.net.packet.C2SOpenStores;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.C2SPreviewPlot;
import com.bralevo.masuplots.common.net.packet.C2SRefreshWares;
import com.bralevo.masuplots.common.net.packet.C2SRequestPlotDetail;
import com.bralevo.masuplots.common.net.packet.C2SSetFlag;
import com.bralevo.masuplots.common.net.packet.C2SSetGreeting;
import com.bralevo.masuplots.common.net.packet.C2SSetShop;
import com.bralevo.masuplots.common.net.packet.C2SShopAction;
import com.bralevo.masuplots.common.net.packet.C2STransferOffer;
import com.bralevo.masuplots.common.net.packet.C2STrustChange;
import com.bralevo.masuplots.common.net.packet.C2SUseVacationToken;
import com.bralevo.masuplots.common.net.packet.C2SVaultTake;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.upkeep.VacationToken;
import com.bralevo.masuplots.server.gui.OwnerGuiService;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.purchase.PurchaseService;
import com.bralevo.masuplots.server.registry.ModItems;

import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Registers all C2S packet handlers. Every handler is deferred via
 * {@link NetworkEvent.Context#enqueueWork} onto the server thread.
 */
public final class ServerPacketHandlers {

    private ServerPacketHandlers() {}

    /**
     * Every packet class here is registered through registerOnServerThread, so no handler below
     * needs its own thread hop or null-sender check.
     */
    public static void registerAll() {
        registerOnServerThread(C2SBuyPlot.class, ServerPacketHandlers::handleBuyPlot);
        registerOnServerThread(C2SPreviewPlot.class, (sender, packet) ->
                MasuPlots.getInstance().getPreviewService().requestPreview(sender, packet.getPlotId()));
        registerOnServerThread(C2SClosePreview.class, (sender, packet) ->
                MasuPlots.getInstance().getPreviewService().endPreview(sender));

        registerOnServerThread(C2SUseVacationToken.class, ServerPacketHandlers::handleUseVacationToken);
        registerOnServerThread(C2SOpenMyPlots.class, (sender, packet) -> OwnerGuiService.sendMyPlotsOpenPacket(sender));

        // Owner actions (trust, transfer, GUI-only flag toggles).
        registerOnServerThread(C2SRequestPlotDetail.class, (sender, packet) ->
                OwnerGuiService.sendPlotDetailPacket(sender, packet.getPlotId()));
        registerOnServerThread(C2SPlotAction.class, OwnerGuiService::handlePlotAction);
        registerOnServerThread(C2STrustChange.class, OwnerGuiService::handleTrustChange);
        registerOnServerThread(C2STransferOffer.class, OwnerGuiService::handleTransferOffer);
        registerOnServerThread(C2SSetFlag.class, OwnerGuiService::handleSetFlag);

        // Stall + shop GUI flows.
        registerOnServerThread(C2SOpenStores.class, ServerPacketHandlers::handleOpenStores);
        registerOnServerThread(C2SShopAction.class, ServerPacketHandlers::handleShopAction);
        registerOnServerThread(C2SSetShop.class, OwnerGuiService::handleSetShop);
        registerOnServerThread(C2SSetGreeting.class, OwnerGuiService::handleSetGreeting);
        registerOnServerThread(C2SOpenShopSettings.class, (sender, packet) ->
                OwnerGuiService.sendShopSettingsOpen(sender, packet.getPlotId()));
        registerOnServerThread(C2SVaultTake.class, OwnerGuiService::handleVaultTake);
        registerOnServerThread(C2SRefreshWares.class, ServerPacketHandlers::handleRefreshWares);
    }

    /**
     * The sender is looked up inside the queued task rather than when the packet arrives, and a
     * packet with no sender is dropped without any reply, so each handler can assume a non-null
     * ServerPlayer.
     */
    private static <T> void registerOnServerThread(Class<T> packetClass,
                                                   BiConsumer<ServerPlayer, T> handler) {
        PacketHandlers.register(packetClass, (packet, context) ->
                context.enqueueWork(() -> {
                    ServerPlayer sender = context.getSender();
                    if (sender == null) return;
                    handler.accept(sender, packet);
                }));
    }

    /**
     * When the mod instance has no purchase service, the buy request is ignored and the player
     * gets no feedback.
     */
    private static void handleBuyPlot(ServerPlayer sender, C2SBuyPlot packet) {
        PurchaseService purchaseService = MasuPlots.getInstance().getPurchaseService();
        if (purchaseService == null) return;
        purchaseService.attemptPurchase(sender, packet.getPlotId());
    }

    /**
     * The limiter is keyed on the sender's m_142081_ value, the same value compared with the plot
     * owner further down; a throttled request is dropped silently.
     */
    private static void handleOpenStores(ServerPlayer sender, C2SOpenStores packet) {
        if (!MasuPlots.getInstance().getRequestRateLimiter()
                .tryAcquire(sender.m_142081_(), RequestRateLimiter.Request.OPEN_STORES)) return;
        OwnerGuiService.sendStoresOpenPacket(sender);
    }

    /**
     * Shop actions use their own limiter bucket, so hitting the store-opening limit does not block
     * them, and the reverse also holds.
     */
    private static void handleShopAction(ServerPlayer sender, C2SShopAction packet) {
        if (!MasuPlots.getInstance().getRequestRateLimiter()
                .tryAcquire(sender.m_142081_(), RequestRateLimiter.Request.SHOP_ACTION)) return;
        OwnerGuiService.handleShopAction(sender, packet);
    }

    /**
     * This is the only rate-limited handler that tells the player why a throttled request did
     * nothing.
     */
    private static void handleRefreshWares(ServerPlayer sender, C2SRefreshWares packet) {
        if (!MasuPlots.getInstance().getRequestRateLimiter()
                .tryAcquire(sender.m_142081_(), RequestRateLimiter.Request.REFRESH_WARES)) {
            ChatNotice.send(sender, "Wares were just refreshed; try again in a few seconds.", ChatFormatting.GRAY);
            return;
        }
        OwnerGuiService.refreshWares(sender);
    }

    /**
     * The checks run from cheapest to most specific, and each one returns with its own chat
     * message, so nothing is changed or consumed unless every check passes.
     */
    private static void handleUseVacationToken(ServerPlayer sender, C2SUseVacationToken packet) {
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (hub == null) {
            ChatNotice.send(sender, "Hub world not configured.", ChatFormatting.RED);
            return;
        }
        PlotSavedData data = PlotSavedData.get(hub);
        Plot plot = data.getPlotById(packet.getPlotId());
        if (plot == null || !sender.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(sender, "You do not own that plot.", ChatFormatting.RED);
            return;
        }
        // Find the token in hand server-side rather than trusting the client.
        InteractionHand tokenHand = locateVacationTokenHand(sender);
        if (tokenHand == null) {
            ChatNotice.send(sender, "You no longer have a vacation token.", ChatFormatting.RED);
            return;
        }
        if (!VacationToken.canApply(plot)) {
            ChatNotice.send(sender,
                    "Vacation only pauses upkeep on owned or grace plots; pay the debt first.",
                    ChatFormatting.YELLOW);
            return;
        }
        // The stack is read again from the hand that was found, so the days granted and the item
        // used up come from the same stack.
        ItemStack stack = sender.m_21120_(tokenHand);
        int grant = VacationToken.grantedDays(stack);
        // The requested days are capped at what the token grants and raised to at least 1. For
        // example, a request of 30 against a grant of 7 gives 7; a request of 0 or a negative
        // number gives 1.
        int days = Math.max(1, Math.min(packet.getDays(), grant));
        VacationToken.apply(plot, days);
        // The plot is marked changed before the stack is touched, so the saved data reflects the
        // new pause even though the item is updated afterwards.
        data.markChanged();
        stack.m_41774_(1);
        ChatNotice.send(sender, "Vacation applied to " + plot.getDisplayName()
                + ": upkeep paused for " + days + " more days.", ChatFormatting.GREEN);
        // The update goes to all clients, and this call also rebuilds the plot's hologram lines.
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
    }

    /**
     * The main hand is checked first, so a token in the main hand wins when both hands hold one.
     * The emptiness check runs before the item match. The method returns null when neither hand
     * holds the vacation token item.
     */
    private static InteractionHand locateVacationTokenHand(ServerPlayer player) {
        ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
        if (!main.m_41619_() && main.m_150930_(ModItems.VACATION_TOKEN.get())) {
            return InteractionHand.MAIN_HAND;
        }
        ItemStack off = player.m_21120_(InteractionHand.OFF_HAND);
        if (!off.m_41619_() && off.m_150930_(ModItems.VACATION_TOKEN.get())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }
}
