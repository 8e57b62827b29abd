// Stand-in for net.minecraft.world.entity.vehicle.AbstractMinecartContainer (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A minecart carrying slots (chest or hopper minecart). */
public abstract class AbstractMinecartContainer extends AbstractMinecart implements Container {
    private final List<ItemStack> items;

    protected AbstractMinecartContainer(EntityType<?> type, Level level, int size) {
        super(type, level);
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) {
        // Out-of-range slots give the empty stack here, and no loot table is unpacked first,
        // unlike the game's cart.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) items.set(slot, stack == null ? ItemStack.f_41583_ : stack);
    }
}
