package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request to set or clear one flag bit on a plot.
 * If {@link #enabled} is {@code false} the bit is cleared; otherwise
 * it's set.
 */
public final class C2SSetFlag {

    private final UUID plotId;
    /**
     * A bit position taken as the caller gives it. No bounds are applied in this class.
     */
    private final int flagBit;
    private final boolean enabled;

    public C2SSetFlag(UUID plotId, int flagBit, boolean enabled) {
        this.plotId  = plotId;
        this.flagBit = flagBit;
        this.enabled = enabled;
    }

    public UUID getPlotId()  { return plotId; }
    public int  getFlagBit() { return flagBit; }
    public boolean isEnabled() { return enabled; }

    /**
     * Order is plot id, bit, then the boolean. Decode must read them in the same order.
     */
    public static void encode(C2SSetFlag packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
        buf.m_130130_(packet.flagBit);
        buf.writeBoolean(packet.enabled);
    }

    public static C2SSetFlag decode(final FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three reads happen in wire order.
        return new C2SSetFlag(buf.m_130259_(), buf.m_130242_(), buf.readBoolean());
    }
}
