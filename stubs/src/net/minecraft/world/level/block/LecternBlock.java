// Stand-in for net.minecraft.world.level.block.LecternBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LecternBlock extends Block {
    /** HAS_BOOK */
    public static final BooleanProperty f_54467_ = BlockStateProperties.HAS_BOOK;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LecternBlock(ResourceLocation id) {
        super(id, FACING, f_54467_);
    }
}
