// Part of the stand-in for net.minecraft.world.level.block.entity: writes item slots of block entities as an "Items" list.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

final class ItemNbt {
    private ItemNbt() {}

    static void save(CompoundTag tag, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag entry = items.get(i).m_41739_(new CompoundTag());
            entry.m_128405_("Slot", i);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }

    static void load(CompoundTag tag, List<ItemStack> items) {
        if (!tag.m_128425_("Items", 9)) return;
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Slot is read and written as an int in this stub, while Minecraft's container helper
            // stores it as a byte.
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }
}
