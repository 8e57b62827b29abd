// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (not served by any registry): a player's connection; packets are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Where sent packets go besides the record (a host prints titles here); may be null. */
    public static BiConsumer<ServerPlayer, Packet<?>> packetSink;

    public final MinecraftServer server;
    public final ServerPlayer f_9743_;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** Sends a packet to the client. */
    public void m_141995_(Packet<?> packet) {
        sent.add(packet);
        if (packetSink != null) packetSink.accept(f_9743_, packet);
    }

}
