/*
 * Sends a plot UUID with a greeting title and subtitle; decode reads the three values in the order
 * encode writes them.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-to-server request to update a plot's greeting title and subtitle.
 */
public final class C2SSetGreeting {

    private static final int MAX_WIRE_TITLE_LENGTH = 32;
    private static final int MAX_WIRE_SUBTITLE_LENGTH = 68;
    /**
     * The write limits are the char caps times this factor: 32 × 4 = 128 for the title and 68 × 4
     * = 272 for the subtitle, while decode passes the bare caps 32 and 68.
     */
    private static final int UTF8_MAX_BYTES_PER_CHAR = 4;

    private final UUID plotId;
    private final String title;
    private final String subtitle;

    public C2SSetGreeting(UUID plotId, String title, String subtitle) {
        this.plotId   = plotId;
        // Nulls become empty strings, so encode always has text to write.
        this.title    = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public UUID   getPlotId()   { return plotId; }
    public String getTitle()    { return title; }
    public String getSubtitle() { return subtitle; }

    public static void encode(C2SSetGreeting packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
        buf.m_130072_(packet.title, MAX_WIRE_TITLE_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
        buf.m_130072_(packet.subtitle, MAX_WIRE_SUBTITLE_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
    }

    public static C2SSetGreeting decode(final FriendlyByteBuf buf) {
        return new C2SSetGreeting(
            buf.m_130259_(),
            buf.m_130136_(MAX_WIRE_TITLE_LENGTH),
            buf.m_130136_(MAX_WIRE_SUBTITLE_LENGTH));
    }
}
