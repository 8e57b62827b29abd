/*
 * Sends the full plot list from server to client: an optional hub dimension behind a presence
 * flag, a count, then one PlotSummary per plot. Each summary writes its scalar fields and
 * bounding-box ints, then its shape as a counted list of pieces. encodePiece writes each piece and
 * decodePiece reads it back, so the client rebuilds the same polygons and bands. Decoding is
 * all-or-nothing: a bad vertex count or a summary with zero pieces throws, which aborts the whole
 * snapshot. encode and decode must keep their field order in step.
 */
package com.bralevo.masuplots.common.net.packet;

import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.plot.PlotShape;
import com.bralevo.masuplots.common.plot.Polygon2D;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-&gt;client: full plot-list snapshot. Each plot's shape travels as a list of
 * {@link PlotPiece}s - a polygon in plain {@code int} pairs plus its vertical band - so
 * the client rebuilds the exact pieces.
 */
public final class S2CPlotSync {

    /**
     * A structural upper bound on a decoded piece's vertex count, enforced before any
     * allocation sized from the wire so a crafted count cannot force a huge array.
     */
    private static final int MAX_VERTICES_PER_PIECE = 4096;

    private final ResourceLocation hubDimension;
    private final List<S2CPlotSync.PlotSummary> plots;

    public S2CPlotSync(ResourceLocation hubDimension, List<S2CPlotSync.PlotSummary> plots) {
        this.hubDimension = hubDimension;
        // encode calls size() on this list, so it must be non-null by the time the packet is sent.
        this.plots = plots;
    }

    public ResourceLocation getHubDimension() { return hubDimension; }
    public List<S2CPlotSync.PlotSummary> getPlots() { return plots; }

    // ---- Codec ----

    public static void encode(S2CPlotSync pkt, FriendlyByteBuf buf) {
        // This is the presence flag for the nullable hub; decode reads the flag first and only
        // then the location.
        buf.writeBoolean(pkt.hubDimension != null);
        if (pkt.hubDimension != null) {
            buf.m_130085_(pkt.hubDimension);
        }
        buf.m_130130_(pkt.plots.size());
        for (S2CPlotSync.PlotSummary s : pkt.plots) {
            s.encode(buf);
        }
    }

    public static S2CPlotSync decode(FriendlyByteBuf buf) {
        ResourceLocation hub = buf.readBoolean() ? buf.m_130281_() : null;
        // This count sizes the list directly, and each entry then reads its own fields and pieces.
        int count = buf.m_130242_();
        List<S2CPlotSync.PlotSummary> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(S2CPlotSync.PlotSummary.decode(buf));
        }
        return new S2CPlotSync(hub, list);
    }

    /** Encodes one piece tile: vertex count, interleaved x/z ints, then the band. */
    static void encodePiece(PlotPiece piece, FriendlyByteBuf buf) {
        Polygon2D polygon = piece.polygon();
        int vertexCount = polygon.getVertexCount();
        // The count goes first because decodePiece needs it to size its coordinate array; a count
        // below 3 or above MAX_VERTICES_PER_PIECE makes the receiving side throw.
        buf.m_130130_(vertexCount);
        for (int i = 0; i < vertexCount; i++) {
            buf.writeInt(polygon.getVertexX(i));
            buf.writeInt(polygon.getVertexZ(i));
        }
        // The vertical band follows the vertices in the order yMin, yMax, surfaceY, then the floor
        // flag.
        buf.writeInt(piece.yMin());
        buf.writeInt(piece.yMax());
        buf.writeInt(piece.surfaceY());
        buf.writeBoolean(piece.floor());
    }

    /** Decodes one piece tile back to its exact immutable parts.
     *  Validates vertexCount (3..cap) before allocating to bound a crafted packet. */
    static PlotPiece decodePiece(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        if (n < 3 || n > MAX_VERTICES_PER_PIECE) {
            throw new IllegalArgumentException("Plot piece with " + n + " vertices");
        }
        // With n capped at 4096, the array holds at most 8192 ints. For a quad (n = 4) it has 8
        // slots, with x at indices 0, 2, 4, 6 and z at 1, 3, 5, 7, matching the interleaved order
        // encodePiece writes.
        int[] xz = new int[n * 2];
        for (int i = 0; i < n; i++) {
            xz[i * 2] = buf.readInt();
            xz[i * 2 + 1] = buf.readInt();
        }
        int yMin = buf.readInt();
        int yMax = buf.readInt();
        int surfaceY = buf.readInt();
        boolean floor = buf.readBoolean();
        return new PlotPiece(new Polygon2D(xz), yMin, yMax, surfaceY, floor);
    }

    // ---- Nested summary ----

    public static final class PlotSummary {
        public final UUID plotId;
        public final String displayName;
        public final String state;
        public final long priceBronze;
        public final long upkeepBronze;
        public final UUID ownerOrZero;
        /** The plot's marker position, sent explicitly. */
        public final BlockPos centroid;
        /**
         * The six bounding-box ints are sent as given, separately from the pieces.
         */
        public final int aabbMinX;
        public final int aabbMinY;
        public final int aabbMinZ;
        public final int aabbMaxX;
        public final int aabbMaxY;
        public final int aabbMaxZ;
        /** The shape as exact pieces (polygons + bands). */
        public final List<PlotPiece> pieces;

        public PlotSummary(UUID plotId, String displayName, String state,
                           long priceBronze, long upkeepBronze, UUID ownerOrZero,
                           BlockPos centroid,
                           int aabbMinX, int aabbMinY, int aabbMinZ,
                           int aabbMaxX, int aabbMaxY, int aabbMaxZ,
                           List<PlotPiece> pieces) {
            this.plotId = plotId;
            this.displayName = displayName;
            this.state = state;
            this.priceBronze = priceBronze;
            this.upkeepBronze = upkeepBronze;
            this.ownerOrZero = ownerOrZero;
            this.centroid = centroid;
            this.aabbMinX = aabbMinX;
            this.aabbMinY = aabbMinY;
            this.aabbMinZ = aabbMinZ;
            this.aabbMaxX = aabbMaxX;
            this.aabbMaxY = aabbMaxY;
            this.aabbMaxZ = aabbMaxZ;
            // A summary without a shape is refused.
            if (pieces == null || pieces.isEmpty()) {
                throw new IllegalArgumentException("Plot summary " + plotId + " has no pieces");
            }
            // List.copyOf makes an unmodifiable copy and throws NullPointerException on a null
            // element, so pieces is immutable and never contains null.
            this.pieces = List.copyOf(pieces);
        }

        /** The shape as a {@link PlotShape} the client renderer can query. */
        public PlotShape shape() {
            // Each call builds a new PlotShape over the same immutable piece list.
            return new PlotShape(this.pieces);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(plotId);
            // A null name or state is written as "" or "AVAILABLE", so the receiver sees those
            // values rather than null.
            buf.m_130070_(displayName == null ? "" : displayName);
            buf.m_130070_(state == null ? "AVAILABLE" : state);
            buf.writeLong(priceBronze);
            buf.writeLong(upkeepBronze);
            // A null owner goes out as the all-zero UUID, which decode turns back into null.
            buf.m_130077_(ownerOrZero == null ? new UUID(0L, 0L) : ownerOrZero);
            buf.m_130064_(centroid);
            buf.writeInt(aabbMinX);
            buf.writeInt(aabbMinY);
            buf.writeInt(aabbMinZ);
            buf.writeInt(aabbMaxX);
            buf.writeInt(aabbMaxY);
            buf.writeInt(aabbMaxZ);
            // The piece count tells decode how many decodePiece calls to make.
            buf.m_130130_(pieces.size());
            for (PlotPiece piece : pieces) {
                encodePiece(piece, buf);
            }
        }

        public static S2CPlotSync.PlotSummary decode(FriendlyByteBuf buf) {
            UUID plotId = buf.m_130259_();
            String displayName = buf.m_130277_();
            String state = buf.m_130277_();
            long priceBronze = buf.readLong();
            long upkeepBronze = buf.readLong();
            UUID ownerOrZero = buf.m_130259_();
            BlockPos centroid = buf.m_130135_();
            int aabbMinX = buf.readInt();
            int aabbMinY = buf.readInt();
            int aabbMinZ = buf.readInt();
            int aabbMaxX = buf.readInt();
            int aabbMaxY = buf.readInt();
            int aabbMaxZ = buf.readInt();
            // A count of 0 decodes without error here, but the constructor then throws, so a
            // shapeless summary fails the whole packet.
            int pieceCount = buf.m_130242_();
            List<PlotPiece> pieces = new ArrayList<>(pieceCount);
            for (int i = 0; i < pieceCount; i++) {
                pieces.add(S2CPlotSync.decodePiece(buf));
            }
            // Convention: all-zero UUID means no owner.
            UUID resolvedOwner = (ownerOrZero.getMostSignificantBits() == 0L
                    && ownerOrZero.getLeastSignificantBits() == 0L) ? null : ownerOrZero;
            return new S2CPlotSync.PlotSummary(plotId, displayName, state,
                    priceBronze, upkeepBronze, resolvedOwner, centroid,
                    aabbMinX, aabbMinY, aabbMinZ, aabbMaxX, aabbMaxY, aabbMaxZ,
                    pieces);
        }
    }
}
