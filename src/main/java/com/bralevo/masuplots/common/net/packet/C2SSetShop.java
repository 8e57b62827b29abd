/*
 * Sends one plot's shop settings to the server: plot UUID, message text and open flag, written and
 * read back in that order.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Client-to-server request to save one plot's shop settings. */
public final class C2SSetShop {

    private final UUID plotId;
    private final String message;
    private final boolean open;

    public C2SSetShop(UUID plotId, String message, boolean open) {
        // A null id becomes a UUID of two zero longs and a null message an empty string, so encode
        // never sees null.
        this.plotId = plotId == null ? new UUID(0, 0) : plotId;
        this.message = message == null ? "" : message;
        this.open = open;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOpen() {
        return open;
    }

    public static void encode(C2SSetShop packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
        buf.m_130072_(packet.message, MAX_WIRE_MESSAGE_BYTES);
        buf.writeBoolean(packet.open);
    }

    public static C2SSetShop decode(final FriendlyByteBuf buf) {
        UUID plotId = buf.m_130259_();
        // Reading caps the message at MAX_WIRE_MESSAGE_LENGTH (256), while encode passes
        // MAX_WIRE_MESSAGE_BYTES (1024), which is 256 × 4.
        String message = buf.m_130136_(MAX_WIRE_MESSAGE_LENGTH);
        boolean open = buf.readBoolean();
        return new C2SSetShop(plotId, message, open);
    }

    /**
     * Package-private, so it is visible to other classes in this package.
     */
    static final int MAX_WIRE_MESSAGE_LENGTH = 256;

    /** UTF-8 upper bound for MAX_WIRE_MESSAGE_LENGTH chars at 4 bytes each. */
    private static final int MAX_WIRE_MESSAGE_BYTES = 1024;
}
