package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Asks the server to buy the given plot for the local player. */
public final class C2SBuyPlot {

    private final UUID plotId;

    public C2SBuyPlot(UUID plotId) {
        this.plotId = plotId;
    }

    public UUID getPlotId() {
        return plotId;
    }

    /**
     * Writes only the plot id. Decode reads back the same single field, so the two must stay in
     * step.
     */
    public static void encode(C2SBuyPlot packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
    }

    public static C2SBuyPlot decode(final FriendlyByteBuf buf) {
        return new C2SBuyPlot(buf.m_130259_());
    }
}
