// Stand-in for net.minecraft.world.entity.EquipmentSlot (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
