// Stand-in for net.minecraft.world.entity.MobCategory (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    MISC
}
