// Stand-in only: the upgrade slots of a trader (Lightman's Currency keeps them in a plain container).
package io.github.lightman314.lightmanscurrency.common.traders;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

class TraderUpgrades implements Container {
    private final ItemStack[] slots;
    TraderUpgrades(int size) {
        slots = new ItemStack[size];
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return slots.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    @Override
    public void m_6596_() {
        // Nothing is saved separately: the trader holds these slots.
    }
}
