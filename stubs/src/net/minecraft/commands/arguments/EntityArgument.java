// Stand-in for net.minecraft.commands.arguments.EntityArgument (not served by any registry): only the members the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** One player, given by name or as @s (the source itself); the parsed value is the selector text. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Here @p means the source's own player, whereas Minecraft picks the player nearest the
        // source; other selectors such as @r are rejected while parsing.
        if (selector.equals("@s") || selector.equals("@p")) return source.m_81375_();
        ServerPlayer player = source.m_81377_().m_6846_().m_11255_(selector);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            String selector = reader.readToken();
            if (!selector.equals("@s") && !selector.equals("@p")) {
                throw reader.error("Unknown selector type '" + selector + "'");
            }
            return selector;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Expected a player name");
        return name;
    }
}
