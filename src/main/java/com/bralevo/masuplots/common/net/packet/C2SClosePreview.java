package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Asks the server to end the local player's plot preview. */
public final class C2SClosePreview {

    public C2SClosePreview() {}

    public static void encode(C2SClosePreview packet, final FriendlyByteBuf buf) {
        // No payload.
    }

    /**
     * Nothing is read from the buffer, which matches the empty encode above.
     */
    public static C2SClosePreview decode(final FriendlyByteBuf buf) {
        return new C2SClosePreview();
    }
}
