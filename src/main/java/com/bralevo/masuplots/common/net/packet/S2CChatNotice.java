/*
 * Carries one chat Component from server to client; encode writes it and decode reads it back into
 * a new packet.
 */
package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public final class S2CChatNotice {

    private final Component message;

    public S2CChatNotice(Component message) {
        // The message is stored as given, with no null fallback.
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public static void encode(S2CChatNotice packet, final FriendlyByteBuf buf) {
        buf.m_130083_(packet.message);
    }

    public static S2CChatNotice decode(final FriendlyByteBuf buf) {
        return new S2CChatNotice(buf.m_130238_());
    }
}
