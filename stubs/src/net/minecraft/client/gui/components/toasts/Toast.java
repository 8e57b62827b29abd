// Stand-in for net.minecraft.client.gui.components.toasts.Toast (not served by any registry): only the members the mod calls.
package net.minecraft.client.gui.components.toasts;

import com.mojang.blaze3d.vertex.PoseStack;

public interface Toast {
    // render
    Visibility m_7172_(PoseStack pose, ToastComponent toasts, long visibleMillis);

    // width
    default int m_7828_() {
        return 160;
    }

    // height
    default int m_94899_() {
        return 32;
    }

    public static enum Visibility { SHOW, HIDE }
}
