// Stand-in for net.minecraft.world.level.LevelAccessor (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();

    /** levelEvent: a sound/particle event the game would broadcast */
    void m_46796_(int type, BlockPos pos, int data);

    /** setBlock with update flags; true when the state changed */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
