// Stand-in for net.minecraftforge.items.IItemHandler (not served by any registry): only the members the mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slot-based item storage; simulate = true only reports what would happen. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was (or would be) taken out. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);
}
