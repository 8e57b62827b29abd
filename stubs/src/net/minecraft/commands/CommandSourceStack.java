// Stand-in for net.minecraft.commands.CommandSourceStack (not served by any registry): only the members the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (usually a player) or the console, in a level of a server, with an op level. */
public class CommandSourceStack implements SharedSuggestionProvider {
    /** Host: where console (no entity) command output goes; prints "[console] text" by default. */
    public static java.util.function.Consumer<String> consoleSink = System.out::println;

    @Nullable private final Entity entity;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(@Nullable Entity entity, ServerLevel level, MinecraftServer server, int permissionLevel) {
        this(entity, level, server, permissionLevel, false);
    }

    private CommandSourceStack(@Nullable Entity entity, ServerLevel level, MinecraftServer server, int permissionLevel,
                               boolean silent) {
        this.entity = entity;
        this.level = level;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    /** withSuppressedOutput: the same source, but sendSuccess and sendFailure deliver nothing. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(entity, level, server, permissionLevel, true);
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** hasPermission: the source's op level is at least the given level. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (!silent) deliver(message);
    }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_6352_(message, player.m_142081_());
        } else {
            consoleSink.accept("[console] " + message.getString());
        }
    }
}
