// Stand-in for net.minecraft.client.gui.Font (not served by any registry): fixed-width font that records what it draws.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class Font {
    /** Every char is this many pixels wide (formatting codes take none). */
    public static final int CHAR_WIDTH = 6;

    /** Text drawn since the host last cleared it, in screen coordinates. */
    public static final List<Drawn> DRAWN = new ArrayList<>();

    public record Drawn(String text, int x, int y, int colour) {
    }

    // width(String)
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += CHAR_WIDTH;
        }
        return width;
    }

    // width(FormattedText)
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    // plainSubstrByWidth: the longest prefix no wider than maxWidth
    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    // drawShadow
    public int m_92750_(PoseStack pose, String text, float x, float y, int colour) {
        return record(pose, text, x, y, colour);
    }

    // draw
    public int m_92883_(PoseStack pose, String text, float x, float y, int colour) {
        return record(pose, text, x, y, colour);
    }

    private int record(PoseStack pose, String text, float x, float y, int colour) {
        float[] p = pose.m_85850_().m_85861_().transform(x, y, 0.0F);
        p = RenderSystem.m_157191_().m_85850_().m_85861_().transform(p[0], p[1], p[2]);
        DRAWN.add(new Drawn(text, Math.round(p[0]), Math.round(p[1]), colour));
        return (int) x + m_92895_(text);
    }
}
