// Stand-in for net.minecraftforge.event.world.PistonEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.world;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

/**
 * A piston at pos moving in direction. The host passes the structure resolver it built for the
 * move (blocks to push and to destroy); it may be null when there is none.
 */
public class PistonEvent extends BlockEvent {
    public enum PistonMoveType {
        EXTEND(true), RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) {
            this.isExtend = isExtend;
        }
    }

    private final Direction direction;
    private final PistonMoveType moveType;
    @Nullable
    private final PistonStructureResolver structure;

    public PistonEvent(LevelAccessor world, BlockPos pos, Direction direction, PistonMoveType moveType,
                       @Nullable PistonStructureResolver structure) {
        super(world, pos, world.m_8055_(pos));
        this.direction = direction;
        this.moveType = moveType;
        this.structure = structure;
    }

    public Direction getDirection() {
        return direction;
    }

    public PistonMoveType getPistonMoveType() {
        return moveType;
    }

    @Nullable
    public PistonStructureResolver getStructureHelper() {
        return structure;
    }

    /** Before the piston moves; cancelling stops the move. */
    public static class Pre extends PistonEvent {
        public Pre(LevelAccessor world, BlockPos pos, Direction direction, PistonMoveType moveType,
                   @Nullable PistonStructureResolver structure) {
            super(world, pos, direction, moveType, structure);
        }

        public boolean isCancelable() {
            return true;
        }
    }
}
