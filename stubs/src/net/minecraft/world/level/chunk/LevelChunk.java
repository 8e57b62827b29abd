// Stand-in for net.minecraft.world.level.chunk.LevelChunk (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of a level: the non-air block states and block entities in it. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    /** getBlockEntities (live map) */
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = states.get(p);
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    public void setBlockState(BlockPos p, BlockState s) {
        if (s.m_60795_()) states.remove(p.m_7949_());
        else states.put(p.m_7949_(), s);
    }
}
