package com.bralevo.masuplots.client.gui.widget;

import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;

/**
 * A themed single-line text field.
 *
 * The EditBox keeps all of its editing behaviour but only covers the text row; the surrounding
 * box, focus ring, optional search icon, placeholder and suffix are painted here.
 */
public final class AtlasTextField extends EditBox {

    /** How much can be typed. */
    private static final int MAX_LENGTH = 48;

    /** Horizontal gap between the box edge (or icon, or suffix) and the text. */
    private static final int PAD = 4;

    /** Gap between the top of the box and the text row. */
    private final int boxPaddingTop;

    /** Padding before the text, which grows by +12 when the search glyph is added. */
    private int boxPaddingLeft = PAD;

    /** Padding after the text, which grows by the suffix width. */
    private int boxPaddingRight = PAD;
    /**
     * Full height of the painted box; the text row inside it is always 8 pixels tall.
     */
    private final int boxHeight;

    private boolean searchGlyph;

    private Component placeholder = TextComponent.f_131282_;

    /** Drawn at the right edge; its width is taken from the text area. */
    private Component suffix = TextComponent.f_131282_;

    public AtlasTextField(Font font, int boxX, int boxY, int boxWidth, int boxHeight) {
        // The EditBox itself covers only the text row inside the box; its own background is
        // switched off.
        super(font,
                boxX + PAD,
                boxY + (boxHeight - 8) / 2,
                boxWidth - PAD * 2,
                8,
                TextComponent.f_131282_);
        // Centres the 8-pixel text row in the box. A 20-pixel box puts the row 6 below the top; an
        // odd leftover rounds down, so the spare pixel ends up below the text.
        this.boxPaddingTop = (boxHeight - 8) / 2;

        this.boxHeight = boxHeight;
        m_94182_(false);
        m_94199_(MAX_LENGTH);
        m_94202_(KitPainter.colors().onWood());
    }

    /** Space for a loupe at the left edge. Idempotent, so chaining it twice is safe. */
    public AtlasTextField withSearchGlyph() {
        if (searchGlyph) {
            return this;
        }

        searchGlyph = true;
        // Shift the text right to make room for the icon while the box stays where it is.
        boxPaddingLeft += KitTheme.SEARCH_ICON_SPACE;
        // f_93620_ and f_93618_ describe the text row. Moving it right by 12 and narrowing it by
        // 12 leaves boxLeft() and boxWidth() unchanged, because boxPaddingLeft grew by the same
        // 12.
        f_93620_ += KitTheme.SEARCH_ICON_SPACE;
        m_93674_(f_93618_ - KitTheme.SEARCH_ICON_SPACE);
        return this;
    }

    public AtlasTextField withPlaceholder(Component text) {
        this.placeholder = text;
        return this;
    }

    public AtlasTextField withSuffix(Component text) {
        int width = suffixWidth(text);
        // Only a non-empty suffix has taken width, so a replacement adjusts by the difference.
        // Swapping a 20-pixel suffix for a 30-pixel one narrows the text row by 10 and widens the
        // right padding by 10.
        int oldWidth = suffixWidth(suffix);
        this.suffix = text;
        boxPaddingRight += width - oldWidth;
        m_93674_(f_93618_ - width + oldWidth);

        return this;
    }

    /** The width a suffix takes beside the text: none when empty, else its text plus PAD. */
    private static int suffixWidth(Component suffix) {
        return suffix.getString().isEmpty() ? 0 : KitPainter.font().m_92852_(suffix) + PAD;
    }
    /** The visible box, for anything that needs to align to it rather than to the text. */
    public int boxLeft() { return f_93620_ - boxPaddingLeft; }
    public int boxTop() { return f_93621_ - boxPaddingTop; }

    public int boxWidth() { return f_93618_ + boxPaddingLeft + boxPaddingRight; }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // When m_94213_() is false nothing is painted, not even the box. The same check gates
        // hovering and clicks.
        if (!m_94213_()) {
            return;
        }

        // The box is derived from the text row plus paddings each frame, so it follows any later
        // move of the row.
        int bx = boxLeft();
        int by = boxTop();
        int bw = boxWidth();

        KitPainter.boxPart(pose, ThemePart.WELL, bx, by, bw, boxHeight);
        if (m_93696_()) {
            KitPainter.focusRing(pose, bx, by, bw, boxHeight);
        }

        if (searchGlyph) {
            // Centred vertically in the box.
            int sy = by + (boxHeight - ThemeIcon.SEARCH.height()) / 2;
            KitPainter.icon(pose, ThemeIcon.SEARCH, bx + PAD, sy);
        }

        if (!suffix.getString().isEmpty()) {
            // The suffix is right-aligned against the inner padding, at the text row's top.
            KitPainter.woodTextRight(pose, suffix, bx + bw - PAD, f_93621_, KitPainter.colors().placeholder());
        }

        // The placeholder shows only while the field is empty and unfocused. It is fitted to the
        // text row's width, so it cannot run under the icon or the suffix.
        if (m_94155_().isEmpty() && !placeholder.getString().isEmpty() && !m_93696_()) {
            KitPainter.fittedWoodText(pose, placeholder, f_93620_, f_93621_, f_93618_, KitPainter.colors().placeholder(), mouseX, mouseY);
        }

        // EditBox's own border is off; it only draws the text and cursor.
        m_94202_(KitPainter.colors().onWood());
        super.m_6303_(pose, mouseX, mouseY, partialTick);
    }

    // The whole painted box counts as the field for hovering and clicking, not just the text row.

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return m_94213_() && isInBox(mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (m_94213_() && isInBox(mouseX, mouseY)) {
            // Clamp the click onto the text row so EditBox accepts it and places the caret.
            double x = Math.max(f_93620_, Math.min(f_93620_ + f_93618_ - 1, mouseX));
            return super.m_6375_(x, f_93621_, button);
        }
        // Clicks outside the box are passed through unchanged, so EditBox's own handling of them
        // still applies.
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean isInBox(double mouseX, double mouseY) {
        // The bounds are half-open: the right and bottom edge pixels fall outside the box.
        return mouseX >= boxLeft() && mouseX < boxLeft() + boxWidth()
                && mouseY >= boxTop() && mouseY < boxTop() + boxHeight;
    }
}
