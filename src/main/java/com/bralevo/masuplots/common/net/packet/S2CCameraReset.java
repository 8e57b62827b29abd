/*
 * Tells the client to clear its camera animation; the packet has no fields and no payload.
 */
package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Clears any client camera animation. */
public final class S2CCameraReset {

    public S2CCameraReset() {}

    public static void encode(S2CCameraReset packet, final FriendlyByteBuf buf) {}

    public static S2CCameraReset decode(final FriendlyByteBuf buf) {
        return new S2CCameraReset();
    }
}
