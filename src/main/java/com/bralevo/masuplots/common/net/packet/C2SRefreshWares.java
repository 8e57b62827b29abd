package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request for a fresh wares catalog snapshot.
 */
public final class C2SRefreshWares {

    public C2SRefreshWares() {}

    public static void encode(C2SRefreshWares packet, final FriendlyByteBuf buf) {
        // no payload
    }

    /**
     * Reads nothing, so each request is a new instance with no state.
     */
    public static C2SRefreshWares decode(final FriendlyByteBuf buf) {
        return new C2SRefreshWares();
    }
}
