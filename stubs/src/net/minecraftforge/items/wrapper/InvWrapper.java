// Stand-in for net.minecraftforge.items.wrapper.InvWrapper (not served by any registry): an IItemHandler over a Container.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public int getSlotLimit(int slot) {
        // A fixed 64 in this stub, whereas Forge's InvWrapper returns the wrapped container's own
        // maximum stack size.
        return 64;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Unlike Forge's InvWrapper, this stub never asks the container whether the item may be
        // placed in the slot, so any slot accepts any item.
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack present = inv.m_8020_(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!present.m_41619_()) {
            if (!ItemStack.m_150942_(present, stack)) return stack;
            limit -= present.m_41613_();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (present.m_41619_()) {
                inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, moved));
            } else {
                present.m_41769_(moved);
            }
            inv.m_6596_();
        }
        return ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.f_41583_;
        ItemStack present = inv.m_8020_(slot);
        if (present.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, Math.min(present.m_41613_(), present.m_41741_()));
        ItemStack result = ItemHandlerHelper.copyStackWithSize(present, taken);
        if (!simulate) {
            inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(present, present.m_41613_() - taken));
            inv.m_6596_();
        }
        return result;
    }
}
