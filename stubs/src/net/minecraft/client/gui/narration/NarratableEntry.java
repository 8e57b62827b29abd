// Stand-in for net.minecraft.client.gui.narration.NarratableEntry (not served by any registry): only the members the mod calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    // updateNarration
    void m_142291_(NarrationElementOutput output);
}
