package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request to open the stores dashboard screen.
 * Empty payload.
 */
public final class C2SOpenStores {

    public C2SOpenStores() {}

    public static void encode(C2SOpenStores packet, final FriendlyByteBuf buf) {
        // No payload.
    }

    /**
     * No bytes are consumed here. Any change to encode must be mirrored in this method.
     */
    public static C2SOpenStores decode(final FriendlyByteBuf buf) {
        return new C2SOpenStores();
    }
}
