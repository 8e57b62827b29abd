// Stand-in for net.minecraft.world.level.block.GrowingPlantHeadBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class GrowingPlantHeadBlock extends Block {
    public GrowingPlantHeadBlock(ResourceLocation id) {
        super(id, false);
    }
}
