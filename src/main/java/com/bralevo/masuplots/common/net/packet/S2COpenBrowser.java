/*
 * Tells the client to open the browser, optionally focused on one plot; a presence boolean comes
 * first and the UUID follows only when present.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class S2COpenBrowser {

    private final Optional<UUID> focusPlotId;

    public S2COpenBrowser(Optional<UUID> focusPlotId) {
        // A null Optional becomes empty, so encode writes just a false flag.
        this.focusPlotId = focusPlotId == null ? Optional.empty() : focusPlotId;
    }

    public Optional<UUID> getFocusPlotId() {
        return focusPlotId;
    }

    public static void encode(S2COpenBrowser packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.focusPlotId.isPresent());
        packet.focusPlotId.ifPresent(buf::m_130077_);
    }

    public static S2COpenBrowser decode(FriendlyByteBuf buf) {
        boolean hasFocus = buf.readBoolean();
        // The UUID is read only when the flag is true, mirroring encode.
        Optional<UUID> focus = hasFocus ? Optional.of(buf.m_130259_()) : Optional.empty();
        return new S2COpenBrowser(focus);
    }
}
