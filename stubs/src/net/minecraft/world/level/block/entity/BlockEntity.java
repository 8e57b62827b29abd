// Stand-in for net.minecraft.world.level.block.entity.BlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Extra data at a block position. This base keeps whatever was loaded into it as a tag and
 * writes it back; subclasses add their own fields in m_183515_ / m_142466_.
 */
public abstract class BlockEntity {
    @Nullable
    protected Level level;
    protected BlockPos worldPosition;
    private BlockState blockState;
    private CompoundTag extraData = new CompoundTag();
    private boolean removed;
    private boolean changed;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    /** A block entity not yet placed (position origin, air); Level.m_151523_ attaches it. */
    protected BlockEntity() {
        this(BlockPos.f_121853_, Blocks.f_50016_.m_49966_());
    }

    /** Host (used by Level): where this block entity now lives. */
    public void attach(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
        this.removed = false;
    }

    /** getBlockPos */
    public BlockPos m_58899_() { return worldPosition; }

    /** getBlockState */
    public BlockState m_58900_() { return blockState; }

    /** getLevel */
    @Nullable
    public Level m_58904_() { return level; }

    /** setChanged */
    public void m_6596_() { changed = true; }

    /** setRemoved */
    public void m_7651_() { removed = true; }

    /** load */
    public void m_142466_(CompoundTag tag) {
        extraData = tag.m_6426_();
    }

    /** saveAdditional: writes this block entity's data into the tag */
    protected void m_183515_(CompoundTag tag) {
        for (String key : extraData.getAllKeys()) {
            tag.m_128365_(key, extraData.m_128423_(key).m_6426_());
        }
    }

    /** saveWithoutMetadata: the data without id or position */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** Forge capability lookup: none here; block entities that offer one override the sided form. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return LazyOptional.empty();
    }
}
