// Stand-in for net.minecraft.world.level.block.state.properties.Property (not served by any registry): a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName */
    public String m_61708_() { return name; }

    public Class<T> getValueClass() { return clazz; }

    /** getPossibleValues (the first is the default) */
    public abstract List<T> m_6908_();

    /** getName(value): the value as written in NBT */
    public abstract String m_6940_(T value);

    /** getValue: parses a written value */
    public Optional<T> m_6215_(String text) {
        for (T v : m_6908_()) {
            if (m_6940_(v).equals(text)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() { return name; }
}
