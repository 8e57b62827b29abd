// Stand-in for net.minecraft.world.level.block.HopperBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class HopperBlock extends Block {
    public HopperBlock(ResourceLocation id) {
        super(id, true);
    }
}
