// Stand-in for com.bralevo.masucraftproxy.network.PacketCodec (not served by any registry): only the members the mod calls.
package com.bralevo.masucraftproxy.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds a raw packet: a 5-byte header (type id as one byte, then the body length as a
 * big-endian int) followed by the body. A string is written as an int length and its UTF-8 bytes.
 */
public class PacketCodec {
    public static final int HEADER_SIZE = 5;

    private final MessageType type;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(body);

    private PacketCodec(MessageType type) {
        this.type = type;
    }

    public static PacketCodec create(MessageType type) {
        return new PacketCodec(type);
    }

    public PacketCodec writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e); // cannot happen on a byte array
        }
        return this;
    }

    public byte[] toByteArray() {
        byte[] payload = body.toByteArray();
        return ByteBuffer.allocate(HEADER_SIZE + payload.length)
                .put((byte) type.getId())
                .putInt(payload.length)
                .put(payload)
                .array();
    }

    /** The type named in a packet's header, or null when the packet is too short or unknown. */
    public static MessageType typeOf(byte[] packet) {
        if (packet == null || packet.length < HEADER_SIZE) return null;
        return MessageType.byId(packet[0] & 0xFF);
    }
}
