package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Generic per-row button action sent from the My Plots screen.
 * {@link #action} is written as an enum ordinal of {@link Action}, so the
 * constant order is part of the wire format. {@link #plotId} identifies
 * the target plot. {@link #longArg} is a free argument field.
 */
public final class C2SPlotAction {

    /** Action namespace; order matters for the wire format. */
    public enum Action {
        PAY_UPKEEP,
        SET_HOME,
        TELEPORT_HOME,
        RECLAIM,
        CLAIM_VAULT,
        ACCEPT_OFFER,
        DECLINE_OFFER,
        TOGGLE_SHOP_OPEN,
        TOGGLE_AUTO_PAY,
        /**
         * Append new actions after this one. Inserting or reordering constants shifts the ordinals
         * that each side sends and reads.
         */
        CANCEL_OFFER
    }

    private final Action action;
    private final UUID plotId;
    private final long longArg;

    public C2SPlotAction(Action action, UUID plotId, long longArg) {
        this.action = action;
        // A null plot id is replaced by the all-zero UUID. The action and longArg are kept as
        // given.
        this.plotId = plotId == null ? new UUID(0, 0) : plotId;
        this.longArg = longArg;
    }

    public Action getAction() {
        return action;
    }

    public UUID getPlotId() {
        return plotId;
    }

    public long getLongArg() {
        return longArg;
    }

    /**
     * Field order is action, plot id, then an 8-byte long. Decode reads them in exactly this
     * order.
     */
    public static void encode(C2SPlotAction packet, final FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
        buf.m_130077_(packet.plotId);
        buf.writeLong(packet.longArg);
    }

    public static C2SPlotAction decode(final FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        UUID plotId = buf.m_130259_();
        long longArg = buf.readLong();
        return new C2SPlotAction(action, plotId, longArg);
    }
}
