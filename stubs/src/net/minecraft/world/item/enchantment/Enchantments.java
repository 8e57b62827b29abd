// Stand-in for net.minecraft.world.item.enchantment.Enchantments (not served by any registry): only the members the mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    /** Silk touch (the mod enchants a pickaxe with it to harvest blocks as themselves). */
    public static final Enchantment f_44985_ = new Enchantment("minecraft:silk_touch");
}
