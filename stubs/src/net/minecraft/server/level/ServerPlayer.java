// Stand-in for net.minecraft.server.level.ServerPlayer (not served by any registry): only the members the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /**
     * Where chat lines sent to a player go (besides getMessages()); prints "[name] text" by
     * default, a host may replace it. actionBar lines come with a flag.
     */
    public static ChatSink chatSink = (player, message, actionBar) ->
            System.out.println("[" + player.m_36316_().getName() + (actionBar ? " actionbar" : "") + "] " + message.getString());

    public interface ChatSink {
        void accept(ServerPlayer player, Component message, boolean actionBar);
    }

    /** The connection; set when the player joins through PlayerList.addPlayer. */
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_183503_() {
        return (ServerLevel) f_19853_;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** Sets the game mode; false when it already was that mode. */
    public boolean m_143403_(GameType mode) {
        if (f_8941_.m_9290_() == mode) return false;
        f_8941_.setGameModeForPlayer(mode);
        return true;
    }

    @Override
    public void m_6352_(Component message, UUID sender) {
        messages.add(message);
        if (chatSink != null) chatSink.accept(this, message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
        if (chatSink != null) chatSink.accept(this, message, actionBar);
    }

    /** Every chat and action-bar line this player got. */
    public List<Component> getMessages() { return messages; }

    /** Closes the open container screen. */
    public void m_6915_() {
        f_36096_ = f_36095_;
    }

    /** Moves the player to a position in a level (possibly another one). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_183503_();
        if (from != level) {
            from.removeEntity(this);
            f_19853_ = level;
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yaw, pitch);
        if (from != level) f_8924_.onPlayerChangedDimension(this, from, level);
    }

    @Override
    public int getPermissionLevel() {
        return f_8924_ != null && f_8924_.m_6846_().isOp(m_142081_()) ? 4 : 0;
    }
}
