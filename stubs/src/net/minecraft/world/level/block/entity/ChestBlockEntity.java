// Stand-in for net.minecraft.world.level.block.entity.ChestBlockEntity (not served by any registry): the chest's 27 slots, so the host's chests hold items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 27);
    }
}
