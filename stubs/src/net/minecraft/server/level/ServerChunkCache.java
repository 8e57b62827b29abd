// Stand-in for net.minecraft.server.level.ServerChunkCache (not served by any registry): only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** A level's chunk source: hands out its chunks and keeps the region tickets that hold them loaded. */
public class ServerChunkCache {
    /** One region ticket. */
    public record Ticket(TicketType<?> type, ChunkPos center, int distance, Object key) {
    }

    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Adds a ticket keeping chunks within distance of center loaded. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos center, int distance, T key) {
        tickets.add(new Ticket(type, center, distance, key));
        for (int x = center.f_45578_ - distance; x <= center.f_45578_ + distance; x++) {
            for (int z = center.f_45579_ - distance; z <= center.f_45579_ + distance; z++) level.m_6325_(x, z);
        }
    }

    /** Removes a ticket added with the same arguments. */
    public <T> void m_8438_(TicketType<T> type, ChunkPos center, int distance, T key) {
        tickets.removeIf(t -> t.type() == type && t.center().equals(center) && t.distance() == distance
                && Objects.equals(t.key(), key));
    }

    /** The chunk at chunk coordinates; null when not loaded and load is false. */
    @Nullable
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) {
        if (!load && !level.m_7232_(chunkX, chunkZ)) return null;
        return level.m_6325_(chunkX, chunkZ);
    }
}
