// Stand-in for com.mojang.blaze3d.systems.RenderSystem (not served by any registry): render state holder, draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;

/**
 * assertOnRenderThread checks nothing in this stub, while Minecraft throws off the render thread.
 */
public class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static boolean scissor;

    // assertOnRenderThread
    public static void m_187554_() {
    }

    // disableScissor
    public static void m_69471_() {
        scissor = false;
    }

    // enableScissor
    public static void m_69488_(int x, int y, int width, int height) {
        // Ignores the rectangle in this stub, unlike Minecraft, which clips drawing to it.
        scissor = true;
    }

    // getModelViewStack
    public static PoseStack m_157191_() {
        return MODEL_VIEW;
    }

    // applyModelViewMatrix
    public static void m_157182_() {
    }

    // enableBlend
    public static void m_69478_() {
    }

    // defaultBlendFunc
    public static void m_69453_() {
    }

    // blendFunc
    public static void m_69408_(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    // enableDepthTest
    public static void m_69482_() {
    }

    // setShaderColor
    public static void m_157429_(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    // setShaderTexture
    public static void m_157456_(int unit, ResourceLocation texture) {
    }
}
