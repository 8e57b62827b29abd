// Stand-in for com.bralevo.masucraftproxy.network.PacketHandler (not served by any registry): only the members the mod calls.
package com.bralevo.masucraftproxy.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** Hands each raw packet arriving from the proxy to the registered listeners. */
public final class PacketHandler {
    private static final List<BiConsumer<MessageType, byte[]>> RAW_LISTENERS = new CopyOnWriteArrayList<>();

    private PacketHandler() {}

    /** The listener gets the packet's type and the whole packet, header included. */
    public static void addRawPacketListener(BiConsumer<MessageType, byte[]> listener) {
        RAW_LISTENERS.add(listener);
    }

    /** Dispatches one inbound packet; packets of unknown type are dropped. */
    public static void handleRawPacket(byte[] packet) {
        MessageType type = PacketCodec.typeOf(packet);
        if (type == null) return;
        for (BiConsumer<MessageType, byte[]> listener : RAW_LISTENERS) {
            listener.accept(type, packet);
        }
    }
}
