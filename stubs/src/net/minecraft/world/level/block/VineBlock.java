// Stand-in for net.minecraft.world.level.block.VineBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class VineBlock extends Block {
    public VineBlock(ResourceLocation id) {
        super(id, false);
    }
}
