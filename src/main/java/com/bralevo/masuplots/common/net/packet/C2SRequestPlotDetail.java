/*
 * Sends one plot UUID from client to server to ask for that plot's detail data; the UUID is the
 * whole payload, written by encode and read back by decode.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request for the detail data of one plot.
 */
public final class C2SRequestPlotDetail {

    private final UUID plotId;

    public C2SRequestPlotDetail(UUID plotId) {
        // The id is stored as given, with no null replacement.
        this.plotId = plotId;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public static void encode(C2SRequestPlotDetail packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
    }

    public static C2SRequestPlotDetail decode(final FriendlyByteBuf buf) {
        return new C2SRequestPlotDetail(buf.m_130259_());
    }
}
