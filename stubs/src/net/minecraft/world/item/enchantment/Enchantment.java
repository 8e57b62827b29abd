// Stand-in for net.minecraft.world.item.enchantment.Enchantment (not served by any registry): an enchantment by id.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
