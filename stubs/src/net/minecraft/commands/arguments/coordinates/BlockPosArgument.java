// Stand-in for net.minecraft.commands.arguments.coordinates.BlockPosArgument (not served by any registry): only the members the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Three block coordinates "x y z"; each may be ~ or ~N, relative to the source entity's block. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    private BlockPosArgument() {
    }

    /** blockPos */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos: the position resolved against the source (loading is not checked here). */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Coordinates coords = context.getArgument(name, Coordinates.class);
        var entity = context.getSource().m_81373_();
        BlockPos base = entity != null ? entity.m_142538_() : BlockPos.f_121853_;
        return new BlockPos(coords.x().resolve(base.m_123341_()), coords.y().resolve(base.m_123342_()),
                coords.z().resolve(base.m_123343_()));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinates.Part x = part(reader);
        space(reader);
        Coordinates.Part y = part(reader);
        space(reader);
        Coordinates.Part z = part(reader);
        return new Coordinates(x, y, z);
    }

    private static void space(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw reader.error("Incomplete (expected 3 coordinates)");
        reader.skip();
    }

    private static Coordinates.Part part(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw reader.error("Expected a coordinate");
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new Coordinates.Part(true, 0);
        }
        return new Coordinates.Part(relative, reader.readInt());
    }
}
