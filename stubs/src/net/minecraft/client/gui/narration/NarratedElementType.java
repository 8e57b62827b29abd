// Stand-in for net.minecraft.client.gui.narration.NarratedElementType (not served by any registry): only the members the mod calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
