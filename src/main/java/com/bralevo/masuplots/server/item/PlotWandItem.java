package com.bralevo.masuplots.server.item;

import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.server.notification.ChatNotice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The plot wand: a right-click tool an admin uses to build a multi-piece
 * plot. A click in the air RAY TRACES forward to the block being looked
 * at (up to 64 blocks) and records that block's X/Z; a click on a block records
 * that block directly. The admin aims and clicks rather than typing numbers.
 *
 * <p>Everything accumulates on the stack as NBT in {@code stack.getOrCreateTag()}.
 * Coordinates are integer block columns. Nothing here writes to the world; it only
 * collects raw Xs/Zs (plus clicked Ys) that are finalized into pieces.
 */
public final class PlotWandItem extends Item {

    /** ListTag (TAG_INT_ARRAY entries) of finalized pieces. */
    public static final String NBT_PIECES = "Pieces";
    /** IntArrayTag of the current piece as [x,z, x,z, ...] pairs. */
    public static final String NBT_CURRENT_VERTICES = "CurrentVertices";
    /**
     * ListTag (TAG_INT_ARRAY entries) of the Y levels clicked in each finalized
     * piece, parallel to {@link #NBT_PIECES}.
     */
    public static final String NBT_PIECE_YS = "PieceYs";
    /** IntArrayTag of the current piece's clicked Y levels, parallel to {@link #NBT_CURRENT_VERTICES}. */
    public static final String NBT_CURRENT_VERTEX_YS = "CurrentVertexYs";
    /**
     * IntArrayTag of each finalized piece's height, parallel to
     * {@link #NBT_PIECES}: {@code 0} = a ground-level piece; otherwise the
     * floor height of that piece.
     */
    public static final String NBT_PIECE_HEIGHTS = "PieceHeights";
    /** Height value marking a ground-level piece. */
    public static final int GROUND_PIECE_HEIGHT = 0;

    public PlotWandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player.m_6144_()) {
            undoLastVertex(stack, serverPlayer);
        } else {
            BlockPos target = raytraceTargetPosition(level, player);
            if (target != null) {
                appendVertex(stack, target);
                // Each vertex is two ints in the X,Z list, so the count is half the array length;
                // for example, 6 ints after this click report "Vertex #3".
                int vertexCount = readCurrentPiece(stack).length / 2;
                ChatNotice.send(serverPlayer,
                        "Vertex #" + vertexCount + " added at " + target.m_123341_() + ", " + target.m_123343_() + ".",
                        ChatFormatting.GREEN);
            } else {
                // The 64 in this message must match reachDistance in raytraceTargetPosition.
                ChatNotice.send(serverPlayer,
                        "No surface in range; aim at terrain within 64 blocks.", ChatFormatting.YELLOW);
            }
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }

        Level level = context.m_43725_();
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            // Every case past the null-player check returns SUCCESS, including the early return
            // for non-ServerPlayer callers.
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        if (player.m_6144_()) {
            undoLastVertex(stack, serverPlayer);
        } else {
            BlockPos clicked = context.m_8083_();
            appendVertex(stack, clicked);
            int vertexCount = readCurrentPiece(stack).length / 2;
            ChatNotice.send(serverPlayer,
                    "Vertex #" + vertexCount + " added at " + clicked.m_123341_() + ", " + clicked.m_123343_() + ".",
                    ChatFormatting.GREEN);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Shift-click drops the most recent clicked vertex from the in-progress
     * piece, for correcting a mis-click. Finalized pieces are untouched. Each
     * vertex is an X,Z pair plus a parallel Y, so undo trims both.
     */
    public static void undoLastVertex(ItemStack stack, ServerPlayer player) {
        CompoundTag tag = stack.m_41784_();
        int[] vertices = tag.m_128465_(NBT_CURRENT_VERTICES);
        // Fewer than two ints means no complete X,Z pair is left, so nothing is trimmed and both
        // lists stay as they are.
        if (vertices.length < 2) {
            ChatNotice.send(player, "No vertices to undo in the current piece.", ChatFormatting.YELLOW);
            return;
        }
        // The last pair is read before trimming so the chat message can name it; for example,
        // [1,2,3,4] drops 3,4 and keeps [1,2].
        int removedX = vertices[vertices.length - 2];
        int removedZ = vertices[vertices.length - 1];
        int[] trimmed = new int[vertices.length - 2];
        System.arraycopy(vertices, 0, trimmed, 0, trimmed.length);
        tag.m_128365_(NBT_CURRENT_VERTICES, new IntArrayTag(trimmed));

        int[] ys = tag.m_128465_(NBT_CURRENT_VERTEX_YS);
        // The Y list loses one entry to match the dropped pair. The length is clamped at 0 so an
        // empty Y list stays empty instead of asking Arrays.copyOf for a negative length.
        tag.m_128365_(NBT_CURRENT_VERTEX_YS, new IntArrayTag(Arrays.copyOf(ys, Math.max(0, ys.length - 1))));

        int remaining = trimmed.length / 2;
        ChatNotice.send(player, "Removed vertex at " + removedX + ", " + removedZ
                + " (" + remaining + " remaining in current piece).", ChatFormatting.YELLOW);
    }

    /**
     * Casts a ray 64 blocks forward from the player's eye and returns the
     * block position directly in their line of sight, or {@code null} if nothing is hit within range. Uses
     * {@link ClipContext.Fluid#NONE} so clicks pass through water to the block
     * beneath.
     */
    private BlockPos raytraceTargetPosition(Level level, Player player) {
        final double reachDistance = 64.0;
        Vec3 eyePosition = player.m_20299_(1.0F);
        Vec3 lookVector = player.m_20252_(1.0F);
        // The ray ends at the eye position plus the look vector scaled by 64.
        Vec3 reach = eyePosition.m_82549_(lookVector.m_82490_(reachDistance));

        // Fluid.NONE lets the ray pass through water and hit the block under it.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eyePosition,
                reach,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));

        // A miss returns null, and the caller then sends the out-of-range message instead of
        // adding a vertex.
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return null;
        }
        return hit.m_82425_();
    }

    /** Appends an X,Z pair to the current piece's vertex list, plus the clicked Y to its parallel Y list. */
    public static void appendVertex(ItemStack stack, BlockPos position) {
        CompoundTag tag = stack.m_41784_();
        int[] current = tag.m_128465_(NBT_CURRENT_VERTICES);
        // The array grows by exactly one pair per click; for example, [] becomes [x,z] and [x,z]
        // becomes [x,z,x2,z2].
        int[] grown = new int[current.length + 2];
        System.arraycopy(current, 0, grown, 0, current.length);
        grown[current.length] = position.m_123341_();
        grown[current.length + 1] = position.m_123343_();
        tag.m_128365_(NBT_CURRENT_VERTICES, new IntArrayTag(grown));

        // Record the clicked Y, parallel to the X,Z pair.
        int[] yCurrent = tag.m_128465_(NBT_CURRENT_VERTEX_YS);
        // The Y list grows by one entry per pair, so Y index i belongs to X,Z ints 2i and 2i+1.
        int[] yGrown = new int[yCurrent.length + 1];
        System.arraycopy(yCurrent, 0, yGrown, 0, yCurrent.length);
        yGrown[yCurrent.length] = position.m_123342_();
        tag.m_128365_(NBT_CURRENT_VERTEX_YS, new IntArrayTag(yGrown));
    }

    /**
     * Moves the in-progress vertex list into the finalized piece list, recording its clicked
     * Ys as a piece-Y entry and {@code floorHeight} as that piece's height, then resets the
     * current vertex lists. Returns {@code true} on success, {@code false} if there are too
     * few vertices or the wand's lists are out of step.
     *
     * <p>{@code floorHeight} is the finalized piece's height ({@link #GROUND_PIECE_HEIGHT}
     * for ground); it is appended to {@link #NBT_PIECE_HEIGHTS} in the same step.
     */
    public static boolean finalizeCurrentPiece(ItemStack stack, ServerPlayer player, int floorHeight) {
        CompoundTag tag = stack.m_41784_();
        int[] current = tag.m_128465_(NBT_CURRENT_VERTICES);
        // Six ints are three X,Z pairs, the fewest vertices that enclose an area.
        if (current.length < 6) {
            ChatNotice.send(player, "Need at least 3 vertices in current piece before finalizing.", ChatFormatting.YELLOW);
            return false;
        }

        int[] currentYs = tag.m_128465_(NBT_CURRENT_VERTEX_YS);
        // Each vertex needs exactly one Y. This check runs before any write, so a failure leaves
        // all wand NBT unchanged.
        if (currentYs.length != current.length / 2) {
            // The wand's vertex-Y list disagrees with its vertex (X,Z) list; bail before touching any NBT.
            ChatNotice.send(player, "This wand's vertex heights are out of step with its vertices. "
                    + "Run /plot admin newshape and click the piece again.", ChatFormatting.RED);
            return false;
        }

        // Peek the existing heights without growing them yet; they must stay index-aligned with Pieces.
        int[] existingHeights = readPieceHeights(stack);
        // PieceHeights must hold one entry per finalized piece. Otherwise the height appended
        // below would land at the wrong piece index.
        int pieceCount = readPieces(stack).size();
        if (existingHeights.length != pieceCount) {
            ChatNotice.send(player, "This wand's vertex heights are out of step with its vertices. "
                    + "Run /plot admin newshape and click the piece again.", ChatFormatting.RED);
            return false;
        }

        // Tag type 11 selects int-array entries, matching the NBT_PIECES contract.
        ListTag pieces = tag.m_128437_(NBT_PIECES, 11);
        pieces.add(new IntArrayTag(current));
        tag.m_128365_(NBT_PIECES, pieces);
        // The current list is cleared only after its contents were copied into Pieces. The local
        // current array still holds them for the message below.
        tag.m_128365_(NBT_CURRENT_VERTICES, new IntArrayTag(new int[0]));

        // PieceYs is appended in the same call as Pieces, which keeps both lists the same length.
        ListTag pieceYs = tag.m_128437_(NBT_PIECE_YS, 11);
        pieceYs.add(new IntArrayTag(currentYs));
        tag.m_128365_(NBT_PIECE_YS, pieceYs);
        tag.m_128365_(NBT_CURRENT_VERTEX_YS, new IntArrayTag(new int[0]));

        // Commit the piece height, appended index-parallel to Pieces.
        int[] heights = readPieceHeights(stack);
        int[] grownHeights = Arrays.copyOf(heights, heights.length + 1);
        grownHeights[heights.length] = floorHeight;
        tag.m_128365_(NBT_PIECE_HEIGHTS, new IntArrayTag(grownHeights));
        // A floorHeight of 0 reads as a ground piece. Only other heights report the median clicked
        // Y.
        String kind = floorHeight == GROUND_PIECE_HEIGHT
                ? "ground piece"
                : "floor " + floorHeight + " high from Y " + PlotPiece.medianClickedY(currentYs);
        ChatNotice.send(player, "Piece finalized as " + kind + " (" + current.length / 2
                + " vertices). Total pieces: " + pieces.size() + ".", ChatFormatting.GREEN);
        return true;
    }

    /** Reads the per-finalized-piece heights (parallel to {@link #NBT_PIECES}; empty when unstamped). */
    public static int[] readPieceHeights(ItemStack stack) {
        // A stack with no tag reads as empty, and this read adds no tag to the stack.
        if (!stack.m_41782_()) {
            return new int[0];
        }
        return stack.m_41784_().m_128465_(NBT_PIECE_HEIGHTS);
    }

    /**
     * Wipes all wand state back to empty.
     *
     * <p>Also clears the per-piece Y lists so a reset wand carries no stale vertex heights
     * into the next plot definition.
     */
    public static void resetWand(ItemStack stack) {
        // All five keys are rewritten as empty, so the parallel lists start aligned at length
        // zero.
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_(NBT_PIECES, new ListTag());
        tag.m_128365_(NBT_CURRENT_VERTICES, new IntArrayTag(new int[0]));
        tag.m_128365_(NBT_PIECE_YS, new ListTag());
        tag.m_128365_(NBT_CURRENT_VERTEX_YS, new IntArrayTag(new int[0]));
        tag.m_128365_(NBT_PIECE_HEIGHTS, new IntArrayTag(new int[0]));
    }

    /**
     * Reads the wand's finalized pieces as raw {@code int[]} vertex lists.
     * Returns an empty list when the stack has no NBT.
     */
    public static List<int[]> readPieces(ItemStack stack) {
        List<int[]> pieces = new ArrayList<>();
        if (!stack.m_41782_()) {
            return pieces;
        }
        ListTag list = stack.m_41784_().m_128437_(NBT_PIECES, 11);
        for (int i = 0; i < list.size(); i++) {
            Tag entry = list.get(i);
            // Entries of any other tag type are skipped, so the returned size counts only
            // int-array entries.
            if (entry instanceof IntArrayTag intArray) {
                pieces.add(intArray.m_128648_());
            }
        }
        return pieces;
    }

    /** Reads the current in-progress piece as a {@code [x,z,...]} array. */
    public static int[] readCurrentPiece(ItemStack stack) {
        if (!stack.m_41782_()) {
            return new int[0];
        }
        return stack.m_41784_().m_128465_(NBT_CURRENT_VERTICES);
    }

    /**
     * Reads the finalized pieces' clicked-Y lists (parallel to {@link #readPieces}).
     * Empty list when the stack has no NBT.
     */
    public static List<int[]> readPieceYs(ItemStack stack) {
        List<int[]> yLists = new ArrayList<>();
        if (!stack.m_41782_()) {
            return yLists;
        }
        ListTag list = stack.m_41784_().m_128437_(NBT_PIECE_YS, 11);
        for (int i = 0; i < list.size(); i++) {
            Tag entry = list.get(i);
            // Skipping non-int-array entries here can make this list shorter than the stored list.
            if (entry instanceof IntArrayTag intArray) {
                yLists.add(intArray.m_128648_());
            }
        }
        return yLists;
    }

    /** Reads the Y levels clicked for the current in-progress piece, parallel to {@link #readCurrentPiece}. */
    public static int[] readCurrentVertexYs(ItemStack stack) {
        if (!stack.m_41782_()) {
            return new int[0];
        }
        return stack.m_41784_().m_128465_(NBT_CURRENT_VERTEX_YS);
    }

    /**
     * Whether the per-command help is being shown: true only on the physical client while Shift is
     * held. Otherwise the compact default is shown.
     */
    private static boolean commandLinesRequested() {
        // The dist check comes first, so Screen is touched only on the physical client, where that
        // class exists.
        return FMLEnvironment.dist.isClient() && Screen.m_96638_();
    }

    /**
     * Compact by default (short hints plus the live vertex/piece count); the per-command details
     * are revealed only when Shift is held, so the wand tooltip doesn't dominate the screen.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Both counts are read from the stack on every tooltip build, so they follow clicks and
        // undos live.
        int finished = readPieces(stack).size();
        int pending = readCurrentPiece(stack).length / 2;

        // Always visible, compact.
        tooltip.add(new TranslatableComponent("item.masuplots.plot_wand.tooltip.add_vertex").m_130940_(ChatFormatting.GRAY));
        tooltip.add(new TranslatableComponent("item.masuplots.plot_wand.tooltip.undo_vertex").m_130940_(ChatFormatting.GRAY));
        // finished and pending fill the translation's two arguments in that order.
        tooltip.add(new TranslatableComponent("item.masuplots.plot_wand.tooltip.counts", finished, pending).m_130940_(ChatFormatting.GOLD));

        // Outside a client with Shift held, only the compact lines and the Shift hint are shown.
        if (!commandLinesRequested()) {
            tooltip.add(new TranslatableComponent("item.masuplots.plot_wand.tooltip.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.add(new TranslatableComponent("item.masuplots.plot_wand.tooltip.commands").m_130940_(ChatFormatting.GRAY));
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.finalize", "item.masuplots.plot_wand.tooltip.finalize_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.commit", "item.masuplots.plot_wand.tooltip.commit_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.newshape", "item.masuplots.plot_wand.tooltip.newshape_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.floor_list", "item.masuplots.plot_wand.tooltip.floor_list_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.floor_add", "item.masuplots.plot_wand.tooltip.floor_add_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.floor_height", "item.masuplots.plot_wand.tooltip.floor_height_hint");
        addCommandLines(tooltip, "item.masuplots.plot_wand.tooltip.floor_remove", "item.masuplots.plot_wand.tooltip.floor_remove_hint");
    }

    /** Appends an aqua command line and a gray description line. */
    private static void addCommandLines(List<Component> tooltip, String commandKey, String hintKey) {
        tooltip.add(new TranslatableComponent(commandKey).m_130940_(ChatFormatting.AQUA));
        tooltip.add(new TranslatableComponent(hintKey).m_130940_(ChatFormatting.GRAY));
    }
}
