package com.bralevo.masuplots.client.render;

import com.bralevo.masuplots.client.ClientPlotCache;
import com.bralevo.masuplots.client.camera.PreviewCameraController;
import com.bralevo.masuplots.common.config.MasuPlotsClientConfig;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.plot.Polygon2D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side boundary renderer.
 *
 * <p>Marching-ants ground stripes only.
 *
 * <p>A stripe is emitted per plot edge — one quad per dash segment, as wide
 * perpendicular to the edge as the configured stripe thickness. All geometry goes
 * through {@link BoundaryRenderType#BOUNDARY_QUADS}, flushed after the translucent
 * blocks stage. In the browser preview the quads are emitted with the see-through
 * render type instead.
 *
 * <p>The dash pattern scrolls between renders (time-driven) for a flowing look.
 * Visibility is gated to hub dimensions via {@link ClientPlotCache#isHubDimension}.
 */
public final class BoundaryRenderer {

    // Marching-ants dash pattern, in blocks: lit dashes separated by gaps, the
    // gaps scrolling along each edge.
    private static final double EDGE_DASH_LENGTH = 0.5;
    private static final double EDGE_GAP_LENGTH = 0.3;
    private static final double EDGE_PERIOD = EDGE_DASH_LENGTH + EDGE_GAP_LENGTH;
    /** Scroll speed of the dash pattern, in blocks per second. */
    private static final double EDGE_FLOW_BLOCKS_PER_SECOND = 0.6;

    /**
     * Alphas become 0-255 ints per frame: 0.85 * 255 rounds to 217 and 0.95 * 255 rounds to 242.
     */
    private static final float EDGE_LINE_ALPHA = 0.85f;
    private static final float EDGE_LINE_ALPHA_XRAY = 0.95f;
    /**
     * How far each edge stripe floats above its piece's surface, so the depth test
     * resolves the stripe against the ground under it.
     */
    private static final double EDGE_LINE_Y_LIFT = 0.015;

    // ---- Boundary visibility / render ----------------------------------------

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; drawing only at this stage keeps the stripes
        // from being emitted more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        // Both are null while no world is loaded, for example on the title screen.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ClientPlotCache.isHubDimension(mc.f_91073_.m_46472_().m_135782_())) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        int boundaryDistance = MasuPlotsClientConfig.BOUNDARY_DISTANCE.get();
        double edgeLineThickness = MasuPlotsClientConfig.GROUND_STRIPE_THICKNESS.get();
        float partialTick = event.getPartialTick();
        long gameTime = mc.f_91073_.m_46467_();

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        // The browser preview draws with the see-through render type; in play the
        // standard render type is used.
        boolean xray = PreviewCameraController.isPreviewActive();
        RenderType renderType = xray ? BoundaryRenderType.BOUNDARY_QUADS_XRAY : BoundaryRenderType.BOUNDARY_QUADS;
        VertexConsumer edgeConsumer = bufferSource.m_6299_(renderType);
        int edgeAlpha = Math.round((xray ? EDGE_LINE_ALPHA_XRAY : EDGE_LINE_ALPHA) * 255);

        for (S2CPlotSync.PlotSummary s : ClientPlotCache.snapshot()) {
            // Broad-phase cull: skip plots whose AABB center is farther than
            // boundary_distance + the plot's larger AABB side from the camera.
            int xRange = s.aabbMaxX - s.aabbMinX;
            int zRange = s.aabbMaxZ - s.aabbMinZ;
            int maxPlotExtent = Math.max(xRange, zRange);
            // Widened to long before squaring so the product cannot overflow int. With
            // boundary_distance 24 and a 10 x 20 plot, cullDist is 44 and cullDistSq is 1936.
            long cullDist = (long) boundaryDistance + maxPlotExtent;
            long cullDistSq = cullDist * cullDist;

            // Divides by 2.0 so odd sums keep their half block instead of truncating.
            double plotCx = (s.aabbMinX + s.aabbMaxX) / 2.0;
            double plotCz = (s.aabbMinZ + s.aabbMaxZ) / 2.0;
            double dx = plotCx - cam.f_82479_;
            double dz = plotCz - cam.f_82481_;
            // Compares squared distances, so no square root is needed; Y is ignored.
            if (dx * dx + dz * dz > cullDistSq) continue;

            int color = colorForState(s.state);
            renderPlotBoundary(pose, edgeConsumer, s, cam, color, edgeAlpha, edgeLineThickness, partialTick, gameTime);
        }
        // Flushes the one render type the consumer was taken from, once, after every plot has been
        // emitted.
        bufferSource.m_109912_(renderType);
    }

    // ---- Per-plot render -----------------------------------------------------

    private void renderPlotBoundary(PoseStack pose, VertexConsumer consumer,
                                     S2CPlotSync.PlotSummary summary, Vec3 cam,
                                     int color, int alpha,
                                     double lineThickness, float partialTick, long gameTime) {
        // Subtracting the camera position makes every vertex camera-relative, so values stay small
        // before the cast to float.
        double camX = -cam.f_82479_, camY = -cam.f_82480_, camZ = -cam.f_82481_;
        // Half the configured thickness goes on each side of the edge; 0.06 gives 0.03 either way.
        double stripe = lineThickness * 0.5;

        pose.m_85836_();
        Matrix4f mat = pose.m_85850_().m_85861_();

        // Edge stripes — exact footprint polygons at the piece's surface, lifted
        // just above the ground's top face by a single uniform lift. The dash phase
        // scrolls with game time so the pattern flows around each edge.
        for (PlotPiece piece : summary.pieces) {
            // Every edge of a piece shares this one height.
            double y = piece.surfaceY() + camY + EDGE_LINE_Y_LIFT;
            Polygon2D polygon = piece.polygon();
            int vertexCount = polygon.getVertexCount();
            for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                // Wraps the last vertex back to the first, which closes the polygon. With zero
                // vertices the loop never runs, so the modulo is never reached.
                int nextIndex = (vertexIndex + 1) % vertexCount;
                double ax = polygon.getVertexX(vertexIndex) + camX;
                double az = polygon.getVertexZ(vertexIndex) + camZ;
                double bx = polygon.getVertexX(nextIndex) + camX;
                double bz = polygon.getVertexZ(nextIndex) + camZ;
                drawMarchingAntsEdge(consumer, mat, ax, az, bx, bz, y, stripe, color, alpha, partialTick, gameTime);
            }
        }

        pose.m_85849_();
    }

    // ---- Marching-ants edge --------------------------------------------------

    /**
     * Draws one edge (a→b at the given Y) as a flowing marching-ants line: the
     * edge is split into dashes of {@link #EDGE_DASH_LENGTH} separated by gaps of
     * {@link #EDGE_GAP_LENGTH}, and the whole pattern scrolls — phase driven by game
     * time and partial tick so it flows continuously between renders. Emits about
     * (edge length / 0.8) quads.
     */
    private void drawMarchingAntsEdge(VertexConsumer consumer, Matrix4f mat,
                                       double ax, double az, double bx, double bz, double y,
                                       double stripe, int color, int alpha,
                                       float partialTick, long gameTime) {
        double edgeDx = bx - ax, edgeDz = bz - az;
        double edgeLength = Math.sqrt(edgeDx * edgeDx + edgeDz * edgeDz);
        // Skips repeated vertices; it also keeps the division below from dividing by zero.
        if (edgeLength < 1e-6) return;

        // Unit vector along the edge and its horizontal normal (90° rotation).
        double ux = edgeDx / edgeLength, uz = edgeDz / edgeLength;
        // The normal is already scaled to half the stripe width, so adding and subtracting it
        // spans the full width.
        double nx = -uz * stripe, nz = ux * stripe;

        // Scroll phase: how far the dash pattern has flowed, wrapped to one period.
        double seconds = ((double) gameTime + partialTick) / 20.0;
        // For non-negative time the phase lies in [0, 0.8). Example: gameTime 100 with partialTick
        // 0.5 gives 5.025 s, then 3.015 blocks, then a phase of 0.615.
        double phase = (seconds * EDGE_FLOW_BLOCKS_PER_SECOND) % EDGE_PERIOD;

        // Color is packed 0xRRGGBB; any higher bits are dropped, and alpha comes separately.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Starting at -phase shifts every dash back along the edge. The first dash can start
        // before the edge begins and the last can run past its end, so both are clipped to [0,
        // edgeLength].
        for (double t = -phase; t < edgeLength; t += EDGE_PERIOD) {
            double t0 = Math.max(0.0, t);
            double t1 = Math.min(edgeLength, t + EDGE_DASH_LENGTH);
            // A dash lying wholly before the start, such as phase 0.7 with dash end -0.2, clips to
            // nothing and is skipped.
            if (t1 <= t0) continue;
            double sx = ax + ux * t0, sz = az + uz * t0;
            double ex = ax + ux * t1, ez = az + uz * t1;
            emitQuad(consumer, mat,
                    sx - nx, y, sz - nz,
                    ex - nx, y, ez - nz,
                    ex + nx, y, ez + nz,
                    sx + nx, y, sz + nz,
                    r, g, b, alpha);
        }
    }

    // ---- Quad primitive ------------------------------------------------------

    /**
     * Emits a single quad with position and color per vertex.
     */
    private static void emitQuad(VertexConsumer consumer, Matrix4f mat,
                                  double x1, double y1, double z1,
                                  double x2, double y2, double z2,
                                  double x3, double y3, double z3,
                                  double x4, double y4, double z4,
                                  int r, int g, int b, int a) {
        consumer.m_85982_(mat, (float) x1, (float) y1, (float) z1).m_6122_(r, g, b, a).m_5752_();
        consumer.m_85982_(mat, (float) x2, (float) y2, (float) z2).m_6122_(r, g, b, a).m_5752_();
        consumer.m_85982_(mat, (float) x3, (float) y3, (float) z3).m_6122_(r, g, b, a).m_5752_();
        consumer.m_85982_(mat, (float) x4, (float) y4, (float) z4).m_6122_(r, g, b, a).m_5752_();
    }

    // ---- Color helpers -------------------------------------------------------

    private int colorForState(String state) {
        // A null state and any unrecognised state both get the AVAILABLE color.
        return switch (state != null ? state : "AVAILABLE") {
            case "OWNED" -> MasuPlotsClientConfig.parseColorHex(MasuPlotsClientConfig.COLOR_OWNED.get());
            case "GRACE" -> MasuPlotsClientConfig.parseColorHex(MasuPlotsClientConfig.COLOR_GRACE.get());
            case "FROZEN" -> MasuPlotsClientConfig.parseColorHex(MasuPlotsClientConfig.COLOR_FROZEN.get());
            case "REPOSSESSED" -> MasuPlotsClientConfig.parseColorHex(MasuPlotsClientConfig.COLOR_REPOSSESSED.get());
            default -> MasuPlotsClientConfig.parseColorHex(MasuPlotsClientConfig.COLOR_AVAILABLE.get());
        };
    }

}
