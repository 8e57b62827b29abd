package com.bralevo.masuplots.server.wand;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.SnapshotStore;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.plot.PlotPieceLimits;
import com.bralevo.masuplots.common.plot.PlotShape;
import com.bralevo.masuplots.common.plot.Polygon2D;
import com.bralevo.masuplots.common.spatial.PlotIndex;
import com.bralevo.masuplots.server.item.PlotWandItem;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.registry.ModItems;
import com.bralevo.masuplots.server.upkeep.UpkeepStateMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Commits a plot from the contents of a plot wand. The wand holds one or more
 * closed polygonal pieces; this service reads all of them, validates the
 * combined shape (existing display-name + overlap guards, piece limits), and
 * registers a single Plot built from those pieces.
 */
public final class WandCommitService {


    /**
     * Create a plot from the pieces on the wand in the player's hand.
     *
     * @param admin        the player invoking the command
     * @param displayName  the new plot's name, or null/empty for a generated one
     * @param priceBronze  initial price (negative values are clamped to 0)
     * @param upkeepBronze explicit upkeep amount, or negative to mean "use the price-derived default"
     */
    public boolean commitNewPlot(ServerPlayer admin, String displayName,
                                 long priceBronze, long upkeepBronze) {
        // Every refusal below returns before anything is written, so the wand keeps its contents
        // and the admin can retry.
        ServerLevel hubLevel = requireHubLevelAtAdmin(admin, "commit a plot");
        if (hubLevel == null) return false;

        ItemStack wandStack = findWandInHand(admin);
        if (wandStack == null) {
            ChatNotice.send(admin, "Hold the plot wand in hand.", ChatFormatting.RED);
            return false;
        }
        // Finalized pieces carry their own heights; an open piece is taken as
        // a ground piece.
        List<PlotPiece> pieces = readWandPieces(admin, wandStack, PlotWandItem.GROUND_PIECE_HEIGHT);
        // A null list means a refusal that has already been sent to the admin.
        if (pieces == null) return false; // readWandPieces already messaged
        PlotShape shape = new PlotShape(pieces);

        // Limits are checked before the name, the index and the snapshot, so an over-limit shape
        // costs nothing.
        if (!passesLimits(admin, shape)) return false;
        // This only informs the admin and never blocks the commit.
        noteSurfaceFarFromAdmin(admin, shape);

        UUID plotId = UUID.randomUUID();
        // A generated name is "Plot " plus the first 6 hex characters of the id. It still goes
        // through the duplicate-name check, so a clash refuses the commit.
        String resolvedDisplayName = (displayName == null || displayName.isEmpty())
                ? "Plot " + plotId.toString().substring(0, 6)
                : displayName;

        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        if (savedData.findPlotByDisplayName(resolvedDisplayName) != null) {
            ChatNotice.send(admin,
                    "A plot named \"" + resolvedDisplayName + "\" already exists. "
                            + "Pick a different name.",
                    ChatFormatting.RED);
            return false;
        }

        Plot plot = new Plot(plotId, resolvedDisplayName, shape);
        // The upkeep default is derived from the clamped price, so a price of -50 gives the
        // default for 0.
        plot.setPriceBronze(Math.max(0L, priceBronze));
        // Only a negative value asks for the default. An explicit 0 is kept as zero upkeep.
        long resolvedUpkeep = (upkeepBronze < 0L)
                ? UpkeepStateMachine.defaultUpkeepFromPrice(plot.getPriceBronze())
                : upkeepBronze;
        plot.setUpkeepBronze(resolvedUpkeep);

        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        // With no index, the overlap check is skipped entirely. It runs before the snapshot so a
        // refused commit captures nothing.
        if (index != null && refuseConflict(admin, index.findConflictingPlot(plot))) return false;

        // Capture the factory snapshot before the plot is registered. A failed
        // capture (no snapshot id) or one with zero blocks is reported to the
        // admin; the plot is still saved.
        SnapshotStore snapshotStore = MasuPlots.getInstance().getSnapshotStore();
        if (snapshotStore != null) {
            SnapshotStore.CaptureResult capture = snapshotStore.captureFactorySnapshot(hubLevel, plot);
            if (capture.snapshotId() == null) {
                ChatNotice.send(admin,
                        "Warning: factory snapshot capture failed (disk error); plot saved without snapshot.",
                        ChatFormatting.YELLOW);
            } else if (capture.blocksCaptured() == 0) {
                ChatNotice.send(admin,
                        "Warning: snapshot captured 0 blocks. /plot admin reset will clear the plot to air. "
                                + "If you expected to capture terrain, the pieces' Y ranges (see "
                                + "/plot admin floor list) may not reach the surface. Click the vertices on "
                                + "the ground blocks.",
                        ChatFormatting.YELLOW);
            }
            // The id is stored even when null, so a failed capture leaves the plot with no
            // snapshot id.
            plot.setFactorySnapshotId(capture.snapshotId());
        }

        // Plot data, the index and the wand are updated only after every check has passed. The
        // wand is cleared last so its pieces survive any earlier refusal.
        savedData.addPlot(plot);
        if (index != null) index.insert(plot);
        PlotWandItem.resetWand(wandStack);

        // A failure here is only logged. The plot is already in saved data and the index, so the
        // commit still reports success.
        try { hubLevel.m_8895_().m_78151_(); }
        catch (Exception persistenceFailure) {
            MasuPlots.LOGGER.error("WandCommitService: forced save failed after commit of {}; "
                            + "data will persist at next autosave instead.",
                    plot.getPlotId(), persistenceFailure);
        }

        // Chat shows the first 8 characters of the id.
        ChatNotice.send(admin,
                "Plot " + plot.getDisplayName()
                        + " committed (id=" + plotId.toString().substring(0, 8)
                        + ", " + describePieceCount(shape) + ").",
                ChatFormatting.GREEN);
        // Clients hear of the plot only once it is saved and indexed.
        PlotSyncBroadcaster.broadcastPlotAdded(plot);
        return true;
    }

    /**
     * Read everything the wand holds - finalized pieces plus the open one - as
     * PlotPiece contributions. {@code openPieceFloorHeight} applies to the open
     * piece only; 0 makes it a ground piece. A non-empty open piece with FEWER
     * THAN THREE vertices is refused rather than silently dropped, so an admin
     * who clicked a corner and committed hears that it was not saved.
     *
     * @param openPieceFloorHeight the open piece's kind as given by the command
     * @return the pieces, or null when one of the refusals (already
     *         messaged to {@code admin}) applies
     */
    @Nullable
    public List<PlotPiece> readWandPieces(ServerPlayer admin, ItemStack wandStack,
                                          int openPieceFloorHeight) {
        List<int[]> rawPieces  = PlotWandItem.readPieces(wandStack);
        List<int[]> rawPieceYs = PlotWandItem.readPieceYs(wandStack);
        List<Integer> pieceHeights = new ArrayList<>();
        for (int height : PlotWandItem.readPieceHeights(wandStack)) pieceHeights.add(height);

        int[] currentPiece      = PlotWandItem.readCurrentPiece(wandStack);
        int[] currentPieceYs    = PlotWandItem.readCurrentVertexYs(wandStack);
        // Each vertex is an x,z pair, so 8 ints make 4 vertices.
        int   currentVertexCount = currentPiece.length / 2;
        if (currentVertexCount >= 3) {
            rawPieces.add(currentPiece);
            rawPieceYs.add(currentPieceYs);
            pieceHeights.add(openPieceFloorHeight);
        } else if (currentVertexCount > 0 && !rawPieces.isEmpty()) {
            ChatNotice.send(admin,
                    "The current piece has only " + currentVertexCount + " vertex"
                            + (currentVertexCount == 1 ? "" : "es")
                            + ". Click at least 3 or undo them (shift-right-click) first; "
                            + "nothing was saved.",
                    ChatFormatting.RED);
            return null;
        } else if (openPieceFloorHeight != PlotWandItem.GROUND_PIECE_HEIGHT && !rawPieces.isEmpty()) {
            ChatNotice.send(admin,
                    "A height applies to the open piece, and the wand has none. Its finalized pieces "
                            + "keep the kind they were finalized as: leave the height out, or click the "
                            + "floor again and give the height then.",
                    ChatFormatting.RED);
            return null;
        }

        // This runs after the open piece is appended, so the open piece's Ys are checked too.
        if (!vertexHeightsMatch(rawPieces, rawPieceYs, pieceHeights)) {
            ChatNotice.send(admin,
                    "This wand's vertex heights are out of step with its vertices. Run /plot admin newshape and click the plot again.",
                    ChatFormatting.RED);
            return null;
        }

        if (rawPieces.isEmpty()) {
            String detail = currentVertexCount == 0
                    ? "the wand is empty. Right-click ground to add vertices, then /plot admin finalize_piece"
                    : "the current piece only has " + currentVertexCount + " vertex"
                            + (currentVertexCount == 1 ? "" : "es") + "; need at least 3";
            ChatNotice.send(admin, "No piece to use: " + detail + ".", ChatFormatting.RED);
            return null;
        }
        int digDepth = MasuPlotsConfig.DIG_DEPTH.get();
        int buildHeight = MasuPlotsConfig.BUILD_HEIGHT.get();
        List<PlotPiece> pieces = new ArrayList<>();
        for (int pieceIndex = 0; pieceIndex < rawPieces.size(); pieceIndex++) {
            Polygon2D polygon;
            // The first invalid piece aborts the whole read, and no pieces are returned. Pieces
            // are numbered from 1 in the message.
            try { polygon = new Polygon2D(expandVerticesToIncludeCornerBlocks(rawPieces.get(pieceIndex))); }
            catch (IllegalArgumentException invalidPolygon) {
                ChatNotice.send(admin,
                        "Piece " + (pieceIndex + 1) + " is not a valid polygon: "
                                + invalidPolygon.getMessage(),
                        ChatFormatting.RED);
                return null;
            }
            int clickedBlockY = PlotPiece.medianClickedY(rawPieceYs.get(pieceIndex));
            int floorHeight   = pieceHeights.get(pieceIndex);
            // Height 0 gives a ground piece spanning dig depth and build height around the clicked
            // Y. Any other height gives a floor of that height.
            pieces.add(floorHeight == PlotWandItem.GROUND_PIECE_HEIGHT
                    ? PlotPiece.ground(polygon, clickedBlockY, digDepth, buildHeight)
                    : PlotPiece.floor(polygon, clickedBlockY, floorHeight));
        }
        return pieces;
    }

    /**
     * Refuse shapes past the configured {@code MAX_PIECES_PER_PLOT} or
     * {@code MAX_PIECE_HEIGHT}. The rules live in {@link PlotPieceLimits}.
     */
    public boolean passesLimits(ServerPlayer admin, PlotShape shape) {
        String refusal = PlotPieceLimits.refusal(shape,
                MasuPlotsConfig.MAX_PIECES_PER_PLOT.get(),
                MasuPlotsConfig.MAX_PIECE_HEIGHT.get());
        // A null refusal means the shape is within both limits.
        if (refusal == null) return true;
        ChatNotice.send(admin, "Refused: " + refusal + ".", ChatFormatting.RED);
        return false;
    }

    /**
     * Refuse a commit whose shape conflicts with an existing plot.
     *
     * @return true if a refusal was sent to the admin
     */
    public boolean refuseConflict(ServerPlayer admin, @Nullable Plot conflicting) {
        if (conflicting == null) return false;
        // The centroid is rounded to whole blocks for chat.
        double[] conflictCentroid = conflicting.getShape().computeCentroid();
        ChatNotice.send(admin,
                "Overlaps plot '" + conflicting.getDisplayName()
                        + "' (centre " + (int) Math.round(conflictCentroid[0])
                        + ", " + (int) Math.round(conflictCentroid[1])
                        + "). Ground pieces may only stack with a Y-disjoint range "
                        + "(cellar/upper level); a floor may hang over hub ground or "
                        + "its own plot, never over or under another plot.",
                ChatFormatting.RED);
        return true;
    }

    /** One-liner pretty-printing of the shape's piece breakdown, for chat. */
    public static String describePieceCount(PlotShape shape) {
        // Every piece that is not a floor counts as ground. For example, 3 pieces with 1 floor
        // read "2 ground pieces, 1 floor", and the floor part is omitted when there are none.
        int floors = shape.floorCount();
        int groundPieces = shape.pieceCount() - floors;
        return groundPieces + " ground piece" + (groundPieces == 1 ? "" : "s")
                + (floors > 0 ? ", " + floors + " floor" + (floors == 1 ? "" : "s") : "");
    }

    private static void noteSurfaceFarFromAdmin(ServerPlayer admin, PlotShape shape) {
        // The surface is anchored to the clicked blocks, not wherever the admin
        // stood - say so when the two differ by more than the dig depth (at
        // least 8 blocks).
        int groundSurfaceY = shape.groundSurfaceY();
        int adminY = admin.m_142538_().m_123342_();
        // With a dig depth of 5 the threshold is 8. A surface at Y=64 with the admin at Y=75
        // differs by 11, so the note is sent.
        if (Math.abs(adminY - groundSurfaceY)
                > Math.max(MasuPlotsConfig.DIG_DEPTH.get(), 8)) {
            ChatNotice.send(admin,
                    "Note: the ground surface is Y=" + groundSurfaceY
                            + " from the clicked blocks (you committed from Y=" + adminY
                            + "). Each piece's range is anchored to the blocks you clicked, "
                            + "not where you stand.",
                    ChatFormatting.GRAY);
        }
    }

    @Nullable
    private static ServerLevel requireHubLevelAtAdmin(ServerPlayer admin, String action) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) {
            ChatNotice.send(admin, "Hub world not configured.", ChatFormatting.RED);
            return null;
        }
        // The action is refused unless the admin's level matches the hub level by this comparison.
        // The action text is spliced into the message.
        if (!hubLevel.m_46472_().equals(admin.m_183503_().m_46472_())) {
            ChatNotice.send(admin,
                    "You must be standing in the hub dimension to " + action + ".",
                    ChatFormatting.RED);
            return null;
        }
        return hubLevel;
    }

    /**
     * True when the three parallel per-piece lists have the same size and
     * every piece has exactly one clicked Y per vertex.
     */
    private static boolean vertexHeightsMatch(List<int[]> rawPieces, List<int[]> rawPieceYs,
                                               List<Integer> pieceHeights) {
        if (rawPieces.size() != rawPieceYs.size() || rawPieces.size() != pieceHeights.size()) {
            return false;
        }
        for (int pieceIndex = 0; pieceIndex < rawPieces.size(); pieceIndex++) {
            // A piece of 4 vertices has 8 coordinates and needs exactly 4 clicked Ys.
            if (rawPieces.get(pieceIndex).length / 2 != rawPieceYs.get(pieceIndex).length) return false;
        }
        return true;
    }

    /**
     * Shift the clicked vertices outward so the polygon covers the clicked
     * corner blocks. A block at coordinate c spans c..c+1, so an axis-parallel
     * edge whose outward side faces +X or +Z moves out by one block; edges
     * facing -X or -Z already enclose their blocks and stay put.
     */
    private static int[] expandVerticesToIncludeCornerBlocks(int[] coords) {
        int vertexCount = coords.length / 2;
        // Fewer than 3 vertices cannot form an area, so they are returned unchanged.
        if (vertexCount < 3) return coords;

        // Shoelace sign: positive twice-area means counter-clockwise winding
        long signedArea2 = 0;
        for (int i = 0; i < vertexCount; i++) {
            int j = (i + 1) % vertexCount;
            signedArea2 += (long) coords[i * 2] * coords[j * 2 + 1]
                         - (long) coords[j * 2] * coords[i * 2 + 1];
        }
        // The sign picks which perpendicular of each edge points outward.
        boolean polygonIsCcw = signedArea2 > 0;

        // Per edge: 1 when that axis-parallel edge faces outward towards +X / +Z
        int[] edgeShiftX = new int[vertexCount];
        int[] edgeShiftZ = new int[vertexCount];

        for (int v = 0; v < vertexCount; v++) {
            int nextV = (v + 1) % vertexCount;
            int edgeDx = coords[nextV * 2] - coords[v * 2];
            int edgeDz = coords[nextV * 2 + 1] - coords[v * 2 + 1];
            // A repeated consecutive vertex gives a zero-length edge, which has no direction and
            // gets no shift.
            if (edgeDx == 0 && edgeDz == 0) continue;

            // Outward normal for this winding
            int outwardDx, outwardDz;
            if (polygonIsCcw) {
                outwardDx = edgeDz;
                outwardDz = -edgeDx;
            } else {
                outwardDx = -edgeDz;
                outwardDz = edgeDx;
            }

            // Only axis-parallel edges are shifted. Diagonal edges keep their vertices.
            if (edgeDx == 0 && outwardDx > 0) edgeShiftX[v] = 1;
            if (edgeDz == 0 && outwardDz > 0) edgeShiftZ[v] = 1;
        }

        int[] expandedPolygon = new int[coords.length];
        for (int v = 0; v < vertexCount; v++) {
            int prevV = (v + vertexCount - 1) % vertexCount;
            int currentV = v;
            int nextV = (v + 1) % vertexCount;
            int enterDx = coords[currentV * 2] - coords[prevV * 2];
            int enterDz = coords[currentV * 2 + 1] - coords[prevV * 2 + 1];
            int leaveDx = coords[nextV * 2] - coords[currentV * 2];
            int leaveDz = coords[nextV * 2 + 1] - coords[currentV * 2 + 1];

            // A vertex takes the shift of each incident edge running along the other axis
            int vertexX = coords[currentV * 2];
            // Entering and leaving edges are tested separately, so a corner between an outward +X
            // edge and an outward +Z edge moves on both axes. For example, corners
            // (0,0),(2,0),(2,2),(0,2) become (0,0),(3,0),(3,3),(0,3). That covers blocks 0 to 2 on
            // each axis, all three clicked columns.
            if (enterDx == 0 && enterDz != 0) vertexX += edgeShiftX[prevV];
            if (leaveDx == 0 && leaveDz != 0) vertexX = Math.max(vertexX, coords[currentV * 2] + edgeShiftX[currentV]);

            int vertexZ = coords[currentV * 2 + 1];
            if (enterDz == 0 && enterDx != 0) vertexZ += edgeShiftZ[prevV];
            if (leaveDz == 0 && leaveDx != 0) vertexZ = Math.max(vertexZ, coords[currentV * 2 + 1] + edgeShiftZ[currentV]);

            expandedPolygon[currentV * 2] = vertexX;
            expandedPolygon[currentV * 2 + 1] = vertexZ;
        }
        return expandedPolygon;
    }

    @Nullable
    public ItemStack findWandInHand(ServerPlayer admin) {
        ItemStack mainHand = admin.m_21120_(InteractionHand.MAIN_HAND);
        // The main hand wins when both hands hold a wand.
        if (mainHand.m_150930_(ModItems.PLOT_WAND.get())) return mainHand;
        ItemStack offHand = admin.m_21120_(InteractionHand.OFF_HAND);
        if (offHand.m_150930_(ModItems.PLOT_WAND.get())) return offHand;
        return null;
    }

    /**
     * Reset the wand stack in the player's hand. Exposed so the admin command
     * layer doesn't have to reach for PlotWandItem directly.
     */
    public boolean resetWandStateInHand(ServerPlayer admin) {
        ItemStack wand = findWandInHand(admin);
        if (wand == null) {
            ChatNotice.send(admin, "Hold the plot wand in hand.", ChatFormatting.RED);
            return false;
        }
        PlotWandItem.resetWand(wand);
        ChatNotice.send(admin, "Wand state cleared.", ChatFormatting.GRAY);
        return true;
    }

    /**
     * Finalize the piece the wand is currently building. Admin-layer entry
     * point - exposed so the command doesn't have to import PlotWandItem
     * directly.
     */
    public boolean finalizeWandPieceInHand(ServerPlayer admin, int floorHeight) {
        ItemStack wand = findWandInHand(admin);
        if (wand == null) {
            ChatNotice.send(admin, "Hold the plot wand in hand.", ChatFormatting.RED);
            return false;
        }
        // Refuse over-cap floor heights before finalizing. Logic lives in PlotPieceLimits.
        String refusal = floorHeight == PlotWandItem.GROUND_PIECE_HEIGHT
                ? null
                : PlotPieceLimits.floorHeightRefusal(floorHeight,
                        MasuPlotsConfig.MAX_PIECE_HEIGHT.get());
        if (refusal != null) {
            ChatNotice.send(admin, "Refused: " + refusal + ".", ChatFormatting.RED);
            return false;
        }
        return PlotWandItem.finalizeCurrentPiece(wand, admin, floorHeight);
    }

}
