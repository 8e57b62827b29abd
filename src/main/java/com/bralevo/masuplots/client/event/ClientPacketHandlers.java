/*
 * Binds each server-to-client packet type to the client code that reacts to it, routing twelve
 * types to ClientPacketDispatcher and upkeep notices to UpkeepNoticePresenter. register() holds
 * the whole table, and every entry goes through registerOnClientThread, which wraps the consumer
 * so the network callback only queues work and the consumer runs later from that queue, only on
 * the client dist.
 */
package com.bralevo.masuplots.client.event;

import com.bralevo.masuplots.client.ClientPacketDispatcher;
import com.bralevo.masuplots.client.UpkeepNoticePresenter;
import com.bralevo.masuplots.common.net.PacketHandlers;
import com.bralevo.masuplots.common.net.packet.S2CCameraMove;
import com.bralevo.masuplots.common.net.packet.S2CCameraReset;
import com.bralevo.masuplots.common.net.packet.S2CChatNotice;
import com.bralevo.masuplots.common.net.packet.S2COpenBrowser;
import com.bralevo.masuplots.common.net.packet.S2COpenMyPlots;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.net.packet.S2COpenShopSettings;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.bralevo.masuplots.common.net.packet.S2COpenVacationGui;
import com.bralevo.masuplots.common.net.packet.S2CPlotDelta;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.net.packet.S2CUpkeepNotice;
import com.bralevo.masuplots.common.net.packet.S2CVaultContents;

import java.util.function.Consumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Registers every server-to-client packet handler.
 *
 * <p>Each handler touches client-only types (GUIs, {@link net.minecraft.client.Minecraft}), so
 * {@link DistExecutor#unsafeRunWhenOn} guards the entire closure: on a dedicated server the
 * lambda body is never evaluated.
 */
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {
    }

    /**
     * Each packet class appears once here; a new packet type needs one more line pairing its class
     * with its consumer.
     */
    public static void register() {
        registerOnClientThread(S2CPlotSync.class, ClientPacketDispatcher::handlePlotSync);
        registerOnClientThread(S2CPlotDelta.class, ClientPacketDispatcher::handlePlotDelta);
        registerOnClientThread(S2CCameraMove.class, ClientPacketDispatcher::handleCameraMove);
        // handleCameraReset takes no argument, so a lambda drops the packet to fit Consumer<T>.
        registerOnClientThread(S2CCameraReset.class, pkt -> ClientPacketDispatcher.handleCameraReset());
        registerOnClientThread(S2CChatNotice.class, ClientPacketDispatcher::handleChatNotice);
        registerOnClientThread(S2COpenVacationGui.class, ClientPacketDispatcher::handleOpenVacationGui);
        registerOnClientThread(S2COpenBrowser.class, ClientPacketDispatcher::handleOpenBrowser);
        registerOnClientThread(S2COpenMyPlots.class, ClientPacketDispatcher::handleOpenMyPlots);
        registerOnClientThread(S2COpenPlotDetail.class, ClientPacketDispatcher::handleOpenPlotDetail);
        registerOnClientThread(S2COpenStores.class, ClientPacketDispatcher::handleOpenStores);
        registerOnClientThread(S2COpenShopSettings.class, ClientPacketDispatcher::handleOpenShopSettings);
        registerOnClientThread(S2CVaultContents.class, ClientPacketDispatcher::handleVaultContents);
        // Upkeep notices skip ClientPacketDispatcher and go straight to
        // UpkeepNoticePresenter.present.
        registerOnClientThread(S2CUpkeepNotice.class, UpkeepNoticePresenter::present);
    }

    // enqueueWork schedules the handler on the client thread.
    private static <T> void registerOnClientThread(Class<T> packetClass, Consumer<T> consumer) {
        // unsafeRunWhenOn takes a Supplier of a Runnable, hence the double lambda; the consumer
        // receives the same packet instance the registration callback was given, and ctx is used
        // only to queue the work.
        PacketHandlers.register(packetClass, (pkt, ctx) ->
                ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> consumer.accept(pkt))));
    }
}
