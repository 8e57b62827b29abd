// Stand-in for net.minecraft.client.renderer.Sheets (not served by any registry): atlas sheets as named render types.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    // BANNER_SHEET, SHIELD_SHEET, BED_SHEET atlas locations
    public static final ResourceLocation f_110735_ = new ResourceLocation("textures/atlas/shield_patterns.png");
    public static final ResourceLocation f_110736_ = new ResourceLocation("textures/atlas/banner_patterns.png");
    public static final ResourceLocation f_110740_ = new ResourceLocation("textures/atlas/chest.png");

    // solidBlockSheet
    public static RenderType m_110789_() {
        // These return types looked up by name alone and tied to no atlas texture, whereas
        // Minecraft builds its sheet types on atlas textures.
        return RenderType.named("solid_block_sheet");
    }

    // cutoutBlockSheet
    public static RenderType m_110790_() {
        return RenderType.named("cutout_block_sheet");
    }

    // translucentItemSheet-like
    public static RenderType m_110791_() {
        return RenderType.named("cutout_item_sheet");
    }

    // translucentCullBlockSheet
    public static RenderType m_110792_() {
        return RenderType.named("translucent_cull_block_sheet");
    }

    // chestSheet
    public static RenderType m_110788_() {
        return RenderType.named("chest_sheet");
    }

    // shieldSheet
    public static RenderType m_110786_() {
        return RenderType.named("shield_sheet");
    }

    // bannerSheet
    public static RenderType m_110785_() {
        return RenderType.named("banner_sheet");
    }
}
