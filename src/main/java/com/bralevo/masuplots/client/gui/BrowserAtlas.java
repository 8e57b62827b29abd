package com.bralevo.masuplots.client.gui;

import net.minecraft.resources.ResourceLocation;

/**
 * The atlas of MasuPlots-only sprites: the landmark coins and the browser tab glyphs. They are
 * hand-stretched by {@link GuiSpriteRenderer}. Regions are pixel rectangles on the 64&times;16
 * atlas.
 */
public final class BrowserAtlas {

    /**
     * Must be a 64 by 16 image; every Region is measured in that image's pixels.
     */
    public static final ResourceLocation TEXTURE = new ResourceLocation(
            "masuplots", "textures/gui/browser_atlas.png");

    /**
     * These are passed as the texture size to every blit, so resizing the image without changing
     * them makes every sprite sample the wrong area.
     */
    public static final int ATLAS_WIDTH = 64;
    public static final int ATLAS_HEIGHT = 16;

    /**
     * A pixel rectangle on the atlas. {@code border} is the border thickness baked into the
     * sprite (zero for icons drawn without borders).
     */
    public static final class Region {
        public final int u;
        public final int v;
        public final int width;
        public final int height;
        public final int border;

        /**
         * A region must lie inside ATLAS_WIDTH by ATLAS_HEIGHT, or the blit samples past the
         * sprite.
         */
        public Region(int u, int v, int width, int height, int border) {
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
            this.border = border;
        }
    }

    // Landmark coins.
    public static final Region COIN_BRONZE = new Region(0, 0, 9, 7, 0);
    /**
     * Each coin starts 10 pixels after the previous one: 9 wide plus a 1-pixel gap. The last coin
     * spans u 50 to 58 of the 64-pixel width.
     */
    public static final Region COIN_SILVER = new Region(10, 0, 9, 7, 0);
    public static final Region COIN_GOLD = new Region(20, 0, 9, 7, 0);
    public static final Region COIN_PLATINUM = new Region(30, 0, 9, 7, 0);
    public static final Region COIN_PALLADIUM = new Region(40, 0, 9, 7, 0);
    public static final Region COIN_IRIDIUM = new Region(50, 0, 9, 7, 0);

    // Browser tab glyphs.
    public static final Region GLYPH_REFRESH = new Region(0, 8, 7, 7, 0);
    /**
     * Glyphs sit on row v=8, one pixel below the 7-tall coins, each with a 1-pixel gap: refresh
     * covers u 0-6, flag 8-13, pin 15-19.
     */
    public static final Region GLYPH_FLAG = new Region(8, 8, 6, 7, 0);
    public static final Region GLYPH_PIN = new Region(15, 8, 5, 7, 0);

    private BrowserAtlas() {
    }
}
