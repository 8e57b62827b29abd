/*
 * Carries one plot's shop settings to the client: the plot UUID, its display name, the current
 * message and the open flag. The constructor turns null strings into "". encode writes the four
 * fields in declaration order, and decode reads them back in that order as constructor arguments,
 * which Java evaluates left to right.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class S2COpenShopSettings {

    private final UUID plotId;
    private final String plotDisplayName;
    private final String currentMessage;
    private final boolean currentOpen;

    public S2COpenShopSettings(UUID plotId,
                               String plotDisplayName,
                               String currentMessage,
                               boolean currentOpen) {
        this.plotId = plotId;
        this.plotDisplayName = plotDisplayName == null ? "" : plotDisplayName;
        this.currentMessage = currentMessage == null ? "" : currentMessage;
        this.currentOpen = currentOpen;
    }

    public UUID getPlotId() { return plotId; }
    public String getPlotDisplayName() { return plotDisplayName; }
    public String getCurrentMessage() { return currentMessage; }
    public boolean isCurrentOpen() { return currentOpen; }

    public static void encode(S2COpenShopSettings packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.plotId);
        buffer.m_130070_(packet.plotDisplayName);
        buffer.m_130070_(packet.currentMessage);
        // The boolean comes last on both sides. Moving it in one method but not the other would
        // shift every later read.
        buffer.writeBoolean(packet.currentOpen);
    }

    public static S2COpenShopSettings decode(FriendlyByteBuf buffer) {
        return new S2COpenShopSettings(
                buffer.m_130259_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.readBoolean()
        );
    }
}
