// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    /** Drops its block as an item when it cannot land. */
    public boolean f_31943_ = true;
    private BlockState blockState;
    private BlockPos startPos;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** A block starting to fall from the given position. */
    public FallingBlockEntity(Level level, BlockPos from, BlockState state) {
        super(null, level);
        this.blockState = state;
        this.startPos = from;
        setPos(from.m_123341_() + 0.5, from.m_123342_(), from.m_123343_() + 0.5);
    }

    /** The falling block. */
    public BlockState m_31980_() { return blockState; }

    /** Where the block started falling. */
    public BlockPos m_31978_() { return startPos; }
}
