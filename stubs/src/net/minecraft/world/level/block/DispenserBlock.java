// Stand-in for net.minecraft.world.level.block.DispenserBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52659_ = BlockStateProperties.FACING;

    public DispenserBlock(ResourceLocation id) {
        super(id, f_52659_);
    }
}
