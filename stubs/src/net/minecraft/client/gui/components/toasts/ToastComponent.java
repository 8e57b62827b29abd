// Stand-in for net.minecraft.client.gui.components.toasts.ToastComponent (not served by any registry): keeps the toasts added.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    private final Minecraft minecraft;
    /** Every toast added, in order; a host renders one to read its text. */
    public final List<Toast> added = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // addToast
    public void m_94922_(Toast toast) {
        added.add(toast);
    }

    // getMinecraft
    public Minecraft m_94929_() {
        return minecraft;
    }
}
