package com.bralevo.masuplots.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

/**
 * Blits exact stretched sprites (the browser coins and tab glyphs) from the shared browser atlas.
 * Unlike tiled panels these are drawn once at an explicit size and must NOT be tiled. Bind the
 * atlas once with {@link #bindAtlas()} at the start of a draw pass, then {@link #blitStretched}.
 */
public final class GuiSpriteRenderer {

    private GuiSpriteRenderer() {
    }

    /** Binds the browser atlas and resets the colour so sprites draw un-tinted until set otherwise. */
    public static void bindAtlas() {
        // blitStretched only passes atlas coordinates, so this bind must come first in every draw
        // pass.
        RenderSystem.m_157456_(0, BrowserAtlas.TEXTURE);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        // Blending on, with the default blend function.
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
    }

    /**
     * Stretches one atlas sprite to {@code width}&times;{@code height}. The caller owns the colour
     * ({@link #bindAtlas()} resets it to white for plain blits).
     */
    public static void blitStretched(PoseStack pose, BrowserAtlas.Region region, int x, int y, int width, int height) {
        // The source is the region's own size and the destination is width by height. A 9 by 7
        // coin drawn at 18 by 14 is therefore scaled twice over, not tiled.
        GuiComponent.m_93160_(pose, x, y, width, height,
                region.u, region.v, region.width, region.height,
                BrowserAtlas.ATLAS_WIDTH, BrowserAtlas.ATLAS_HEIGHT);
    }
}
