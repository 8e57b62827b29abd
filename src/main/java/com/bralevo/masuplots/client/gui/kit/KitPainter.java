/*
 * Static helpers that draw the plot GUI's themed parts, icons, tinted glyphs, text, items and
 * coin-pile rows, either through the current theme painter or directly through the vanilla font
 * and item renderer. Most helpers that draw boxes, lines or labels also report the drawn geometry
 * to KitRenderContext. The fitted-text helpers offer a tooltip there when clipped text sits under
 * the mouse. Colour lookups pass the current theme to KitPalette on every call, so a theme change
 * shows up on the next frame. Coin rows are measured by coinGroupsWidth and then drawn from that
 * width, so the measuring and drawing advances have to stay equal.
 */
package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.MasuGuiTheme;
import com.bralevo.masugui.client.api.MasuTheme;
import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemePainter;
import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masugui.client.api.WindowFrame;
import com.bralevo.masuplots.client.gui.BrowserAtlas;
import com.bralevo.masuplots.client.gui.GuiSpriteRenderer;
import com.bralevo.masuplots.client.gui.TextLayout;
import com.bralevo.masuplots.common.economy.CoinTier;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepReminders;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Vanilla {@link GuiComponent} drawing primitives, themed parts, coin rows and text helpers.
 */
public final class KitPainter extends GuiComponent {
    /**
     * Maps a coin tier's item id to its pile sprite in the browser atlas. A tier whose id is
     * missing here has no sprite: hasCoinPile reports false for it and coinPile throws. Map.of
     * also rejects duplicate keys when the class loads.
     */
    private static final Map<String, BrowserAtlas.Region> COIN_PILES = Map.of(
            "the_vault:vault_bronze", BrowserAtlas.COIN_BRONZE,
            "the_vault:vault_silver", BrowserAtlas.COIN_SILVER,
            "the_vault:vault_gold", BrowserAtlas.COIN_GOLD,
            "the_vault:vault_platinum", BrowserAtlas.COIN_PLATINUM,
            "the_vault:vault_palladium", BrowserAtlas.COIN_PALLADIUM,
            "the_vault:vault_iridium", BrowserAtlas.COIN_IRIDIUM);
    /**
     * Colour factors used by FadedVertexConsumer. Red, green and blue are multiplied by 0.80 and
     * alpha by 0.42, so an opaque white vertex (255, 255, 255, 255) becomes (204, 204, 204, 107).
     */
    private static final float DISABLED_ITEM_BRIGHTNESS = 0.80F;
    private static final float DISABLED_ITEM_ALPHA = 0.42F;

    /**
     * Only the static helpers are used, so no instance is created.
     */
    private KitPainter() {
    }

    public static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    /**
     * Resolved again on every call rather than cached, so every helper sees the theme that is
     * current at draw time.
     */
    public static MasuTheme theme() {
        return MasuGuiTheme.current();
    }

    public static ThemeTextColors colors() {
        return theme().colors();
    }

    public static ThemePainter painter(PoseStack pose) {
        return MasuGuiTheme.painter(pose);
    }

    public static int stateColour(PlotState state) {
        return KitPalette.stateColour(state, theme());
    }

    /** Semantic state colour for text on a laid wooden panel. */
    public static int stateColourOnWood(PlotState state) {
        return KitPalette.stateColourOnWood(state);
    }

    public static int warningColour() {
        return KitPalette.warning(theme());
    }

    /** Warning colour legible on a laid wooden panel. */
    public static int warningOnWood() {
        return KitPalette.warningOnWood();
    }

    /** Legible "bad" red on a laid wooden panel. */
    public static int badOnWood() {
        return KitPalette.badOnWood();
    }

    public static int accentColour() {
        return KitPalette.accent(theme());
    }

    public static int upkeepStatusColour(UpkeepReminders.Status status) {
        return KitPalette.upkeepStatusColour(status, theme());
    }

    public static void fillRect(PoseStack pose, int left, int top, int right, int bottom, int argb) {
        GuiComponent.m_93172_(pose, left, top, right, bottom, argb);
    }

    public static void part(PoseStack pose, ThemePart part, int x, int y, int width, int height) {
        painter(pose).part(part, x, y, width, height);
    }

    public static void part(PoseStack pose, ThemePart part, int x, int y, int width, int height, float opacity) {
        // This opacity goes to the surface layer, while the icon overloads below fade the text
        // layer instead.
        painter(pose).withSurfaceOpacity(opacity).part(part, x, y, width, height);
    }

    public static void boxPart(PoseStack pose, ThemePart part, int x, int y, int width, int height) {
        part(pose, part, x, y, width, height);
        // The box is recorded by its edges (x, y, x + width, y + height) after it has been
        // painted.
        KitRenderContext.auditBox(x, y, x + width, y + height, 1);
    }

    public static void icon(PoseStack pose, ThemeIcon icon, int x, int y) {
        painter(pose).icon(icon, x, y);
    }

    public static void icon(PoseStack pose, ThemeIcon icon, int x, int y, float opacity) {
        painter(pose).withTextOpacity(opacity).icon(icon, x, y);
    }

    public static void iconCentered(PoseStack pose, ThemeIcon icon, int x, int y, int width, int height) {
        painter(pose).iconCentered(icon, x, y, width, height);
    }

    public static void iconCentered(PoseStack pose, ThemeIcon icon, int x, int y, int width, int height,
            float opacity) {
        painter(pose).withTextOpacity(opacity).iconCentered(icon, x, y, width, height);
    }

    public static void iconButton(PoseStack pose, ThemeIcon icon, int x, int y, boolean hovered) {
        painter(pose).iconButton(icon, x, y, hovered);
    }

    public static void window(PoseStack pose, WindowFrame frame) {
        painter(pose).window(frame);
    }

    public static void popup(PoseStack pose, int x, int y, int width, int height) {
        painter(pose).popup(x, y, width, height);
    }

    /**
     * Draw a one-pixel half-transparent outline inset by one pixel from a control edge, in the
     * theme's on-wood key colour.
     */
    public static void focusRing(PoseStack pose, int left, int top, int width, int height) {
        // Keeps the key colour's RGB and forces alpha to 0x80; for example, 0xFF3A2A1C becomes
        // 0x803A2A1C.
        int ring = 0x80000000 | (colors().onWoodKey() & 0x00ffffff);
        int x1 = left + 1;
        int y1 = top + 1;
        int x2 = left + width - 1;
        int y2 = top + height - 1;
        // The top and bottom strips span the full inset width, and the side strips run only
        // between them, so the half-transparent corners are not painted twice and darkened. With
        // left 10 and width 20, both rows cover x 11 to 29 and the sides sit at x 11 and x 28.
        fillRect(pose, x1, y1, x2, y1 + 1, ring);
        fillRect(pose, x1, y2 - 1, x2, y2, ring);
        fillRect(pose, x1, y1 + 1, x1 + 1, y2 - 1, ring);
        fillRect(pose, x2 - 1, y1 + 1, x2, y2 - 1, ring);
    }

    public static void glyph(PoseStack pose, BrowserAtlas.Region region, int x, int y, int argb) {
        // Full opacity; only the RGB of argb is used, because drawTintedGlyph reads no alpha
        // channel from it.
        drawTintedGlyph(pose, region, x, y, argb, 1.0F);
    }

    /**
     * Draw a small tinted glyph on a laid wooden panel. Unlike {@link #glyph}, the tint is first
     * mapped through the theme's on-wood colours.
     */
    public static void woodGlyph(PoseStack pose, BrowserAtlas.Region region, int x, int y, int argb,
            float opacity) {
        drawTintedGlyph(pose, region, x, y, colors().onWood(argb), opacity);
    }

    private static void drawTintedGlyph(PoseStack pose, BrowserAtlas.Region region, int x, int y,
            int argb, float opacity) {
        GuiSpriteRenderer.bindAtlas();
        RenderSystem.m_69478_();
        // The opacity argument becomes the alpha of the tint, in place of any alpha in argb.
        RenderSystem.m_157429_(red(argb), green(argb), blue(argb), opacity);
        GuiSpriteRenderer.blitStretched(pose, region, x, y, region.width, region.height);
        // Resets the colour to 1, 1, 1, 1 so the tint does not carry into later atlas draws.
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void hairline(PoseStack pose, int left, int right, int y) {
        // hairline and dottedRule paint the same one-pixel dotted divider, but only hairline
        // records it as a horizontal line for the audit.
        part(pose, ThemePart.DIVIDER_DOTTED, left, y, right - left, 1);
        KitRenderContext.auditHorizontalLine(left, right, y);
    }

    public static void dottedRule(PoseStack pose, int left, int right, int y) {
        part(pose, ThemePart.DIVIDER_DOTTED, left, y, right - left, 1);
    }

    public static void scrollbar(PoseStack pose, int left, int top, int height, ScrollState scroll) {
        part(pose, ThemePart.SCROLL_TRACK, left, top, KitTheme.SCROLLBAR_WIDTH, height);
        // Thumb height is at least MIN_SCROLL_THUMB but never taller than the track. A track of
        // 100 with a computed thumb of 3 gives 8, and a track of 5 gives 5.
        int thumbHeight = Math.min(height, Math.max(MIN_SCROLL_THUMB, scroll.thumbHeight(height)));
        // Caps the offset so the thumb's bottom stays inside the track: with height 100, thumb 8
        // and a computed top of 97, the thumb starts at top + 92.
        int thumbTop = top + Math.min(height - thumbHeight, scroll.thumbTop(height));
        part(pose, ThemePart.SCROLL_THUMB, left, thumbTop, KitTheme.SCROLLBAR_WIDTH, thumbHeight);
        KitRenderContext.auditVerticalLine(left, top, top + height);
    }

    /**
     * Returns the measured width so callers can advance a cursor. The audit gets the position, the
     * width and the plain string of the component.
     */
    public static int text(PoseStack pose, Component text, int x, int y, int argb) {
        Font font = font();
        painter(pose).bodyText(font, text, x, y, argb);
        int width = font.m_92852_(text);
        KitRenderContext.auditLabel(x, y, width, text.getString());
        return width;
    }

    public static int text(PoseStack pose, String text, int x, int y, int argb) {
        return text(pose, new TextComponent(text), x, y, argb);
    }

    public static int textRight(PoseStack pose, Component text, int rightX, int y, int argb) {
        // Starts the text one full width left of rightX, so it ends at rightX.
        return text(pose, text, rightX - font().m_92852_(text), y, argb);
    }

    public static int textCentred(PoseStack pose, Component text, int centreX, int y, int argb) {
        // Uses integer halving: a width of 31 centred on 100 starts at 85.
        return text(pose, text, centreX - font().m_92852_(text) / 2, y, argb);
    }

    /**
     * Text printed directly into a laid wooden panel, drawn with the theme painter's wood text
     * style.
     */
    public static int woodText(PoseStack pose, Component text, int x, int y, int argb) {
        Font font = font();
        painter(pose).woodText(font, text, x, y, argb);
        int width = font.m_92852_(text);
        KitRenderContext.auditLabel(x, y, width, text.getString());
        return width;
    }

    public static int woodText(PoseStack pose, String text, int x, int y, int argb) {
        return woodText(pose, new TextComponent(text), x, y, argb);
    }

    public static int woodTextRight(PoseStack pose, Component text, int rightX, int y, int argb) {
        return woodText(pose, text, rightX - font().m_92852_(text), y, argb);
    }

    public static int woodTextCentred(PoseStack pose, Component text, int centreX, int y, int argb) {
        return woodText(pose, text, centreX - font().m_92852_(text) / 2, y, argb);
    }

    /** Draw on-wood text clipped to the available width and expose the full value in a tooltip. */
    public static int fittedWoodText(PoseStack pose, Component text, int x, int y, int maxWidth,
            int argb, int mouseX, int mouseY) {
        Font font = font();
        String raw = text.getString();
        // Clipping works on the plain string, so the drawn text loses the component's styling; the
        // tooltip still shows the original component.
        String shown = TextLayout.fit(raw, maxWidth, font::m_92895_);
        int width = woodText(pose, shown, x, y, argb);
        // Hover box is the width of the shown text, 10 pixels tall and starting one pixel above y.
        // A tooltip is only offered when the text was actually shortened.
        if (!shown.equals(raw) && isOver(mouseX, mouseY, x, y - 1, width, 10)) {
            KitRenderContext.offerTooltip(List.of(text));
        }
        return width;
    }

    /**
     * Draw an action label on a button face. Secondary faces use the theme's button ink, disabled
     * faces mute their label without a shadow, and all other faces use shadowed on-wood text.
     */
    public static int buttonText(PoseStack pose, Component text, ThemePart face, int x, int y,
            int maxWidth, int mouseX, int mouseY) {
        Font font = font();
        String raw = text.getString();
        String shown = TextLayout.fit(raw, maxWidth, font::m_92895_);
        ThemeTextColors colors = colors();
        int colour;
        boolean shadow;
        // Secondary faces take their ink and shadow setting from the theme, the four disabled
        // faces are muted with no shadow, and every other face gets on-wood text with a shadow.
        switch (face) {
            case BUTTON_SECONDARY, BUTTON_SECONDARY_HOVER -> {
                colour = colors.buttonInk();
                shadow = colors.buttonShadow();
            }
            case BUTTON_SECONDARY_DISABLED, BUTTON_PRIMARY_DISABLED,
                 BUTTON_DANGER_DISABLED, BUTTON_ACCENT_DISABLED -> {
                colour = colors.muted();
                shadow = false;
            }
            default -> {
                colour = colors.onWood();
                shadow = true;
            }
        }
        // The shadow flag picks between the two font draw calls.
        if (shadow) {
            font.m_92750_(pose, shown, x, y, colour);
        } else {
            font.m_92883_(pose, shown, x, y, colour);
        }
        // Width and audit use the clipped string, matching what was drawn.
        int width = font.m_92895_(shown);
        KitRenderContext.auditLabel(x, y, width, shown);
        if (!shown.equals(raw) && isOver(mouseX, mouseY, x, y - 1, width, 10)) {
            KitRenderContext.offerTooltip(List.of(text));
        }
        return width;
    }

    /** Draw text clipped to the available width and expose the full value in a tooltip. */
    public static int fittedText(PoseStack pose, String text, int x, int y, int maxWidth, int argb,
            int mouseX, int mouseY) {
        Font font = font();
        String shown = TextLayout.fit(text, maxWidth, font::m_92895_);
        int width = text(pose, shown, x, y, argb);
        if (!shown.equals(text) && isOver(mouseX, mouseY, x, y - 1, width, 10)) {
            // The tooltip rebuilds a plain text component from the full string.
            KitRenderContext.offerTooltip(List.of(new TextComponent(text)));
        }
        return width;
    }

    public static int fittedText(PoseStack pose, Component text, int x, int y, int maxWidth, int argb,
            int mouseX, int mouseY) {
        // Flattens the component to a plain string, so styling is lost in both the drawn text and
        // the tooltip, unlike fittedWoodText.
        return fittedText(pose, text.getString(), x, y, maxWidth, argb, mouseX, mouseY);
    }

    public static int wrappedText(PoseStack pose, String text, int x, int y, int width, int maxLines,
            int argb, int lineHeight) {
        // Returns the height used, lines times lineHeight: 3 lines at 10 gives 30, and an empty
        // wrap result gives 0.
        List<String> lines = TextLayout.wrap(text, width, maxLines, font()::m_92895_);
        for (int index = 0; index < lines.size(); index++) {
            text(pose, lines.get(index), x, y + index * lineHeight, argb);
        }
        return lines.size() * lineHeight;
    }

    /** Wrap text and carry formatting codes across lines so emphasis survives a line break. */
    public static int formattedWrappedText(PoseStack pose, String text, int x, int y, int width,
            int maxLines, int argb, int lineHeight) {
        // Formatting is carried across lines only after wrapping, so line breaks are decided on
        // the raw text.
        List<String> lines = TextLayout.carryFormatting(
                TextLayout.wrap(text, width, maxLines, font()::m_92895_));
        for (int index = 0; index < lines.size(); index++) {
            text(pose, lines.get(index), x, y + index * lineHeight, argb);
        }
        return lines.size() * lineHeight;
    }

    public static int wrappedTextHeight(String text, int width, int maxLines, int lineHeight) {
        // Measures the height without drawing. It uses the same wrap call as wrappedText, so a
        // measured block matches its drawn height as long as both use equal arguments.
        return TextLayout.wrap(text, width, maxLines, font()::m_92895_).size() * lineHeight;
    }

    /** A two-column statistic row: fitted label on the left, value right-aligned at right. */
    public static void statRow(PoseStack pose, Component label, Component value, int left, int right,
            int y, int valueColour, int mouseX, int mouseY) {
        int valueWidth = font().m_92852_(value);
        // The label gets what is left after the value and the gap, floored at 0. With left 0,
        // right 120 and a value 30 wide, the label has 90 minus STAT_VALUE_GAP.
        int labelRoom = Math.max(0, right - left - valueWidth - KitTheme.STAT_VALUE_GAP);
        fittedText(pose, label, left, y, labelRoom, colors().label(), mouseX, mouseY);
        textRight(pose, value, right, y, valueColour);
    }

    /** A statistic row ending in coin-pile groups instead of coin words. */
    public static void coinStatRow(PoseStack pose, Component label, List<CoinGroups.Group> groups,
            Component suffix, int left, int right, int y, int countColour, int mouseX, int mouseY) {
        // An empty suffix takes no room; otherwise its width includes a 3-pixel gap before it.
        int suffixWidth = suffix.getString().isEmpty() ? 0 : font().m_92852_(suffix) + 3;
        int valueWidth = coinGroupsWidth(groups) + suffixWidth;
        int labelRoom = Math.max(0, right - left - valueWidth - KitTheme.STAT_VALUE_GAP);
        fittedText(pose, label, left, y, labelRoom, colors().label(), mouseX, mouseY);
        if (suffixWidth > 0) {
            textRight(pose, suffix, right, y, colors().muted());
        }
        // Coin groups end at the suffix's reserved left edge, which includes the 3-pixel gap.
        coinGroups(pose, groups, right - suffixWidth, y, countColour);
    }

    /** Small colour pip with state name; returns the total width consumed with its gap. */
    public static int stateBadge(PoseStack pose, PlotState state, Component stateName, int rightX,
            int y) {
        int colour = stateColour(state);
        int width = font().m_92852_(stateName);
        // A 4 by 4 pip whose right edge is 5 pixels left of the text. For a name 40 wide at rightX
        // 200, the pip covers x 151 to 155, the text covers 160 to 200, and the method returns 49.
        fillRect(pose, rightX - width - 9, y + 2, rightX - width - 5, y + 6, colour);
        textRight(pose, stateName, rightX, y, colour);
        return width + 9;
    }

    public static void item(PoseStack pose, ItemStack stack, int x, int y) {
        Minecraft.m_91087_().m_91291_().m_115203_(stack, x, y);
    }

    /** Draw an item like {@link #item}, or dimmed and translucent when disabled. */
    public static void item(PoseStack pose, ItemStack stack, int x, int y, boolean disabled) {
        // Enabled items take the plain path; only disabled ones go through the faded renderer.
        if (!disabled) {
            item(pose, stack, x, y);
            return;
        }
        renderFadedItem(stack, x, y);
    }

    private static void renderFadedItem(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ItemRenderer itemRenderer = minecraft.m_91291_();
        BakedModel model = itemRenderer.m_174264_(stack, null, minecraft.f_91074_, 0);
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        bufferSource.m_109911_(); // flush pending batches before changing render state

        minecraft.m_91097_().m_118506_(InventoryMenu.f_39692_).m_117960_(false, false);
        RenderSystem.m_157456_(0, InventoryMenu.f_39692_);
        RenderSystem.m_69478_();
        // Standard alpha blending, so the reduced alpha written by FadedVertexConsumer shows as
        // translucency.
        RenderSystem.m_69408_(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Clears any leftover tint so only the vertex colours decide how dim the item is.
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);

        PoseStack modelView = RenderSystem.m_157191_();
        // The entry pushed here is popped in the finally block, so the shared model-view stack is
        // restored even if rendering throws. Until then it places the item at (x, y) with a raised
        // depth, centres it in a 16-pixel slot, flips y and scales by 16.
        modelView.m_85836_();
        modelView.m_85837_(x, y, 150.0F + itemRenderer.f_115093_);
        modelView.m_85837_(8.0D, 8.0D, 0.0D);
        modelView.m_85841_(1.0F, -1.0F, 1.0F);
        modelView.m_85841_(16.0F, 16.0F, 16.0F);
        RenderSystem.m_157182_();

        // Models for which m_7547_ is false are drawn with the flat lighting setup, which is
        // switched back in the finally block.
        boolean flatLit = !model.m_7547_();
        if (flatLit) {
            Lighting.m_84930_();
        }
        try {
            // Every buffer the renderer asks for is first swapped to a translucent render type,
            // then wrapped so each vertex colour is dimmed and faded.
            MultiBufferSource translucentSource = renderType -> new FadedVertexConsumer(
                    bufferSource.m_6299_(translucentItemRenderType(renderType)),
                    DISABLED_ITEM_BRIGHTNESS, DISABLED_ITEM_ALPHA);
            itemRenderer.m_115143_(stack, ItemTransforms.TransformType.GUI, false, new PoseStack(),
                    translucentSource, 15728880, OverlayTexture.f_118083_, model);
            // Flushes the faded geometry now, while this texture, blend and model-view setup is
            // still in place.
            bufferSource.m_109911_();
            RenderSystem.m_69482_();
        } finally {
            if (flatLit) {
                Lighting.m_84931_();
            }
            modelView.m_85849_();
            RenderSystem.m_157182_();
        }
    }

    /** Dim and fade an item's vertex colours, passing every other vertex element through. */
    private static final class FadedVertexConsumer implements VertexConsumer {
        /**
         * Target for every vertex element; only colour calls are changed on the way through.
         */
        private final VertexConsumer delegate;
        private final float brightness;
        private final float alpha;

        private FadedVertexConsumer(VertexConsumer delegate, float brightness, float alpha) {
            this.delegate = delegate;
            this.brightness = brightness;
            this.alpha = alpha;
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        /**
         * Integer colours are scaled per channel and clamped to 0 to 255.
         */
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(scaleChannel(red, brightness), scaleChannel(green, brightness),
                    scaleChannel(blue, brightness), scaleChannel(alpha, this.alpha));
            return this;
        }

        @Override public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override public void m_5752_() { delegate.m_5752_(); }

        @Override public void m_142461_(int red, int green, int blue, int alpha) {
            delegate.m_142461_(scaleChannel(red, brightness), scaleChannel(green, brightness),
                    scaleChannel(blue, brightness), scaleChannel(alpha, this.alpha));
        }

        @Override public void m_141991_() { delegate.m_141991_(); }

        @Override
        public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                float u, float v, int packedOverlay, int packedLight, float normalX, float normalY,
                float normalZ) {
            // The float path multiplies directly, without rounding or clamping.
            delegate.m_5954_(x, y, z, red * brightness, green * brightness, blue * brightness,
                    alpha * this.alpha, u, v, packedOverlay, packedLight, normalX, normalY, normalZ);
        }

        /**
         * Rounds first, then clamps: 200 times 0.80 gives 160, and 255 times 0.42 is 107.1, which
         * rounds to 107.
         */
        private static int scaleChannel(int value, float factor) {
            return Math.max(0, Math.min(255, Math.round(value * factor)));
        }
    }

    /** Translate sheet item render types to their translucent counterparts. */
    private static RenderType translucentItemRenderType(RenderType type) {
        // Three sheet types share one translucent sheet type, and three others get a translucent
        // type built on their own sheet texture. Any other type is returned unchanged and keeps
        // its own blending.
        if (type == Sheets.m_110790_() || type == Sheets.m_110789_()
                || type == Sheets.m_110791_()) {
            return Sheets.m_110792_();
        }
        if (type == Sheets.m_110788_()) return RenderType.m_110470_(Sheets.f_110740_);
        if (type == Sheets.m_110786_()) return RenderType.m_110470_(Sheets.f_110735_);
        if (type == Sheets.m_110785_()) return RenderType.m_110470_(Sheets.f_110736_);
        return type;
    }

    /**
     * Draws the item first, then the count overlay on top with the GUI font.
     */
    public static void itemWithCount(PoseStack pose, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91291_().m_115203_(stack, x, y);
        minecraft.m_91291_().m_115169_(font(), stack, x, y);
    }

    public static List<Component> itemTooltip(ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Uses the advanced tooltip flag when the client option read here is set, otherwise the
        // normal one.
        return stack.m_41651_(minecraft.f_91074_, minecraft.f_91066_.f_92125_
                ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL);
    }

    /**
     * Half-open ranges: left 10 and width 5 match x 10 to 14. A zero or negative width or height
     * never matches.
     */
    public static boolean isOver(int mouseX, int mouseY, int left, int top, int width, int height) {
        return mouseX >= left && mouseX < left + width
                && mouseY >= top && mouseY < top + height;
    }

    public static boolean hasCoinPile(CoinTier tier) {
        // Lets callers check for a sprite before calling coinPile, which throws when there is
        // none.
        return COIN_PILES.containsKey(tier.itemId());
    }

    public static void coinPile(PoseStack pose, CoinTier tier, int x, int y) {
        BrowserAtlas.Region region = COIN_PILES.get(tier.itemId());
        if (region == null) {
            throw new IllegalArgumentException("No coin pile sprite for " + tier.itemId());
        }
        GuiSpriteRenderer.bindAtlas();
        GuiSpriteRenderer.blitStretched(pose, region, x, y, region.width, region.height);
    }

    /**
     * Adds 3 pixels between groups but not before the first. A more-marker counts as the width of
     * "+", and a count group counts as its digits plus 1 plus a 9-pixel pile. For counts "12" and
     * "5" this gives (w12 + 10) + 3 + (w5 + 10).
     */
    public static int coinGroupsWidth(List<CoinGroups.Group> groups) {
        Font font = font();
        int width = 0;
        for (CoinGroups.Group group : groups) {
            if (width > 0) {
                width += 3;
            }
            width += group.isMoreMarker()
                    ? font.m_92895_("+")
                    : font.m_92895_(Long.toString(group.count())) + 1 + 9;
        }
        return width;
    }

    /** Draw right-aligned counts and small piles; returns the total width. */
    public static int coinGroups(PoseStack pose, List<CoinGroups.Group> groups, int rightX, int y) {
        return coinGroups(pose, groups, rightX, y, colors().price());
    }

    public static int coinGroups(PoseStack pose, List<CoinGroups.Group> groups, int rightX, int y,
            int countColour) {
        int width = coinGroupsWidth(groups);
        // Starts at rightX minus the measured width. The drawing advances match the measuring: "+"
        // plus 3 for the marker, and digits plus 1 then 12 (a 9-pixel pile plus the 3-pixel gap)
        // for a count group. So the row ends at rightX, with the last group's gap never drawn.
        int cursor = rightX - width;
        for (CoinGroups.Group group : groups) {
            if (group.isMoreMarker()) {
                cursor += text(pose, "+", cursor, y, colors().muted()) + 3;
                continue;
            }
            cursor += text(pose, Long.toString(group.count()), cursor, y, countColour) + 1;
            coinPile(pose, group.tier(), cursor, y);
            cursor += 12;
        }
        return width;
    }

    public static int labelRoom(int controlWidth, int iconWidth) {
        // Reserves the icon plus 8 pixels: a 100-wide control with a 16-wide icon leaves 76. The
        // result is not floored and can go negative.
        return controlWidth - iconWidth - 8;
    }

    private static float red(int colour) {
        // Each helper takes one 8-bit channel as a fraction of 255: 0xFF8040 gives red 1.0, green
        // about 0.502 and blue about 0.251. Alpha is not read.
        return ((colour >> 16) & 0xff) / 255.0F;
    }

    private static float green(int colour) {
        return ((colour >> 8) & 0xff) / 255.0F;
    }

    private static float blue(int colour) {
        return (colour & 0xff) / 255.0F;
    }

    /** Smallest scrollbar thumb the kit draws. */
    private static final int MIN_SCROLL_THUMB = 8;
}
