// Stand-in for io.github.lightman314.lightmanscurrency.common.money.MoneyUtil (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.money;

import io.github.lightman314.lightmanscurrency.LCItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MoneyUtil {
    /** Coin -> value in copper (bronze) units, largest first. */
    private static final Map<Item, Long> COIN_VALUES = new LinkedHashMap<>();

    static {
        COIN_VALUES.put(LCItems.COIN_NETHERITE, 100_000L);
        COIN_VALUES.put(LCItems.COIN_DIAMOND, 10_000L);
        COIN_VALUES.put(LCItems.COIN_EMERALD, 1_000L);
        COIN_VALUES.put(LCItems.COIN_GOLD, 100L);
        COIN_VALUES.put(LCItems.COIN_IRON, 10L);
        COIN_VALUES.put(LCItems.COIN_COPPER, 1L);
    }

    /** Coins in descending value order. */
    static List<Item> coinsDescending() {
        return new ArrayList<>(COIN_VALUES.keySet());
    }

    public static long getValue(Item item) {
        Long v = item == null ? null : COIN_VALUES.get(item);
        return v == null ? 0L : v;
    }

    public static long getValue(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0L;
        return getValue(stack.m_41720_()) * stack.m_41613_();
    }

    /** Largest-first breakdown of value into coin stacks of at most the max stack size. */
    public static List<ItemStack> getCoinsOfValue(long value) {
        List<ItemStack> out = new ArrayList<>();
        long remaining = value;
        for (Item coin : coinsDescending()) {
            long unit = COIN_VALUES.get(coin);
            long count = remaining / unit;
            if (count <= 0) continue;
            remaining -= count * unit;
            int max = Math.max(1, new ItemStack(coin).m_41741_());
            // Absurd amounts are cut short; the caller's sum check then sees the shortfall.
            for (int chunks = 0; count > 0 && chunks < 10_000; chunks++) {
                int n = (int) Math.min(max, count);
                out.add(new ItemStack(coin, n));
                count -= n;
            }
        }
        return out;
    }

    /**
     * Takes coins worth value out of inventory (mutated in place). Returns the unpaid remainder;
     * negative when a larger coin was taken and change is owed. Without allowPartial, an
     * inventory worth less than value is left untouched and value is returned.
     */
    public static long takeObjectsOfValue(long value, List<ItemStack> inventory, boolean allowPartial) {
        if (value <= 0) return value;
        long total = 0L;
        for (ItemStack s : inventory) total += getValue(s);
        if (total < value && !allowPartial) return value;
        long remaining = value;
        for (Item coin : coinsDescending()) {
            long unit = COIN_VALUES.get(coin);
            for (int i = 0; i < inventory.size() && remaining >= unit; i++) {
                ItemStack s = inventory.get(i);
                if (s.m_41619_() || s.m_41720_() != coin) continue;
                int take = (int) Math.min(s.m_41613_(), remaining / unit);
                s.m_41774_(take);
                remaining -= take * unit;
                if (s.m_41619_()) inventory.set(i, ItemStack.f_41583_);
            }
        }
        if (remaining > 0) {
            // Every coin left is worth more than what is still owed: take the smallest one.
            List<Item> ascending = coinsDescending();
            java.util.Collections.reverse(ascending);
            for (Item coin : ascending) {
                for (int i = 0; i < inventory.size(); i++) {
                    ItemStack s = inventory.get(i);
                    if (s.m_41619_() || s.m_41720_() != coin) continue;
                    s.m_41774_(1);
                    if (s.m_41619_()) inventory.set(i, ItemStack.f_41583_);
                    return remaining - COIN_VALUES.get(coin);
                }
            }
        }
        return remaining;
    }
}
