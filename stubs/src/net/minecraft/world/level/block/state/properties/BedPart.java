// Stand-in for net.minecraft.world.level.block.state.properties.BedPart (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
