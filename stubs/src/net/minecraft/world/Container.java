// Stand-in for net.minecraft.world.Container (not served by any registry): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** Number of slots. */
    int m_6643_();

    /** Stack in a slot (live, not a copy). */
    ItemStack m_8020_(int slot);

    /** Replaces a slot's stack. */
    void m_6836_(int slot, ItemStack stack);

    /** Takes a slot's stack out, leaving it empty. */
    default ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /** Marks the contents changed. */
    default void m_6596_() {
    }

    /** Empties every slot. */
    default void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) {
            m_6836_(i, ItemStack.f_41583_);
        }
    }
}
