// Stand-in for io.github.lightman314.lightmanscurrency.common.blocks.traderblocks.interfaces.ITraderBlock (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.blocks.traderblocks.interfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Implemented by trader blocks. */
public interface ITraderBlock {
    /** The item this trader block drops when broken: the block's own item form. */
    default ItemStack getDropBlockItem(Level level, BlockPos pos, BlockState state) {
        return new ItemStack(state.m_60734_().m_5456_());
    }

    /** The trader's block entity; a multi-block trader overrides this to resolve its core block. */
    default BlockEntity getBlockEntity(BlockState state, Level level, BlockPos pos) {
        return level.m_7702_(pos);
    }
}
