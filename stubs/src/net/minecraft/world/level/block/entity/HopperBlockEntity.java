// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity implements Hopper {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 5);
    }

    @Override public double m_6343_() { return worldPosition.m_123341_() + 0.5; }
    @Override public double m_6358_() { return worldPosition.m_123342_() + 0.5; }
    @Override public double m_6446_() { return worldPosition.m_123343_() + 0.5; }
}
