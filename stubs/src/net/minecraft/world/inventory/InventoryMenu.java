// Stand-in for net.minecraft.world.inventory.InventoryMenu (not served by any registry): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu extends AbstractContainerMenu {
    /** The block/item texture atlas. */
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
