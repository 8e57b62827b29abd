// Stand-in for net.minecraft.world.level.block.state.properties.DoubleBlockHalf (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
