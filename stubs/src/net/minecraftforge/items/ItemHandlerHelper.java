// Stand-in for net.minecraftforge.items.ItemHandlerHelper (not served by any registry): only the members the mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Tops up stacks of the same item first, then fills empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        ItemStack remaining = stack;
        if (remaining.m_41741_() > 1) {
            for (int slot = 0; slot < inventory.getSlots() && !remaining.m_41619_(); slot++) {
                ItemStack present = inventory.getStackInSlot(slot);
                if (!present.m_41619_() && ItemStack.m_150942_(present, remaining)) {
                    remaining = inventory.insertItem(slot, remaining, simulate);
                }
            }
        }
        for (int slot = 0; slot < inventory.getSlots() && !remaining.m_41619_(); slot++) {
            if (inventory.getStackInSlot(slot).m_41619_()) {
                remaining = inventory.insertItem(slot, remaining, simulate);
            }
        }
        return remaining;
    }

    public static ItemStack copyStackWithSize(ItemStack stack, int size) {
        if (size <= 0) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }
}
