// Stand-in for net.minecraft.world.entity.player.Inventory (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand. */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;

    /** The 36 main slots (hotbar first). */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(MAIN_SIZE, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** Selected hotbar slot. */
    public int f_35977_;
    public final Player f_35978_;
    private int changes;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(f_35977_);
    }

    @Override
    public int m_6643_() {
        return MAIN_SIZE + 4 + 1;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < MAIN_SIZE) return f_35974_;
        if (slot < MAIN_SIZE + 4) return f_35975_;
        return f_35976_;
    }

    private int indexFor(int slot) {
        if (slot < MAIN_SIZE) return slot;
        if (slot < MAIN_SIZE + 4) return slot - MAIN_SIZE;
        return slot - MAIN_SIZE - 4;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= m_6643_()) return;
        listFor(slot).set(indexFor(slot), stack == null ? ItemStack.f_41583_ : stack);
    }

    @Override
    public void m_6596_() {
        changes++;
    }

    /**
     * Adds the stack into the main slots, topping up equal stacks first, then empty slots.
     * The stack shrinks by what was taken; true when all of it fit.
     */
    public boolean m_36054_(ItemStack stack) {
        // The game first tops up the selected hotbar slot and then the off-hand slot before it
        // scans the main slots; this stub scans only main slots 0 to 35, in order.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack existing = f_35974_.get(i);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                int move = Math.min(existing.m_41741_() - existing.m_41613_(), stack.m_41613_());
                if (move > 0) {
                    existing.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41741_(), stack.m_41613_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(move);
                f_35974_.set(i, placed);
                stack.m_41774_(move);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }
}
