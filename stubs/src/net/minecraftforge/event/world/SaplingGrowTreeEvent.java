// Stand-in for net.minecraftforge.event.world.SaplingGrowTreeEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.world;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/** A sapling at pos about to grow into a tree: DENY stops the growth. */
public class SaplingGrowTreeEvent extends WorldEvent {
    private final Random rand;
    private final BlockPos pos;

    public SaplingGrowTreeEvent(LevelAccessor world, Random rand, BlockPos pos) {
        super(world);
        this.rand = rand;
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

}
