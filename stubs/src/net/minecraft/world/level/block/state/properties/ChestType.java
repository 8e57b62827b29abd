// Stand-in for net.minecraft.world.level.block.state.properties.ChestType (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
