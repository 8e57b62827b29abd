/*
 * Sends a trust-list change for one plot: plot UUID, ADD or REMOVE, a player name and a player
 * UUID, in that wire order. Decode's constructor arguments are evaluated left to right, so they
 * read the fields in the same order encode writes them.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Add or remove a player from a plot's trust list.
 */
public final class C2STrustChange {

    public enum Op { ADD, REMOVE }

    private final UUID plotId;
    private final Op op;
    private final String playerName;
    private final UUID playerId;

    public C2STrustChange(UUID plotId, Op op, String playerName, UUID playerId) {
        this.plotId     = plotId;
        this.op         = op;
        // A null name becomes an empty string and a null id a UUID of two zero longs, so both are
        // always written; the plot id and op get no fallback.
        this.playerName = playerName == null ? "" : playerName;
        this.playerId   = playerId == null ? new UUID(0, 0) : playerId;
    }

    public UUID   getPlotId()     { return plotId; }
    public Op     getOp()         { return op; }
    public String getPlayerName() { return playerName; }
    public UUID   getPlayerId()   { return playerId; }

    public static void encode(C2STrustChange packet, final FriendlyByteBuf buf) {
        buf.m_130077_(packet.plotId);
        buf.m_130068_(packet.op);
        buf.m_130070_(packet.playerName);
        buf.m_130077_(packet.playerId);
    }

    public static C2STrustChange decode(final FriendlyByteBuf buf) {
        return new C2STrustChange(
            buf.m_130259_(),
            buf.m_130066_(Op.class),
            buf.m_130277_(),
            buf.m_130259_());
    }
}
