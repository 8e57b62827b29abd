// Stand-in for net.minecraft.world.level.material.FluidState (not served by any registry): the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    /** createLegacyBlock: the block state of this fluid alone (air when empty) */
    public BlockState m_76188_() { return fluid.legacyBlock().m_49966_(); }
}
