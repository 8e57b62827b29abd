// Stand-in for io.github.lightman314.lightmanscurrency.common.items.WalletItem (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.items;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A wallet keeps its coins in the stack's tag, under "Items" (each entry with a "Slot"). */
public class WalletItem extends Item {
    private final int storageSize;

    public WalletItem(int storageSize, Item.Properties properties) {
        super(properties);
        this.storageSize = storageSize;
    }

    public static boolean isWallet(Item item) {
        return item instanceof WalletItem;
    }

    public static int inventorySize(ItemStack wallet) {
        return wallet != null && wallet.m_41720_() instanceof WalletItem w ? w.storageSize : 0;
    }

    public static NonNullList<ItemStack> getWalletInventory(ItemStack wallet) {
        int size = inventorySize(wallet);
        NonNullList<ItemStack> inv = NonNullList.m_122780_(size, ItemStack.f_41583_);
        CompoundTag tag = size > 0 ? wallet.m_41783_() : null;
        if (tag == null || !tag.m_128441_("Items")) return inv;
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < size) inv.set(slot, ItemStack.m_41712_(entry));
        }
        return inv;
    }

    public static void putWalletInventory(ItemStack wallet, List<ItemStack> inventory) {
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack s = inventory.get(i);
            if (s == null || s.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            s.m_41739_(entry);
            entry.m_128405_("Slot", i);
            items.add(entry);
        }
        wallet.m_41784_().m_128365_("Items", items);
    }

    /** Puts coins into the wallet (topping up like stacks, then empty slots); returns what did not fit. */
    public static ItemStack PickupCoin(ItemStack wallet, ItemStack coins) {
        if (coins == null || coins.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = coins.m_41777_();
        if (!isWallet(wallet.m_41720_())) return rest;
        NonNullList<ItemStack> inv = getWalletInventory(wallet);
        int max = Math.max(1, rest.m_41741_());
        for (int i = 0; i < inv.size() && !rest.m_41619_(); i++) {
            ItemStack s = inv.get(i);
            if (s.m_41619_() || s.m_41720_() != rest.m_41720_() || s.m_41782_() || rest.m_41782_()) continue;
            int add = Math.min(rest.m_41613_(), max - s.m_41613_());
            if (add <= 0) continue;
            s.m_41769_(add);
            rest.m_41774_(add);
        }
        for (int i = 0; i < inv.size() && !rest.m_41619_(); i++) {
            if (inv.get(i).m_41619_()) inv.set(i, rest.m_41620_(Math.min(max, rest.m_41613_())));
        }
        putWalletInventory(wallet, inv);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
}
