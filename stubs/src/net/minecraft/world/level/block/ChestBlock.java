// Stand-in for net.minecraft.world.level.block.ChestBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** TYPE: single, or the left/right half of a double chest */
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.CHEST_TYPE;

    public ChestBlock(ResourceLocation id) {
        super(id, FACING, f_51479_);
    }

    /**
     * getConnectedDirection: where the other half of a double chest is, seen from this half. Facing
     * the chest's front, a LEFT half has its partner to the clockwise side of the facing, a RIGHT
     * half to the counter-clockwise side.
     */
    public static Direction m_51584_(BlockState state) {
        Direction facing = state.m_61143_(FACING);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? clockWise(facing) : clockWise(clockWise(clockWise(facing)));
    }

    private static Direction clockWise(Direction d) {
        return switch (d) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> d;
        };
    }
}
