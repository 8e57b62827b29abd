package com.bralevo.masuplots.server.command;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.SnapshotStore;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotShape;
import com.bralevo.masuplots.common.spatial.PlotIndex;
import com.bralevo.masuplots.common.upkeep.PrepaidRepricing;
import com.bralevo.masuplots.server.item.PlotWandItem;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.plot.PlotChunkTickets;
import com.bralevo.masuplots.server.plot.PlotVaultCapture;
import com.bralevo.masuplots.server.wand.WandCommitService;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * {@code /plot admin floor list | add | height | remove}: the admin controls
 * for a plot's pieces. A plot is made of several pieces, each with its own
 * vertical extent; a floor is one such piece.
 *
 * <p>New pieces are read from the plot wand held by the admin. Every change
 * must pass the wand limits and must not conflict with another plot.</p>
 *
 * <p><strong>A change only runs when the plot's factory snapshot reads back
 * whole</strong>, or when the plot has no snapshot at all; otherwise it is
 * refused and nothing changes.</p>
 *
 * <p>When the plot has a factory snapshot, the volume the plot gains is
 * captured into it before the shape changes, and after a shrink the snapshot
 * is pruned to the new shape. Volume the plot loses is reset to factory, with
 * drained items moved to the owner's vault. The admin gets a chat report and
 * the owner, when online, a notice.</p>
 *
 * <p><strong>The chunk-load gate.</strong> {@code height} and {@code remove}
 * are refused when the affected chunks are not loaded, unless the admin
 * passes {@code --ignore-unloaded}.</p>
 */
final class FloorSubcommands {

    /** Index of the ground piece. */
    private static final int GROUND_PIECE = 0;

    /**
     * This class holds only static command builders and handlers and is never instantiated.
     */
    private FloorSubcommands() {
    }

    /**
     * Builds the {@code floor} sub-tree.
     */
    static LiteralArgumentBuilder<CommandSourceStack> buildFloorTree() {
        return Commands.m_82127_("floor")
                .then(Commands.m_82127_("list")
                        .then(plotArgument()
                                .executes(FloorSubcommands::executeList)))
                .then(Commands.m_82127_("add")
                        .then(plotArgument()
                                .executes(context -> executeAdd(context, GROUND_PIECE, null))
                                .then(Commands.m_82129_("height", IntegerArgumentType.integer(1))
                                        .executes(context -> executeAdd(context,
                                                IntegerArgumentType.getInteger(context, "height"), null))
                                        .then(Commands.m_82129_("upkeep", LongArgumentType.longArg(0))
                                                .executes(context -> executeAdd(context,
                                                        IntegerArgumentType.getInteger(context, "height"),
                                                        LongArgumentType.getLong(context, "upkeep")))))))
                .then(Commands.m_82127_("height")
                        .then(plotArgument()
                                .then(Commands.m_82129_("piece", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("bottom", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("top", IntegerArgumentType.integer())
                                                        .executes(context -> executeHeight(context, false))
                                                        .then(ignoreUnloadedFlag()
                                                                .executes(context -> executeHeight(context, true))))))))
                .then(Commands.m_82127_("remove")
                        .then(plotArgument()
                                .then(Commands.m_82129_("piece", IntegerArgumentType.integer(1))
                                        .executes(context -> executeRemove(context, false))
                                        .then(ignoreUnloadedFlag()
                                                .executes(context -> executeRemove(context, true))))));
    }

    // ---- /plot admin floor list -------------------------------------------------------------

    /**
     * Prints a plot's pieces: which is the ground, which are floors, and each
     * one's vertical extent.
     */
    private static int executeList(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, sender);
        if (plot == null) {
            return 0;
        }

        PlotShape shape = plot.getShape();
        PlotPiece ground = shape.groundPiece();
        ChatNotice.send(sender,
                plot.getDisplayName() + ": " + WandCommitService.describePieceCount(shape) + ".",
                ChatFormatting.GOLD);
        for (int index = 0; index < shape.pieceCount(); index++) {
            PlotPiece piece = shape.getPieces().get(index);
            String label = piece.floor() ? "floor" : "ground piece";
            // The comparison is by reference, so only the instance returned by groundPiece is
            // marked, not an equal copy.
            String groundNote = piece == ground ? " (ground)" : "";
            ChatNotice.send(sender, "  #" + (index + 1) + " " + label + groundNote + ": Y "
                            + piece.yMin() + ".." + piece.yMax() + " (" + piece.height() + " high), surface Y "
                            + piece.surfaceY() + ", area "
                            + Math.round(piece.polygon().computeArea()),
                    ChatFormatting.GRAY);
        }
        return 1;
    }

    // ---- /plot admin floor add --------------------------------------------------------------

    /**
     * Adds the pieces held in the wand to the plot, capturing the new volume
     * into the factory snapshot first.
     *
     * @param height       height passed to the wand for an open piece
     * @param upkeepBronze explicit new upkeep charge, or {@code null} to leave
     *                     the upkeep unchanged
     */
    private static int executeAdd(CommandContext<CommandSourceStack> context, int height,
            @Nullable Long upkeepBronze) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, sender);
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (plot == null || hub == null) {
            return 0;
        }
        // Floors can only be added from within the hub dimension.
        if (!hub.m_46472_().equals(sender.m_183503_().m_46472_())) {
            ChatNotice.send(sender,
                    "You must be standing in the hub dimension to add a floor.", ChatFormatting.RED);
            return 0;
        }

        WandCommitService wandService = MasuPlots.getInstance().getWandCommitService();
        ItemStack wand = wandService.findWandInHand(sender);
        if (wand == null) {
            ChatNotice.send(sender, "Hold the plot wand with the new piece in hand.", ChatFormatting.RED);
            return 0;
        }

        // Null means the wand gave no usable pieces. No message is sent here.
        List<PlotPiece> addedPieces = wandService.readWandPieces(sender, wand, height);
        if (addedPieces == null) {
            return 0;
        }

        PlotShape before = plot.getShape();
        PlotShape after = before;
        // Pieces are added one at a time in wand order, each onto the shape built so far. The
        // checks below judge only the combined result.
        for (PlotPiece addedPiece : addedPieces) {
            after = after.withPieceAdded(addedPiece);
        }

        // Limits and conflicts are judged on the whole resulting shape, not on each added piece
        // alone.
        if (!acceptsShape(sender, wandService, plot, after)) {
            return 0;
        }
        // This check comes before any world or data change, so an unreadable snapshot refuses the
        // whole command with nothing touched.
        if (!snapshotReadableOrAbsent(sender, plot)) {
            return 0;
        }

        // Capture the added volume into the factory snapshot before the shape changes.
        int blocksCaptured = captureAddedVolume(sender, hub, plot, before, after);
        // -1 is the only failure value. 0 is a normal result, meaning there is no snapshot or the
        // change gains no volume, and the add goes ahead.
        if (blocksCaptured < 0) {
            return 0;
        }

        replaceShape(hub, plot, after);
        // The old charge is read before it is overwritten, because the prepaid repricing below
        // needs both the old and the new value.
        long upkeepBefore = plot.getUpkeepBronze();
        if (upkeepBronze != null) {
            // Only an explicitly given upkeep changes the charge.
            plot.setUpkeepBronze(upkeepBronze);
        }
        // The wand is cleared only after the shape is committed, so any earlier refusal leaves its
        // pieces in place for another try.
        PlotWandItem.resetWand(wand);
        persistAndBroadcast(hub, plot);

        // The note is empty when no upkeep was given, so both messages below read unchanged in
        // that case.
        String upkeepNote = upkeepBronze == null ? "" : " Upkeep is now " + upkeepBronze + " bronze.";
        ChatNotice.send(sender, "Added " + addedPieces.size()
                        + " piece" + (addedPieces.size() == 1 ? "" : "s") + " to " + plot.getDisplayName()
                        + " (" + WandCommitService.describePieceCount(after) + ")."
                        + (plot.getFactorySnapshotId() == null
                                ? " The plot has no factory snapshot, so the new volume was not captured either."
                                : " Captured " + blocksCaptured + " factory blocks.") + upkeepNote,
                ChatFormatting.GREEN);
        if (upkeepBronze != null) {
            PrepaidRepricing.of(plot.getPrePaidCycles(), upkeepBefore, upkeepBronze)
                    .ifPresent(repricing -> ChatNotice.send(sender,
                            repricing.describe(plot.getDisplayName()), ChatFormatting.YELLOW));
        }
        tellOwner(hub, plot, "An admin added " + describeNewPieces(addedPieces) + " to "
                + plot.getDisplayName() + "." + upkeepNote);
        return 1;
    }

    // ---- /plot admin floor height -----------------------------------------------------------

    /**
     * Changes one piece's vertical extent: the volume it gains is captured into
     * the factory snapshot, the volume it loses is reset to factory, and the
     * snapshot is then pruned to the new shape.
     */
    private static int executeHeight(CommandContext<CommandSourceStack> context,
            boolean ignoreUnloaded) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, sender);
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (plot == null || hub == null) {
            return 0;
        }

        // The number is 1-based to match the list output, and the returned index is 0-based.
        int pieceIndex = pieceIndexOrRefuse(sender, plot, IntegerArgumentType.getInteger(context, "piece"));
        if (pieceIndex < 0) {
            return 0;
        }
        int newBottom = IntegerArgumentType.getInteger(context, "bottom");
        int newTop = IntegerArgumentType.getInteger(context, "top");
        // Equal top and bottom are accepted; only an inverted range is refused.
        if (newTop < newBottom) {
            ChatNotice.send(sender, "Refused: the top (" + newTop
                    + ") is below the bottom (" + newBottom + ").", ChatFormatting.RED);
            return 0;
        }
        // The new range must stay within the world's build height.
        if (newBottom < hub.m_141937_() || newTop >= hub.m_151558_()) {
            ChatNotice.send(sender, "Refused: Y " + newBottom + ".." + newTop
                    + " leaves the world's build height (Y " + hub.m_141937_()
                    + ".." + (hub.m_151558_() - 1) + ").", ChatFormatting.RED);
            return 0;
        }

        PlotShape before = plot.getShape();
        PlotPiece unchangedPiece = before.getPieces().get(pieceIndex);
        PlotPiece changedPiece = unchangedPiece.withRange(newBottom, newTop);
        // The changed piece keeps its position, so piece numbers shown by list stay the same.
        PlotShape after = before.withPieceReplaced(pieceIndex, changedPiece);

        WandCommitService wandService = MasuPlots.getInstance().getWandCommitService();
        if (!acceptsShape(sender, wandService, plot, after)) {
            return 0;
        }
        if (!snapshotReadableOrAbsent(sender, plot)) {
            return 0;
        }

        // Chunk gate over the piece's old and new volume.
        if (PlotChunkTickets.refuseUnlessLoaded(sender, hub, plot, ignoreUnloaded,
                PlotRegion.whole(new PlotShape(List.of(unchangedPiece))),
                PlotRegion.whole(new PlotShape(List.of(changedPiece))))) {
            return 0;
        }

        // Capture the added volume before the shape changes, then reset the removed volume.
        int blocksCaptured = captureAddedVolume(sender, hub, plot, before, after);
        if (blocksCaptured < 0) {
            return 0;
        }
        // The reset must come before pruneSnapshot, because pruning drops the snapshot sections
        // outside the new shape, and those are the sections the removed volume would be restored
        // from.
        PlotVaultCapture.ResetResult reset = PlotVaultCapture.resetRegionToFactory(
                plot, PlotRegion.removedVolume(before, after), plot.getOwner());
        replaceShape(hub, plot, after);
        // This runs after replaceShape because retainWithin reads the plot's current shape.
        // Running it earlier would keep the old extent.
        pruneSnapshot(sender, plot);
        persistAndBroadcast(hub, plot);

        ChatNotice.send(sender, "Piece #" + (pieceIndex + 1) + " of " + plot.getDisplayName()
                        + " now spans Y " + newBottom + ".." + newTop + ". " + describeReset(reset)
                        + (blocksCaptured > 0 ? " Captured " + blocksCaptured
                        + " factory blocks of the added volume." : ""),
                reset.restored() || plot.getFactorySnapshotId() == null
                        ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        // The vault line appears only when the reset actually moved stacks.
        tellOwner(hub, plot, "An admin changed the height of a part of " + plot.getDisplayName()
                + " (now Y " + newBottom + ".." + newTop + ")."
                + (reset.stacksMovedToVault() > 0
                        ? " Your items from the part it lost are in your vault (press J to claim)."
                        : ""));
        return 1;
    }

    // ---- /plot admin floor remove -----------------------------------------------------------

    /**
     * Removes one piece, resets its volume to factory, and prunes the factory
     * snapshot to the remaining shape. The plot's last piece cannot be removed.
     */
    private static int executeRemove(CommandContext<CommandSourceStack> context,
            boolean ignoreUnloaded) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        Plot plot = OwnerSubcommands.resolvePlot(context, sender);
        ServerLevel hub = MasuPlots.getInstance().getHubLevel();
        if (plot == null || hub == null) {
            return 0;
        }

        int pieceIndex = pieceIndexOrRefuse(sender, plot, IntegerArgumentType.getInteger(context, "piece"));
        if (pieceIndex < 0) {
            return 0;
        }

        PlotShape before = plot.getShape();
        // A plot is never left with zero pieces. The last one can only go with the whole plot.
        if (before.pieceCount() == 1) {
            ChatNotice.send(sender, "Refused: that is the plot's last piece. "
                    + "Use /plot admin delete to remove the plot.", ChatFormatting.RED);
            return 0;
        }
        if (!snapshotReadableOrAbsent(sender, plot)) {
            return 0;
        }

        // The remaining pieces shift down by one, so later piece numbers drop by one after this.
        PlotShape after = before.withPieceRemoved(pieceIndex);

        // Chunk gate over the removed volume.
        if (PlotChunkTickets.refuseUnlessLoaded(sender, hub, plot, ignoreUnloaded,
                PlotRegion.removedVolume(before, after))) {
            return 0;
        }

        // Reset the removed volume to factory.
        PlotVaultCapture.ResetResult reset = PlotVaultCapture.resetRegionToFactory(
                plot, PlotRegion.removedVolume(before, after), plot.getOwner());
        replaceShape(hub, plot, after);
        pruneSnapshot(sender, plot);
        persistAndBroadcast(hub, plot);

        ChatNotice.send(sender, "Removed piece #" + (pieceIndex + 1) + " from " + plot.getDisplayName()
                        + " (" + WandCommitService.describePieceCount(after) + " left). " + describeReset(reset),
                reset.restored() || plot.getFactorySnapshotId() == null
                        ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        tellOwner(hub, plot, "An admin removed a part of " + plot.getDisplayName() + "."
                + (reset.stacksMovedToVault() > 0
                        ? " Your items from it are in your vault (press J to claim)." : ""));
        return 1;
    }

    // ---- shared mechanics -------------------------------------------------------------------

    /**
     * Whether the candidate shape of the plot passes the wand limits and does
     * not conflict with another plot.
     */
    private static boolean acceptsShape(ServerPlayer sender, WandCommitService wandService,
            Plot plot, PlotShape candidate) {
        if (!wandService.passesLimits(sender, candidate)) {
            return false;
        }
        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        // With no plot index, the conflict check is skipped and only the wand limits apply.
        return index == null || !wandService.refuseConflict(sender,
                index.findConflictingPlot(plot.getPlotId(), candidate));
    }

    /**
     * Whether the change can safely run: the plot has no factory snapshot, or
     * its snapshot reads back. Logs and chats the refusal itself.
     */
    private static boolean snapshotReadableOrAbsent(ServerPlayer sender, Plot plot) {
        UUID snapshotId = plot.getFactorySnapshotId();
        if (snapshotId == null) {
            return true;
        }
        try {
            requireSnapshotStore().read(snapshotId);
            return true;
        } catch (SnapshotStore.SnapshotUnreadableException exception) {
            MasuPlots.LOGGER.error("Factory snapshot of plot '{}' is unreadable; floor change refused.",
                    plot.getDisplayName(), exception);
            ChatNotice.send(sender, "Refused: the plot's factory snapshot is unreadable (see the log). "
                    + "Nothing changed.", ChatFormatting.RED);
            return false;
        }
    }

    /**
     * Captures the volume the change gives the plot into its factory snapshot.
     * Does nothing when the plot has no snapshot or gains no volume.
     *
     * @return blocks captured, or {@code -1} when the capture failed
     */
    private static int captureAddedVolume(ServerPlayer sender, ServerLevel hub,
            Plot plot, PlotShape before, PlotShape after) {
        List<PlotRegion> added = PlotRegion.addedVolumePerPiece(before, after);
        if (plot.getFactorySnapshotId() == null || added.isEmpty()) {
            return 0;
        }
        try {
            return requireSnapshotStore().appendSections(hub, plot, added);
        } catch (SnapshotStore.SnapshotUnreadableException | RuntimeException exception) {
            MasuPlots.LOGGER.error(
                    "Could not capture the volume plot '{}' gains into its factory snapshot", plot.getDisplayName(), exception);
            ChatNotice.send(sender, "Refused: the new volume could not be captured into the "
                    + "plot's factory snapshot (see the log). Nothing changed.", ChatFormatting.RED);
            return -1;
        }
    }

    /**
     * Drops the parts of the factory snapshot outside the plot's current shape.
     * A failure is only warned about.
     */
    private static void pruneSnapshot(ServerPlayer sender, Plot plot) {
        if (plot.getFactorySnapshotId() == null) {
            return;
        }
        try {
            requireSnapshotStore().retainWithin(plot);
        } catch (SnapshotStore.SnapshotUnreadableException exception) {
            MasuPlots.LOGGER.error(
                    "Factory snapshot of plot '{}' could not be pruned after a floor change", plot.getDisplayName(), exception);
            ChatNotice.send(sender, "Warning: the plot changed but its factory snapshot still lists "
                    + "the volume it gave up (see the log).", ChatFormatting.YELLOW);
        }
    }

    /**
     * Puts the new shape in place — through the index when there is one, so
     * the spatial lookup follows the change — and marks the world data changed.
     */
    private static void replaceShape(ServerLevel hub, Plot plot, PlotShape newShape) {
        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        if (index != null) {
            // Going through the index keeps the spatial lookup in step with the new shape. Setting
            // the shape directly would leave the index pointing at the old extent.
            index.replaceShape(plot, newShape);
        } else {
            plot.setShape(newShape);
        }
        PlotSavedData.get(hub).markChanged();
    }

    /**
     * Marks the world data changed, saves the hub, and pushes the updated plot
     * to the clients.
     */
    private static void persistAndBroadcast(ServerLevel hub, Plot plot) {
        PlotSavedData.get(hub).markChanged();
        AdminSubcommands.saveHubWithDrainedChunks(hub);
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
    }

    /**
     * Resolves a 1-based piece number to an index, refusing with a chat message
     * when the plot has no such piece.
     *
     * @return the 0-based index, or {@code -1} when there is no such piece
     */
    private static int pieceIndexOrRefuse(ServerPlayer sender, Plot plot, int oneBasedNumber) {
        int pieceCount = plot.getShape().pieceCount();
        // Only the upper bound is checked here, because the command argument is declared with a
        // minimum of 1, so 0 and negative numbers never arrive.
        if (oneBasedNumber > pieceCount) {
            ChatNotice.send(sender, plot.getDisplayName() + " has " + pieceCount
                    + " piece" + (pieceCount == 1 ? "" : "s") + "; see /plot admin floor list.",
                    ChatFormatting.RED);
            return -1;
        }
        return oneBasedNumber - 1;
    }

    /**
     * A sentence describing how the removed volume was handled.
     */
    private static String describeReset(PlotVaultCapture.ResetResult reset) {
        String outcome;
        switch (reset.outcome()) {
            case RESTORED:
                outcome = "Removed volume restored from the factory snapshot.";
                break;
            case NO_SNAPSHOT:
                outcome = "No factory snapshot: blocks in the removed volume left as they are, "
                        + "inventories drained.";
                break;
            case SNAPSHOT_UNREADABLE:
                outcome = "Factory snapshot unreadable: blocks in the removed volume left as they are, "
                        + "inventories drained.";
                break;
            // Any outcome not handled above fails loudly instead of producing an empty sentence.
            default:
                throw new IncompatibleClassChangeError();
        }
        return outcome + (reset.stacksMovedToVault() > 0
                ? " Moved " + reset.stacksMovedToVault() + " stacks to the owner's vault." : "");
    }

    /** Readable summary of newly added pieces for the owner's notice. */
    private static String describeNewPieces(List<PlotPiece> addedPieces) {
        StringBuilder description = new StringBuilder();
        for (PlotPiece piece : addedPieces) {
            // A separator goes before every piece except the first, for example "a floor (Y
            // 10..20), a floor (Y 21..30)".
            if (!description.isEmpty()) {
                description.append(", ");
            }
            description.append(piece.floor() ? "a floor" : "a ground piece")
                    .append(" (Y ").append(piece.yMin()).append("..").append(piece.yMax()).append(")");
        }
        return description.toString();
    }

    /** Tells the owner about a change when they are online. */
    private static void tellOwner(ServerLevel hub, Plot plot, String message) {
        // With no owner, or an owner who is offline, nothing is sent.
        if (plot.getOwner() == null) {
            return;
        }
        ServerPlayer owner = hub.m_142572_().m_6846_().m_11259_(plot.getOwner());
        if (owner != null) {
            ChatNotice.send(owner, message, ChatFormatting.YELLOW);
        }
    }

    /** The installed snapshot store, asserting it exists. */
    private static SnapshotStore requireSnapshotStore() {
        SnapshotStore snapshotStore = MasuPlots.getInstance().getSnapshotStore();
        if (snapshotStore == null) {
            // Callers reach this only when the plot has a snapshot id. In captureAddedVolume this
            // exception is caught as a RuntimeException and becomes a refusal.
            throw new IllegalStateException("Snapshot store is not initialised; the server has not started");
        }
        return snapshotStore;
    }

    /**
     * The trailing {@code --ignore-unloaded} flag: without it an unloaded chunk
     * refuses the change.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ignoreUnloadedFlag() {
        return Commands.m_82127_("--ignore-unloaded");
    }

    /** The {@code <id>} argument with tab-completion over plot ids. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> plotArgument() {
        return Commands.m_82129_("id", StringArgumentType.string())
                .suggests(OwnerSubcommands.PLOT_ID_SUGGESTIONS);
    }
}
