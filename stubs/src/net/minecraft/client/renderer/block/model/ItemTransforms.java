// Stand-in for net.minecraft.client.renderer.block.model.ItemTransforms (not served by any registry): only the members the mod calls.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static enum TransformType { NONE, GUI, GROUND, FIXED }
}
