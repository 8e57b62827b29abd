/*
 * Sends a plot UUID and a day count to the server; decode reads them back in the order encode
 * writes them.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class C2SUseVacationToken {

    private final UUID plotId;
    private final int days;

    public C2SUseVacationToken(UUID plotId, int days) {
        this.plotId = plotId;
        // No range check is made here; any int, including zero or a negative value, is sent as
        // given.
        this.days = days;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public int getDays() {
        return days;
    }

    public static void encode(C2SUseVacationToken packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.plotId);
        buffer.m_130130_(packet.days);
    }

    public static C2SUseVacationToken decode(FriendlyByteBuf buffer) {
        return new C2SUseVacationToken(buffer.m_130259_(), buffer.m_130242_());
    }
}
