// Stand-in for net.minecraft.world.level.block.state.properties.BooleanProperty (not served by any registry): a true/false property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) { super(name, Boolean.class); }

    /** create */
    public static BooleanProperty m_61465_(String name) { return new BooleanProperty(name); }

    @Override public List<Boolean> m_6908_() { return List.of(false, true); }

    @Override public String m_6940_(Boolean value) { return value.toString(); }
}
