// Stand-in for com.bralevo.masugui.client.api.ThemePainter (masugui theme library): paints nothing; text is passed to the font (which records it).
package com.bralevo.masugui.client.api;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class ThemePainter {
    private final PoseStack pose;
    private final MasuTheme theme;
    private float surfaceOpacity = 1.0F;
    private float textOpacity = 1.0F;

    ThemePainter(PoseStack pose, MasuTheme theme) {
        this.pose = pose;
        this.theme = theme;
    }

    public ThemePainter withSurfaceOpacity(float opacity) {
        this.surfaceOpacity = opacity;
        return this;
    }

    public ThemePainter withTextOpacity(float opacity) {
        this.textOpacity = opacity;
        return this;
    }

    public void part(ThemePart part, int x, int y, int width, int height) {
    }

    public void icon(ThemeIcon icon, int x, int y) {
    }

    public void iconCentered(ThemeIcon icon, int x, int y, int width, int height) {
        icon(icon, x + (width - icon.width()) / 2, y + (height - icon.height()) / 2);
    }

    public void iconButton(ThemeIcon icon, int x, int y, boolean hovered) {
    }

    public void window(WindowFrame frame) {
    }

    public void popup(int x, int y, int width, int height) {
    }

    public void plainFrame(int x, int y, int width, int height) {
    }

    public void bodyText(Font font, Component text, int x, int y, int argb) {
        font.m_92883_(pose, text.getString(), x, y, withOpacity(argb));
    }

    public void woodText(Font font, Component text, int x, int y, int argb) {
        font.m_92750_(pose, text.getString(), x, y, withOpacity(argb));
    }

    private int withOpacity(int argb) {
        int alpha = Math.round(((argb >>> 24) == 0 ? 255 : (argb >>> 24)) * textOpacity);
        return (alpha << 24) | (argb & 0xFFFFFF);
    }
}
