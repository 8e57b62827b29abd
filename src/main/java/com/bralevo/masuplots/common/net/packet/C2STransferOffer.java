/*
 * Sends a plot UUID and the recipient's player name to the server; decode reads the UUID then the
 * name, matching encode's order through Java's left-to-right argument evaluation.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Transfer offer for a plot, naming the recipient player.
 */
public final class C2STransferOffer {

    private final UUID plotId;
    private final String recipientName;

    public C2STransferOffer(UUID plotId, String recipientName) {
        this.plotId = plotId;
        // Only the name gets a null fallback, an empty string; the plot id is stored as given.
        this.recipientName = recipientName == null ? "" : recipientName;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public static void encode(C2STransferOffer packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
        buf.m_130070_(packet.recipientName);
    }

    public static C2STransferOffer decode(final FriendlyByteBuf buf) {
        return new C2STransferOffer(buf.m_130259_(), buf.m_130277_());
    }
}
