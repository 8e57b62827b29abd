// Stand-in for net.minecraft.server.players.PlayerList (not served by any registry): the online players and the ops.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: gets a connection, enters its level, and its profile is cached. */
    public void addPlayer(ServerPlayer player) {
        if (player.f_8906_ == null) player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.m_183503_().m_7967_(player);
        server.m_129927_().add(player.m_36316_());
    }

    /** A player leaves. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.m_183503_().removeEntity(player);
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        if (id == null) return null;
        for (ServerPlayer p : players) if (p.m_142081_().equals(id)) return p;
        return null;
    }

    /** Online player by name, ignoring case. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    /** View distance in chunks. */
    public int m_11312_() { return viewDistance; }

    public boolean isOp(UUID id) { return ops.contains(id); }

    public void setOp(UUID id, boolean op) {
        if (op) ops.add(id); else ops.remove(id);
    }
}
