// Stand-in for net.minecraftforge.common.util.BlockSnapshot (not served by any registry): only the members the mod calls.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The block that stood at a position before a placement replaced it. */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState replacedBlock;

    public BlockSnapshot(Level level, BlockPos pos, BlockState replacedBlock) {
        this.level = level;
        this.pos = pos;
        this.replacedBlock = replacedBlock;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getReplacedBlock() {
        return replacedBlock;
    }
}
