// Stand-in for net.minecraft.world.level.block.BambooBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class BambooBlock extends Block {
    public BambooBlock(ResourceLocation id) {
        super(id, false);
    }
}
