package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request to open the player's own-plot dashboard.
 * Empty payload.
 */
public final class C2SOpenMyPlots {

    public C2SOpenMyPlots() {}

    /**
     * Writes nothing, and decode reads nothing, so every instance is the same.
     */
    public static void encode(C2SOpenMyPlots packet, final FriendlyByteBuf buf) {}

    public static C2SOpenMyPlots decode(final FriendlyByteBuf buf) {
        return new C2SOpenMyPlots();
    }
}
