// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (not served by any registry): only the members the mod calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    // add
    void m_169146_(NarratedElementType type, Component contents);
}
