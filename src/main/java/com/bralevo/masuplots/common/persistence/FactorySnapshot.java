/*
 * Record holding captured block states by position, each with an optional block-entity tag, under
 * a snapshot id, together with a count of blocks that could not be resolved.
 */
package com.bralevo.masuplots.common.persistence;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public record FactorySnapshot(UUID snapshotId,
                              Map<BlockPos, Entry> entriesByPosition,
                              int unresolvedBlockCount) {
    public record Entry(BlockPos position,
                        BlockState state,
                        @Nullable CompoundTag blockEntityTag) {
    }

    @Nullable
    public BlockState factoryStateAt(BlockPos position) {
        Entry entry = entriesByPosition.get(position);
        return entry == null ? null : entry.state();
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<Entry> entries() {
        return entriesByPosition.values();
    }
}
