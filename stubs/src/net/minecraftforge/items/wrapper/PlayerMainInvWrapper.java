// Stand-in for net.minecraftforge.items.wrapper.PlayerMainInvWrapper (not served by any registry): only the members the mod calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

/** The 36 main slots (hotbar and backpack) of a player's inventory; armour and offhand are left out. */
public class PlayerMainInvWrapper extends InvWrapper {
    private static final int MAIN_SLOTS = 36;

    public PlayerMainInvWrapper(Inventory inventory) {
        super(inventory);
    }

    @Override
    public int getSlots() {
        return Math.min(MAIN_SLOTS, super.getSlots());
    }
}
