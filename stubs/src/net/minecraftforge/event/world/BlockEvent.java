// Stand-in for net.minecraftforge.event.world.BlockEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.world;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;

/** Something happening to the block state at a position of a level. */
public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
    private final LevelAccessor world;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor world, BlockPos pos, BlockState state) {
        this.world = world;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A player breaking the block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(LevelAccessor world, BlockPos pos, BlockState state, Player player) {
            super(world, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }

        public boolean isCancelable() {
            return true;
        }
    }

    /** An entity (or nothing) placing placedBlock at pos against placedAgainst; cancelling undoes it. */
    public static class EntityPlaceEvent extends BlockEvent {
        @Nullable
        private final Entity entity;
        private final BlockState placedAgainst;

        public EntityPlaceEvent(LevelAccessor world, BlockPos pos, BlockState placedBlock,
                                BlockState placedAgainst, @Nullable Entity entity) {
            super(world, pos, placedBlock);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        public boolean isCancelable() {
            return true;
        }
    }

    /** One placement changing several blocks (e.g. a bed); pos is the first snapshot's. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;

        public EntityMultiPlaceEvent(LevelAccessor world, List<BlockSnapshot> blockSnapshots, BlockState placedBlock,
                                     BlockState placedAgainst, @Nullable Entity entity) {
            super(world, blockSnapshots.get(0).getPos(), placedBlock, placedAgainst, entity);
            this.blockSnapshots = List.copyOf(blockSnapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return blockSnapshots;
        }
    }

    /** A block at pos notifying its neighbours on the given sides; cancelling skips the updates. */
    public static class NeighborNotifyEvent extends BlockEvent {
        private final EnumSet<Direction> notifiedSides;
        private final boolean forceRedstoneUpdate;

        public NeighborNotifyEvent(LevelAccessor world, BlockPos pos, BlockState state,
                                   EnumSet<Direction> notifiedSides, boolean forceRedstoneUpdate) {
            super(world, pos, state);
            this.notifiedSides = notifiedSides;
            this.forceRedstoneUpdate = forceRedstoneUpdate;
        }

        public EnumSet<Direction> getNotifiedSides() {
            return notifiedSides;
        }

        public boolean isCancelable() {
            return true;
        }
    }

    /** Crop growth at pos. */
    public static class CropGrowEvent extends BlockEvent {
        public CropGrowEvent(LevelAccessor world, BlockPos pos, BlockState state) {
            super(world, pos, state);
        }

        /** Before the crop grows: DENY stops it, ALLOW forces it, DEFAULT follows the usual chance. */
        public static class Pre extends CropGrowEvent {
            public Pre(LevelAccessor world, BlockPos pos, BlockState state) {
                super(world, pos, state);
            }

        }
    }

    /** An entity trampling farmland at pos; cancelling keeps the farmland. */
    public static class FarmlandTrampleEvent extends BlockEvent {
        private final Entity entity;
        private final float fallDistance;

        public FarmlandTrampleEvent(LevelAccessor world, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
            super(world, pos, state);
            this.entity = entity;
            this.fallDistance = fallDistance;
        }

        public Entity getEntity() {
            return entity;
        }

        public boolean isCancelable() {
            return true;
        }
    }

    /** A nether portal about to form at pos; cancelling stops it. */
    public static class PortalSpawnEvent extends BlockEvent {
        public PortalSpawnEvent(LevelAccessor world, BlockPos pos, BlockState state) {
            super(world, pos, state);
        }

        public boolean isCancelable() {
            return true;
        }
    }
}
