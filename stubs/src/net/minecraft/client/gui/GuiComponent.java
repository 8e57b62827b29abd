// Stand-in for net.minecraft.client.gui.GuiComponent (not served by any registry): drawing helpers that draw nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public abstract class GuiComponent {
    // fill
    public static void m_93172_(PoseStack pose, int left, int top, int right, int bottom, int colour) {
    }

    // blit(pose, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight)
    public static void m_93160_(PoseStack pose, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }
}
