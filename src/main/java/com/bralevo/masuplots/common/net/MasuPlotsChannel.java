package com.bralevo.masuplots.common.net;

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

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Owns the single SimpleChannel for the mod and the packet-ID registry.
 * The channel is built once via {@link NetworkRegistry.ChannelBuilder}. Packet IDs are assigned
 * incrementally in registration order — only ever APPEND new packets to the end of
 * {@link #register()} so existing IDs stay stable. Encoders/decoders and the packet-record
 * shapes are the shared wire contract.
 */
public final class MasuPlotsChannel {

    /**
     * Both sides accept only this exact string, so a client and server with different values
     * refuse to connect. Change it whenever a packet's ID, order or encoding changes.
     */
    public static final String PROTOCOL_VERSION = "6";

    public static final ResourceLocation CHANNEL_ID =
            new ResourceLocation("masuplots", "main");

    /**
     * Built once in the static initializer on first class load. The channel name must be identical
     * on client and server.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.ChannelBuilder.named(CHANNEL_ID)
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    /** incremental packet-id counter; only appended-to via {@link #registerPacket}. */
    private static int nextPacketId = 0;

    private MasuPlotsChannel() {
    }

    /**
     * Registers every packet with the channel, before any packet is sent or received.
     *
     * <p><b>Append new packets at the end with a new ID — never reorder or reuse an ID.</b>
     */
    public static void register() {
        // server -> client
        registerPacket(S2CPlotSync.class,       NetworkDirection.PLAY_TO_CLIENT, S2CPlotSync::encode,       S2CPlotSync::decode);
        // S2CPlotSync above is ID 0, so this is 1. IDs follow line order across all groups: the
        // client-to-server block starts at 5 with C2SBuyPlot.
        registerPacket(S2CPlotDelta.class,       NetworkDirection.PLAY_TO_CLIENT, S2CPlotDelta::encode,       S2CPlotDelta::decode);
        registerPacket(S2CCameraMove.class,         NetworkDirection.PLAY_TO_CLIENT, S2CCameraMove::encode,         S2CCameraMove::decode);
        registerPacket(S2CCameraReset.class,         NetworkDirection.PLAY_TO_CLIENT, S2CCameraReset::encode,         S2CCameraReset::decode);
        registerPacket(S2CChatNotice.class,        NetworkDirection.PLAY_TO_CLIENT, S2CChatNotice::encode,        S2CChatNotice::decode);

        // client -> server
        registerPacket(C2SBuyPlot.class,      NetworkDirection.PLAY_TO_SERVER, C2SBuyPlot::encode,      C2SBuyPlot::decode);
        // The grouping comments are only for reading. Moving a line to a "better" group still
        // shifts every ID after it.
        registerPacket(C2SPreviewPlot.class,  NetworkDirection.PLAY_TO_SERVER, C2SPreviewPlot::encode,  C2SPreviewPlot::decode);
        registerPacket(C2SClosePreview.class, NetworkDirection.PLAY_TO_SERVER, C2SClosePreview::encode, C2SClosePreview::decode);

        // server -> client / client -> server (vacation-token GUI)
        registerPacket(S2COpenVacationGui.class,  NetworkDirection.PLAY_TO_CLIENT, S2COpenVacationGui::encode,  S2COpenVacationGui::decode);
        registerPacket(C2SUseVacationToken.class, NetworkDirection.PLAY_TO_SERVER, C2SUseVacationToken::encode, C2SUseVacationToken::decode);

        // server -> client (browse GUI)
        registerPacket(S2COpenBrowser.class, NetworkDirection.PLAY_TO_CLIENT, S2COpenBrowser::encode, S2COpenBrowser::decode);

        // My Plots tab
        registerPacket(C2SOpenMyPlots.class,   NetworkDirection.PLAY_TO_SERVER, C2SOpenMyPlots::encode,   C2SOpenMyPlots::decode);
        registerPacket(S2COpenMyPlots.class,   NetworkDirection.PLAY_TO_CLIENT, S2COpenMyPlots::encode,   S2COpenMyPlots::decode);
        registerPacket(C2SRequestPlotDetail.class, NetworkDirection.PLAY_TO_SERVER, C2SRequestPlotDetail::encode, C2SRequestPlotDetail::decode);
        registerPacket(S2COpenPlotDetail.class, NetworkDirection.PLAY_TO_CLIENT, S2COpenPlotDetail::encode, S2COpenPlotDetail::decode);
        registerPacket(C2SPlotAction.class,    NetworkDirection.PLAY_TO_SERVER, C2SPlotAction::encode,    C2SPlotAction::decode);
        registerPacket(C2STrustChange.class,   NetworkDirection.PLAY_TO_SERVER, C2STrustChange::encode,   C2STrustChange::decode);
        registerPacket(C2STransferOffer.class, NetworkDirection.PLAY_TO_SERVER, C2STransferOffer::encode, C2STransferOffer::decode);
        registerPacket(C2SSetFlag.class,       NetworkDirection.PLAY_TO_SERVER, C2SSetFlag::encode,       C2SSetFlag::decode);

        // Plot Stores tab
        registerPacket(C2SOpenStores.class,         NetworkDirection.PLAY_TO_SERVER, C2SOpenStores::encode,         C2SOpenStores::decode);
        registerPacket(S2COpenStores.class,         NetworkDirection.PLAY_TO_CLIENT, S2COpenStores::encode,         S2COpenStores::decode);
        registerPacket(C2SShopAction.class,         NetworkDirection.PLAY_TO_SERVER, C2SShopAction::encode,         C2SShopAction::decode);
        registerPacket(C2SSetShop.class,            NetworkDirection.PLAY_TO_SERVER, C2SSetShop::encode,            C2SSetShop::decode);
        registerPacket(C2SOpenShopSettings.class,   NetworkDirection.PLAY_TO_SERVER, C2SOpenShopSettings::encode,   C2SOpenShopSettings::decode);
        registerPacket(S2COpenShopSettings.class,   NetworkDirection.PLAY_TO_CLIENT, S2COpenShopSettings::encode,   S2COpenShopSettings::decode);
        registerPacket(C2SVaultTake.class,          NetworkDirection.PLAY_TO_SERVER, C2SVaultTake::encode,          C2SVaultTake::decode);
        registerPacket(S2CVaultContents.class,      NetworkDirection.PLAY_TO_CLIENT, S2CVaultContents::encode,      S2CVaultContents::decode);
        registerPacket(C2SRefreshWares.class,       NetworkDirection.PLAY_TO_SERVER, C2SRefreshWares::encode,       C2SRefreshWares::decode);
        registerPacket(S2CUpkeepNotice.class,       NetworkDirection.PLAY_TO_CLIENT, S2CUpkeepNotice::encode,       S2CUpkeepNotice::decode);
        // ID 29, the thirtieth and last packet. The next packet appended here gets 30.
        registerPacket(C2SSetGreeting.class,        NetworkDirection.PLAY_TO_SERVER, C2SSetGreeting::encode,        C2SSetGreeting::decode);
    }

    /**
     * Generic packet registration — appends a packet to the channel with the next incremental ID.
     * This is the ONLY place that calls {@code INSTANCE.messageBuilder(...)}.
     *
     * @param type      the packet record class
     * @param direction which side is allowed to receive it (PLAY_TO_CLIENT or PLAY_TO_SERVER)
     * @param encoder   writes the packet to the byte buffer
     * @param decoder   reads the packet from the byte buffer
     */
    private static <T> void registerPacket(
            Class<T> type,
            NetworkDirection direction,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder
    ) {
        // The ID is the registration position: the first call gets 0, the next 1, and so on. The
        // counter is never reset, so register() must run only once, and before any traffic.
        // Otherwise IDs diverge between sides.
        INSTANCE.messageBuilder(type, nextPacketId++, direction)
                .encoder(encoder)
                .decoder(decoder)
                .consumer(PacketHandlers::dispatch)
                .add();
    }

    /** Sends a packet from the server to one client. */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // Only this player's connection receives the packet.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Broadcasts a packet from the server to all connected clients. */
    public static void sendToAll(Object packet) {
        // Every connected client receives the packet, including those without an open menu for it.
        INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }
}
