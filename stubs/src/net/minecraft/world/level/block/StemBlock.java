// Stand-in for net.minecraft.world.level.block.StemBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class StemBlock extends Block {
    public StemBlock(ResourceLocation id) {
        super(id, false);
    }
}
