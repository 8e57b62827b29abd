// Stand-in for io.github.lightman314.lightmanscurrency.common.traders.item.TraderItemStorage (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.traders.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Trader stock: one stack per item, whose count may exceed the max stack size. */
public class TraderItemStorage {
    private final List<ItemStack> contents = new ArrayList<>();

    /** The live list. */
    public List<ItemStack> getContents() {
        return contents;
    }

    /** Copies of the contents, cut into stacks of at most the max stack size. */
    public List<ItemStack> getSplitContents() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : contents) {
            if (s.m_41619_()) continue;
            ItemStack rest = s.m_41777_();
            int max = Math.max(1, rest.m_41741_());
            while (!rest.m_41619_()) out.add(rest.m_41620_(Math.min(max, rest.m_41613_())));
        }
        return out;
    }

    public void forceAddItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        for (ItemStack s : contents) {
            if (s.m_41720_() == stack.m_41720_() && !s.m_41782_() && !stack.m_41782_()) {
                s.m_41769_(stack.m_41613_());
                return;
            }
        }
        contents.add(stack.m_41777_());
    }

    public int getItemCount(Item item) {
        int total = 0;
        for (ItemStack s : contents) if (!s.m_41619_() && s.m_41720_() == item) total += s.m_41613_();
        return total;
    }
}
