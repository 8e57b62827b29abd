// Stand-in for net.minecraft.world.level.block.BambooSaplingBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class BambooSaplingBlock extends Block {
    public BambooSaplingBlock(ResourceLocation id) {
        super(id, false);
    }
}
