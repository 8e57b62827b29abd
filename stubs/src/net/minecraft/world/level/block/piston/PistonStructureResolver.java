// Stand-in for net.minecraft.world.level.block.piston.PistonStructureResolver (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Works out what a piston moves: the straight line of blocks in front of it (up to 12). Blocks
 * without collision (plants, fluids) are destroyed instead and end the line.
 */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final BlockPos startPos;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.extending = extending;
        if (extending) {
            this.pushDirection = facing;
            this.startPos = pistonPos.m_142300_(facing);
        } else {
            this.pushDirection = facing.m_122424_();
            this.startPos = pistonPos.m_142300_(facing).m_142300_(facing);
        }
    }

    /** resolve: false when the line is too long to move */
    public boolean m_60422_() {
        toPush.clear();
        toDestroy.clear();
        BlockState start = level.m_8055_(startPos);
        if (start.m_60795_()) return true;
        if (!start.m_60734_().hasCollision()) {
            // Pulling never destroys; pushing breaks a soft block in the way.
            if (extending) toDestroy.add(startPos);
            return true;
        }
        if (!extending) {
            toPush.add(startPos);
            return true;
        }
        BlockPos cursor = startPos;
        while (true) {
            BlockState state = level.m_8055_(cursor);
            if (state.m_60795_() || cursor.equals(pistonPos)) return true;
            if (!state.m_60734_().hasCollision()) {
                toDestroy.add(cursor);
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(cursor);
            cursor = cursor.m_142300_(pushDirection);
        }
    }

    /** getToPush */
    public List<BlockPos> m_60436_() { return toPush; }

    /** getToDestroy */
    public List<BlockPos> m_60437_() { return toDestroy; }

    /** getPushDirection */
    public Direction m_155942_() { return pushDirection; }
}
