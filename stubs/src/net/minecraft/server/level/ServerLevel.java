// Stand-in for net.minecraft.server.level.ServerLevel (not served by any registry): only the members the mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

/** A level on the logical server: blocks and entities (from Level), its server, chunk source and saved data. */
public class ServerLevel extends Level {
    /** When true, saving the level is skipped. */
    public boolean f_8564_;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        ResourceLocation id = dimension.m_135782_();
        Path root = server.m_129843_(LevelResource.f_78182_);
        Path dir = "minecraft:overworld".equals(id.toString())
                ? root : root.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
        this.dataStorage = new DataStorage(dir.resolve("data").toFile());
    }

    @Override
    public MinecraftServer m_142572_() { return server; }

    /** True when the entities of the chunk (packed x/z as in ChunkPos.m_45588_) are loaded. */
    public boolean m_143319_(long chunkPos) {
        int x = (int) chunkPos;
        int z = (int) (chunkPos >>> 32);
        return m_7232_(x, z);
    }

    /** Server view distance in chunks: chunks this close to a player in the level are loaded. */
    public static final int VIEW_DISTANCE = 10;

    /** hasChunk: made (touched or ticketed) before, or within view distance of a player here (then loaded now). */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        if (super.m_7232_(chunkX, chunkZ)) return true;
        for (Entity e : m_8583_()) {
            if (e instanceof ServerPlayer p && !p.isRemoved()
                    && Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - chunkX) <= VIEW_DISTANCE
                    && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - chunkZ) <= VIEW_DISTANCE) {
                m_6325_(chunkX, chunkZ);
                return true;
            }
        }
        return false;
    }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public DataStorage m_8895_() { return dataStorage; }

    /** The light engine; lighting is not modelled, so this is a placeholder object. */
    public Object m_5518_() { return chunkSource; }

    /** Saves the level's saved data unless skipSave. */
    public void m_8643_(@Nullable Object progressListener, boolean flush, boolean skipSave) {
        if (!skipSave) dataStorage.m_78151_();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_8583_()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** One game tick: time and every entity. */
    public void tick() {
        tickTime();
        for (Entity e : m_8583_()) {
            if (!e.isRemoved()) e.m_8119_();
        }
    }

    /**
     * Stands in for net.minecraft.world.level.storage.DimensionDataStorage (the mod never names
     * the type): named SavedData files in a level's data folder, loaded once and cached.
     */
    public static class DataStorage {
        private final File dataFolder;
        private final Map<String, SavedData> cache = new LinkedHashMap<>();

        public DataStorage(File dataFolder) {
            this.dataFolder = dataFolder;
        }

        private File fileFor(String name) {
            return new File(dataFolder, name + ".dat");
        }

        /** computeIfAbsent: cached data, else loaded from <name>.dat, else made new. */
        @SuppressWarnings("unchecked")
        public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
            SavedData existing = cache.get(name);
            if (existing != null) return (T) existing;
            T data = null;
            File file = fileFor(name);
            if (file.exists()) {
                try {
                    data = load.apply(SavedData.readDataTag(file));
                } catch (IOException e) {
                    System.err.println("Could not load data " + name + ": " + e);
                }
            }
            if (data == null) data = create.get();
            cache.put(name, data);
            return data;
        }

        /** save: writes every dirty data file. */
        public void m_78151_() {
            for (Map.Entry<String, SavedData> e : cache.entrySet()) e.getValue().m_77757_(fileFor(e.getKey()));
        }

    }
}
