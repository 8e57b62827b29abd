/*
 * Carries one plot UUID to the server to ask for the shop settings screen; decode reads back the
 * single UUID that encode writes.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Client-to-server request to open the shop settings screen. */
public final class C2SOpenShopSettings {

    private final UUID plotId;

    public C2SOpenShopSettings(UUID plotId) {
        // A null id is swapped for a UUID built from two zero longs, so encode never receives
        // null.
        this.plotId = plotId == null ? new UUID(0, 0) : plotId;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public static void encode(C2SOpenShopSettings packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
    }

    public static C2SOpenShopSettings decode(final FriendlyByteBuf buf) {
        return new C2SOpenShopSettings(buf.m_130259_());
    }
}
