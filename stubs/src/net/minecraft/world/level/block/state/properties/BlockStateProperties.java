// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Horizontal facing lists its values north, south, west, east in this stub; Minecraft orders them
 * north, east, south, west.
 */
public class BlockStateProperties {
    /** BED_PART */
    public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
    /** DOUBLE_BLOCK_HALF */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** FACING (all six) */
    public static final DirectionProperty FACING = DirectionProperty.m_156949_("facing", Direction.NORTH, Direction.EAST,
            Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    /** HORIZONTAL_FACING */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.m_156949_("facing", Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.m_61587_("type", ChestType.class);
    public static final BooleanProperty HAS_RECORD = BooleanProperty.m_61465_("has_record");
    public static final BooleanProperty HAS_BOOK = BooleanProperty.m_61465_("has_book");
}
