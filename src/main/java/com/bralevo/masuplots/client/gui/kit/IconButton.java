package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.BrowserAtlas;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.item.ItemStack;

/**
 * A kit icon button: an icon-button face with a centred icon - a 16px item stack
 * ({@link #ofItem}), a tinted wood glyph ({@link #ofGlyph}), or a themed icon
 * ({@link #ofThemeIcon}) - the face and icon dimming when disabled.  The name is the widget
 * message; the optional {@link #withValue(Component)} adds a second line to the hover tooltip,
 * and {@link #withoutTooltip()} drops the tooltip entirely.
 */
public final class IconButton extends Button {

    private final ItemStack item;
    private final ThemeIcon themeIcon;
    private final BrowserAtlas.Region glyph;
    private final int glyphColour;
    private Component value = TextComponent.f_131282_;
    private boolean selected;
    private boolean danger;
    private float iconOpacity = 1.0F;
    private boolean tooltipOnHover = true;

    private IconButton(int x, int y, int size, Component name, ItemStack item,
            ThemeIcon themeIcon, BrowserAtlas.Region glyph, int glyphColour, OnPress onPress) {
        // The face is square: size is both the width and the height.
        super(x, y, size, size, name, onPress);
        this.item = item;
        this.themeIcon = themeIcon;
        this.glyph = glyph;
        this.glyphColour = glyphColour;
    }

    /** A 20px item-stack icon button; a copy of the stack is kept. */
    public static IconButton ofItem(int x, int y, ItemStack item, Component name, OnPress onPress) {
        return new IconButton(x, y, KitTheme.ICON_BUTTON_SIZE, name, item.m_41777_(), null, null, 0, onPress);
    }

    /** A themed icon centred on a square face of {@code size}. */
    public static IconButton ofThemeIcon(int x, int y, int size, ThemeIcon icon,
            Component name, OnPress onPress) {
        return new IconButton(x, y, size, name, ItemStack.f_41583_, icon, null, 0, onPress);
    }

    /** A wood glyph from the atlas, tinted with {@code glyphColour} and centred on a square face. */
    public static IconButton ofGlyph(int x, int y, int size, BrowserAtlas.Region glyph,
            int glyphColour, Component name, OnPress onPress) {
        return new IconButton(x, y, size, name, ItemStack.f_41583_, null, glyph, glyphColour, onPress);
    }

    /** Line two the tooltip reads under the name. */
    public IconButton withValue(Component actionValue) {
        this.value = actionValue;
        // The builders return this, so they chain after a factory.
        return this;
    }

    /** The icon's opacity when enabled (default 1.0). */
    public IconButton withIconOpacity(float opacity) {
        this.iconOpacity = opacity;
        return this;
    }

    /** Paints the face in the danger button style. */
    public IconButton asDanger() {
        this.danger = true;
        return this;
    }

    /** Skips the hover tooltip. */
    public IconButton withoutTooltip() {
        this.tooltipOnHover = false;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /** The name line - the widget message. */
    public Component name() {
        return m_6035_();
    }

    public Component value() {
        return value;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Highlight needs f_93623_. A selected button keeps the hover face without the mouse.
        boolean highlight = f_93623_ && (selected || m_198029_());
        // Danger goes through ThemePart.button, which takes both highlight and f_93623_. The plain
        // face only swaps between the hover and normal parts.
        ThemePart face = danger
                ? ThemePart.button(ThemePart.ButtonStyle.DANGER, highlight, f_93623_)
                : highlight ? ThemePart.ICON_BUTTON_HOVER : ThemePart.ICON_BUTTON;
        if (f_93623_) {
            KitPainter.boxPart(pose, face, f_93620_, f_93621_, f_93618_, f_93619_);
        } else {
            // While f_93623_ is false the face draws at 0.45 opacity and an audit box covers its
            // bounds.
            KitPainter.part(pose, face, f_93620_, f_93621_, f_93618_, f_93619_, 0.45F);
            KitRenderContext.auditBox(f_93620_, f_93621_,
                    f_93620_ + f_93618_, f_93621_ + f_93619_, 1);
        }
        // Only one icon draws: the item stack is tested first, then the theme icon, then the
        // glyph.
        if (!item.m_41619_()) {
            // The item is 16 px, so on the 20 px face from ofItem it sits 2 px in from each edge.
            KitPainter.item(pose, item,
                    f_93620_ + (f_93618_ - 16) / 2, f_93621_ + (f_93619_ - 16) / 2, !f_93623_);
        } else if (themeIcon != null) {
            // withIconOpacity applies only while f_93623_ is true. Otherwise the icon is fixed at
            // 0.45 to match the face.
            float opacity = f_93623_ ? iconOpacity : 0.45F;
            KitPainter.iconCentered(pose, themeIcon, f_93620_, f_93621_, f_93618_, f_93619_, opacity);
        } else if (glyph != null) {
            float opacity = f_93623_ ? iconOpacity : 0.45F;
            // Centred by the glyph's own size, using integer halving.
            KitPainter.woodGlyph(pose, glyph,
                    f_93620_ + (f_93618_ - glyph.width) / 2,
                    f_93621_ + (f_93619_ - glyph.height) / 2, glyphColour, opacity);
        }
        if (tooltipOnHover && f_93622_) {
            // With empty value text the tooltip shows only the name line. Otherwise it shows the
            // name, then the value.
            KitRenderContext.offerTooltip(value.getString().isEmpty()
                    ? List.of(m_6035_()) : List.of(m_6035_(), value));
        }
    }
}
