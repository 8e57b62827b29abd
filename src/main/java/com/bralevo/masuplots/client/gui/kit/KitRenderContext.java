package com.bralevo.masuplots.client.gui.kit;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Per-frame state shared by the kit's drawing code: the content-to-screen y translation, the
 * active scissor (clip) stack, the audit collector, and the tooltip a widget deferred until the
 * rest of the frame has drawn.
 */
public final class KitRenderContext {

    /**
     * The frame's clip boxes, in screen space, each already intersected with the one below it.
     */
    private static final Deque<LayoutAudit.Box> CLIPS = new ArrayDeque<>();

    private static LayoutAudit audit;
    private static List<Component> tooltip;
    private static int translationY;

    private KitRenderContext() {
    }

    /**
     * Start a frame: reset the translation, tooltip and clip stack, and start an audit if asked.
     */
    public static void begin(int screenWidth, int screenHeight, boolean auditEnabled) {
        RenderSystem.m_187554_();
        // With auditing off the audit is null, and every audit call below does nothing.
        audit = auditEnabled ? new LayoutAudit(screenWidth, screenHeight) : null;
        translationY = 0;
        tooltip = null;
        CLIPS.clear();
    }

    /**
     * End the frame: verify the clip stack balanced, settle the audit, and hand back the deferred
     * tooltip for the screen to draw last.
     */
    public static FrameResult end() {
        // Before throwing, the stack is emptied and the same call popClip makes on its last pop is
        // made, so the next frame does not inherit a clip.
        if (!CLIPS.isEmpty()) {
            CLIPS.clear();
            RenderSystem.m_69471_();
            throw new IllegalStateException("Kit clip stack was not balanced at the end of the frame");
        }
        // Violations are empty, never null, when auditing is off. The tooltip stays null if none
        // was offered.
        List<LayoutAudit.Violation> violations = audit == null ? List.of() : audit.check();
        FrameResult result = new FrameResult(violations, tooltip);
        audit = null;
        tooltip = null;
        translationY = 0;
        return result;
    }

    /**
     * A content y on this frame, in screen space.
     */
    public static int toScreenY(int contentY) {
        // Example: after pushTranslation(-30), content y 50 maps to screen y 20.
        return contentY + translationY;
    }

    public static void pushTranslation(int deltaY) {
        // This total must move with the pose stack so toScreenY matches what is drawn. Give
        // popTranslation the same delta as its push.
        translationY += deltaY;
        PoseStack poseStack = RenderSystem.m_157191_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, deltaY, 0.0);
        RenderSystem.m_157182_();
    }

    public static void popTranslation(int deltaY) {
        translationY -= deltaY;
        RenderSystem.m_157191_().m_85849_();
        RenderSystem.m_157182_();
    }

    /**
     * Restrict drawing to a content-space rectangle, intersected with the enclosing clip.
     */
    public static void pushClip(int left, int top, int right, int bottom) {
        // Only y is converted, because x is never translated. An empty intersection is still
        // pushed so that pops stay paired.
        LayoutAudit.Box requested = new LayoutAudit.Box(left, toScreenY(top), right, toScreenY(bottom));
        LayoutAudit.Box effective = CLIPS.isEmpty() ? requested : CLIPS.peek().intersection(requested);
        CLIPS.push(effective);
        applyScissor(effective);
    }

    public static void popClip() {
        if (CLIPS.isEmpty()) {
            throw new IllegalStateException("popClip without a matching pushClip");
        }
        CLIPS.pop();
        if (CLIPS.isEmpty()) {
            RenderSystem.m_69471_();
            if (audit != null) {
                audit.setClip(null);
            }
        } else {
            // The enclosing box was intersected when it was pushed, so it is reapplied unchanged.
            applyScissor(CLIPS.peek());
        }
    }

    /**
     * True while layout is being audited.
     */
    public static boolean isAuditing() {
        return audit != null;
    }

    /**
     * The audit calls take content-space geometry and convert it to screen space here.
     */
    public static void auditLabel(int x, int y, int width, String text) {
        if (audit != null) {
            audit.addLabel(x, toScreenY(y), width, text);
        }
    }

    public static void auditBox(int left, int top, int right, int bottom, int topThickness) {
        if (audit != null) {
            audit.addBox(left, toScreenY(top), right, toScreenY(bottom), topThickness);
        }
    }

    public static void auditHorizontalLine(int left, int right, int y) {
        if (audit != null) {
            audit.addHorizontalLine(left, right, toScreenY(y));
        }
    }

    public static void auditVerticalLine(int x, int top, int bottom) {
        if (audit != null) {
            audit.addVerticalLine(x, toScreenY(top), toScreenY(bottom));
        }
    }

    /**
     * Offer this frame's tooltip; the screen draws it last.
     */
    public static void offerTooltip(List<Component> lines) {
        // The last offer in a frame wins. Both begin and end clear it.
        tooltip = lines;
    }

    private static void applyScissor(LayoutAudit.Box b) {
        if (audit != null) {
            audit.setClip(b);
        }
        Window window = Minecraft.m_91087_().m_91268_();
        double scale = window.m_85449_();
        // Boxes are in GUI pixels and the scissor is in window pixels. At scale 2, a box from x 10
        // to 110 becomes left 20, width 200.
        int screenLeft = (int) Math.round(b.left() * scale);
        // The scissor's y is counted back from the window value, so the box's bottom edge, scaled,
        // sets it rather than its top.
        int screenTop = (int) Math.round(window.m_85442_() - b.bottom() * scale);
        // An empty intersection can have right below left. Clamping gives a zero-size scissor
        // instead of a negative one.
        int screenWidth = (int) Math.round(Math.max(0, b.right() - b.left()) * scale);
        int screenHeight = (int) Math.round(Math.max(0, b.bottom() - b.top()) * scale);
        RenderSystem.m_69488_(screenLeft, screenTop, screenWidth, screenHeight);
    }

    /**
     * Everything a frame produced: the audit violations (empty when auditing is off) and the
     * deferred tooltip, if any.
     */
    public record FrameResult(List<LayoutAudit.Violation> violations, List<Component> tooltip) {

    }
}
