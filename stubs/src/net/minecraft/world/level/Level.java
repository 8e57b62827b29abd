// Stand-in for net.minecraft.world.level.Level (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * A dimension: block states and block entities kept per chunk (air where nothing is set), and a
 * list of entities. A host makes one (through ServerLevel or a client level) with its dimension key.
 */
public abstract class Level implements LevelAccessor {
    /** isClientSide */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    protected int minBuildHeight = -64;
    protected int maxBuildHeight = 320;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    protected Level(ResourceKey<Level> dimension) {
        this(dimension, false);
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    /** getServer: null here; a server level answers with its server */
    @Nullable
    public MinecraftServer m_142572_() { return null; }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** Host: advances the game time by one tick. */
    public void tickTime() { gameTime++; }

    /** getGameRules */
    public GameRules m_46469_() { return gameRules; }

    /** getMinBuildHeight */
    public int m_141937_() { return minBuildHeight; }

    /** getMaxBuildHeight */
    public int m_151558_() { return maxBuildHeight; }

    // ---- chunks and blocks ----

    /** hasChunk: true once something made or placed in the chunk */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /** getChunk: loads (creates) the chunk when missing */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    @Nullable
    private LevelChunk chunkAt(BlockPos pos) {
        return chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? null : chunk.m_62954_().get(pos);
    }

    /**
     * setBlock: stores the state; when the block changes, the old block entity goes and the new
     * block's one (if it makes one) is created. False when nothing changed or out of height.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < minBuildHeight || pos.m_123342_() >= maxBuildHeight) return false;
        BlockPos key = pos.m_7949_();
        LevelChunk chunk = m_6325_(key.m_123341_() >> 4, key.m_123343_() >> 4);
        BlockState old = chunk.getBlockState(key);
        if (old.equals(state)) return false;
        chunk.setBlockState(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity oldEntity = chunk.m_62954_().remove(key);
            if (oldEntity != null) oldEntity.m_7651_();
            BlockEntity created = state.m_60734_().m_142194_(key, state);
            if (created != null) m_151523_(created);
        } else {
            BlockEntity entity = chunk.m_62954_().get(key);
            if (entity != null) entity.attach(this, key, state);
        }
        return true;
    }

    /** setBlockEntity: puts a block entity at its own position */
    public void m_151523_(BlockEntity entity) {
        BlockPos pos = entity.m_58899_().m_7949_();
        entity.attach(this, pos, m_8055_(pos));
        m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_62954_().put(pos, entity);
    }

    /** sendBlockUpdated: nothing to send in this stand-in */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** blockUpdated: neighbour notification; nothing reacts in this stand-in */
    public void m_6289_(BlockPos pos, Block block) {
    }

    @Override
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    // ---- entities ----

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Host: takes an entity out of the level (when it is discarded or leaves). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** getEntity by network id */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_142049_() == id) return e;
        }
        return null;
    }

    /** getEntities: entities (but except) whose position lies in the box and that pass the filter */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && box.m_82390_(e.m_20182_()) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

    @Override
    public String toString() { return "Level[" + dimension.m_135782_() + "]"; }
}
