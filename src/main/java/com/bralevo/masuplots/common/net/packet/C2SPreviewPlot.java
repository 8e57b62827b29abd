package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Asks the server to put the local player in preview for the given plot. */
public final class C2SPreviewPlot {

    private final UUID plotId;

    public C2SPreviewPlot(UUID plotId) {
        this.plotId = plotId;
    }

    public UUID getPlotId() {
        return plotId;
    }

    /**
     * The payload is the plot id alone. Encode and decode must agree on this single field.
     */
    public static void encode(C2SPreviewPlot packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
    }

    public static C2SPreviewPlot decode(final FriendlyByteBuf buf) {
        return new C2SPreviewPlot(buf.m_130259_());
    }
}
