package com.bralevo.masuplots.common.net.packet;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server-&gt;client: incremental plot-list update, so a connected client applies a
 * single change without the full snapshot.
 */
public final class S2CPlotDelta {

    /** Discriminates add/update/remove so the client knows how to merge into its replica. */
    public enum DeltaKind {
        /**
         * The ordinal is the wire value, so both sides must share this exact order. Reordering or
         * inserting constants changes what each number means.
         */
        ADDED, REMOVED, UPDATED;

        public static DeltaKind read(FriendlyByteBuf buf) {
            // An index outside the constants throws ArrayIndexOutOfBoundsException and fails the
            // whole packet.
            return DeltaKind.values()[buf.m_130242_()];
        }

        public void write(FriendlyByteBuf buf) {
            buf.m_130130_(this.ordinal());
        }
    }

    private final DeltaKind kind;
    private final UUID plotId;
    /** Nullable — a presence flag precedes it on the wire. */
    private final S2CPlotSync.PlotSummary summaryOrNull;

    public S2CPlotDelta(DeltaKind kind, UUID plotId, S2CPlotSync.PlotSummary summaryOrNull) {
        this.kind = kind;
        this.plotId = plotId;
        this.summaryOrNull = summaryOrNull;
    }

    public DeltaKind getKind() { return kind; }
    public UUID getPlotId() { return plotId; }
    public S2CPlotSync.PlotSummary getSummaryOrNull() { return summaryOrNull; }

    public static void encode(S2CPlotDelta pkt, FriendlyByteBuf buf) {
        pkt.kind.write(buf);
        buf.m_130077_(pkt.plotId);
        // The summary may be absent for any kind. The flag tells decode whether one follows.
        boolean hasSummary = pkt.summaryOrNull != null;
        buf.writeBoolean(hasSummary);
        if (hasSummary) {
            pkt.summaryOrNull.encode(buf);
        }
    }

    public static S2CPlotDelta decode(FriendlyByteBuf buf) {
        DeltaKind kind = DeltaKind.read(buf);
        UUID plotId = buf.m_130259_();
        S2CPlotSync.PlotSummary summary = null;
        if (buf.readBoolean()) {
            summary = S2CPlotSync.PlotSummary.decode(buf);
        }
        return new S2CPlotDelta(kind, plotId, summary);
    }
}
