/*
 * Sends a shop action and target plot UUID to the server, action first, and decode reads them back
 * in that order.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Generic shop action targeting one plot.
 */
public final class C2SShopAction {

    /**
     * Decode passes this class to the reader, so client and server must share the same constant
     * list.
     */
    public enum Action {
        TELEPORT,
        FAVORITE_TOGGLE,
        REPORT
    }

    private final Action action;
    private final UUID plotId;

    public C2SShopAction(Action action, UUID plotId) {
        // A null action falls back to TELEPORT and a null id to a UUID of two zero longs.
        this.action = action == null ? Action.TELEPORT : action;
        this.plotId = plotId == null ? new UUID(0, 0) : plotId;
    }

    public Action getAction() {
        return action;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public static void encode(C2SShopAction packet, final FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
        buf.m_130077_(packet.plotId);
    }

    public static C2SShopAction decode(final FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        UUID plotId = buf.m_130259_();
        return new C2SShopAction(action, plotId);
    }
}
