// Stand-in for net.minecraft.server.MinecraftServer (not served by any registry): only the members the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The logical server: levels by dimension key, players, commands, the tick counter and a task
 * queue. A host creates it, adds levels, and calls tickServer() once per game tick.
 */
public class MinecraftServer {
    /** Called when a player moves to another level: (player, from, to). */
    public interface DimensionChangeListener {
        void changed(ServerPlayer player, ServerLevel from, ServerLevel to);
    }

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean pvp = true;
    private boolean spawnMonsters = true;
    @Nullable
    private DimensionChangeListener dimensionChangeListener;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** The overworld (the level keyed minecraft:overworld, else the first level added). */
    public ServerLevel m_129783_() {
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            if ("minecraft:overworld".equals(e.getKey().m_135782_().toString())) return e.getValue();
        }
        return levels.isEmpty() ? null : levels.values().iterator().next();
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList m_6846_() { return playerList; }

    public GameProfileCache m_129927_() { return profileCache; }

    public Commands m_129892_() { return commands; }

    public int m_129921_() { return tickCount; }

    /** Whether players may hurt each other. */
    public boolean m_129799_() { return pvp; }

    /** Whether hostile mobs spawn. */
    public boolean m_7004_() { return spawnMonsters; }

    /** A folder inside the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.m_78187_()).normalize();
    }

    public Path getWorldDir() { return worldDir; }

    /** Queues a task to run on the server thread (at the next tick or runPendingTasks). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** One game tick: queued tasks, then each level's entities. */
    public void tickServer() {
        tickCount++;
        runPendingTasks();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
    }

    public void setDimensionChangeListener(@Nullable DimensionChangeListener listener) {
        this.dimensionChangeListener = listener;
    }

    /** Called by ServerPlayer when it changes level. */
    public void onPlayerChangedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        if (dimensionChangeListener != null) dimensionChangeListener.changed(player, from, to);
    }

    /** Saves every level's saved data. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8643_(null, true, false);
    }

    public List<ServerPlayer> getPlayers() { return playerList.m_11314_(); }
}
