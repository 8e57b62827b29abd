package com.bralevo.masuplots.server.wand;

import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.protection.BlockProtection;
import com.bralevo.masuplots.server.item.PlotWandItem;
import com.bralevo.masuplots.server.registry.ModItems;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Renders plot wand selections as particles: a column at each vertex and a
 * line along each edge, drawn at each piece's stored clicked-Y so particles
 * sit at the clicked block surface regardless of where the admin stood when
 * placing.
 */
public final class WandParticleHandler {

    /**
     * Drawing happens only when the counter below is a multiple of this value.
     */
    private static final int    TICK_INTERVAL  = 10;
    // Render every 0.5 blocks for smooth lines
    private static final double PARTICLE_SPACING = 0.5;
    /**
     * This is compared against squared horizontal distance, which avoids a square root. It equals
     * 64 blocks.
     */
    private static final double RENDER_DISTANCE_SQUARED = 64.0 * 64.0;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in two phases, and acting in only one draws once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Only server players are handled, since packets are sent through their connection.
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;
        if ((serverPlayer.f_19797_ % TICK_INTERVAL) != 0) return;
        if (!BlockProtection.isHubDimension(serverPlayer.m_183503_())) return;

        ItemStack wand = findWandInHand(serverPlayer);
        if (wand == null) return;

        double playerX = serverPlayer.m_20185_();
        double playerZ = serverPlayer.m_20189_();

        // Current in-progress piece, drawn at the piece's own ground level
        // (the click-block top surface is the click height + 1).
        int[] currentPiece = PlotWandItem.readCurrentPiece(wand);
        // An open piece with no clicked Ys is drawn relative to the player instead.
        double currentLevel = surfaceAnchorY(PlotWandItem.readCurrentVertexYs(wand), serverPlayer);
        renderPiece(serverPlayer, currentPiece, currentLevel, playerX, playerZ, true);

        // Previously finalised pieces, each at its own level
        List<int[]> finalizedPieces = PlotWandItem.readPieces(wand);
        List<int[]> finalizedPieceYs = PlotWandItem.readPieceYs(wand);
        for (int pieceIndex = 0; pieceIndex < finalizedPieces.size(); pieceIndex++) {
            // A finalized piece with no matching Y entry falls back to the player's feet instead
            // of failing.
            int[] clickedYs = pieceIndex < finalizedPieceYs.size()
                    ? finalizedPieceYs.get(pieceIndex) : new int[0];
            double level = surfaceAnchorY(clickedYs, serverPlayer);
            renderPiece(serverPlayer, finalizedPieces.get(pieceIndex),
                        level, playerX, playerZ, false);
        }
    }

    /**
     * The world Y a piece is drawn at: just above the median clicked block,
     * so particles float on the surface you clicked. Falls back to the
     * player's feet when a piece carries no clicked Ys.
     */
    private static double surfaceAnchorY(int[] clickedBlockYs, ServerPlayer player) {
        if (clickedBlockYs.length == 0) return player.m_20186_() + 0.5;
        // The top of a clicked block is its Y plus 1. The extra 0.1 lifts particles just clear of
        // the surface.
        return PlotPiece.medianClickedY(clickedBlockYs) + 1.1;
    }

    /**
     * Render one polygon piece's outline.
     *
     * @param inProgress when true the piece is the one the player is currently
     *                   clicking: vertices get a taller column and the closing
     *                   edge is only drawn once there are 3+ vertices. When
     *                   false the piece is already finalised: vertices stay
     *                   short and the outline is always closed.
     */
    private void renderPiece(ServerPlayer player, int[] piece, double anchorY,
                              double playerX, double playerZ, boolean inProgress) {
        // Fewer than 2 ints hold no complete vertex.
        if (piece.length < 2) return;
        int vertexCount = piece.length / 2;

        // Vertex marks: a short vertical column of particles at each clicked
        // vertex. Drawn even for a single point so the first click gives
        // feedback before the second exists.
        for (int i = 0; i < vertexCount; i++) {
            // Adding 0.5 centres marks on the block column rather than its corner.
            double vx = piece[i * 2] + 0.5;
            double vz = piece[i * 2 + 1] + 0.5;
            double dx = vx - playerX;
            double dz = vz - playerZ;
            if (dx * dx + dz * dz > RENDER_DISTANCE_SQUARED) continue;
            // Rows are 0.35 apart, so a 3-row column spans 0.7 blocks.
            int columnHeight = inProgress ? 3 : 2;
            for (int yOff = 0; yOff < columnHeight; yOff++) {
                sendParticle(player, vx, anchorY + yOff * 0.35, vz);
            }
        }

        // A single vertex has no edge to draw.
        if (vertexCount < 2) return;

        // An in-progress piece with fewer than 3 vertices has no closing edge yet.
        int edges = (inProgress && vertexCount < 3) ? vertexCount - 1 : vertexCount;
        for (int i = 0; i < edges; i++) {
            int j = (i + 1) % vertexCount;
            double fromX = piece[i * 2] + 0.5;
            double fromZ = piece[i * 2 + 1] + 0.5;
            double toX   = piece[j * 2] + 0.5;
            double toZ   = piece[j * 2 + 1] + 0.5;
            double edgeDx = toX - fromX;
            double edgeDz = toZ - fromZ;
            double distance = Math.sqrt(edgeDx * edgeDx + edgeDz * edgeDz);
            // Coincident vertices give no edge.
            if (distance < 0.01) continue;
            // A 5-block edge gives 10 steps and 11 particles, counting both ends. Shared endpoints
            // are drawn once by each neighbouring edge.
            int steps = Math.max(1, (int)(distance / PARTICLE_SPACING));
            for (int step = 0; step <= steps; step++) {
                double t = (double) step / steps;
                double px = fromX + edgeDx * t;
                double pz = fromZ + edgeDz * t;
                double dpx = px - playerX;
                double dpz = pz - playerZ;
                // Culling is done per particle, so an edge that leaves the range is drawn only in
                // its near part.
                if (dpx * dpx + dpz * dpz > RENDER_DISTANCE_SQUARED) continue;
                sendParticle(player, px, anchorY, pz);
            }
        }
    }

    private static void sendParticle(ServerPlayer player, double x, double y, double z) {
        // One particle is sent with no spread and no speed, and only to this player.
        player.f_8906_.m_141995_(new ClientboundLevelParticlesPacket(
                ParticleTypes.f_123810_,
                true,
                x, y, z,
                0f, 0f, 0f,
                0f,
                1));
    }

    private static ItemStack findWandInHand(ServerPlayer player) {
        ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
        // The main hand wins when both hands hold a wand, the same as in the commit service.
        if (main.m_150930_(ModItems.PLOT_WAND.get())) return main;
        ItemStack off = player.m_21120_(InteractionHand.OFF_HAND);
        if (off.m_150930_(ModItems.PLOT_WAND.get())) return off;
        return null;
    }
}
