// Stand-in for net.minecraft.nbt.NbtUtils (not served by any registry): only the members the mod calls.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Converts block states to and from NBT: a Name string plus an optional Properties compound of
 * value strings.
 */
public class NbtUtils {
    /** writeBlockState: {Name: "ns:path", Properties: {name: value, ...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(state.m_60734_().getRegistryName()));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            values.forEach((p, v) -> props.m_128359_(p.m_61708_(), valueName(p, v)));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) {
        return p.m_6940_((T) v);
    }

    /** readBlockState: an unknown or missing block reads as air; unknown properties are ignored */
    public static BlockState m_129241_(CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = new ResourceLocation(tag.m_128461_("Name"));
        Block block = Block.byId(id);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (Property<?> p : block.properties()) {
                if (props.m_128425_(p.m_61708_(), 8)) state = withValue(state, p, props.m_128461_(p.m_61708_()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        // An unparsable value keeps the state unchanged silently here; NbtUtils logs a warning.
        return p.m_6215_(text).map(v -> state.m_61124_(p, v)).orElse(state);
    }
}
