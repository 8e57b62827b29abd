// Stand-in for io.github.lightman314.lightmanscurrency.common.money.CoinValue (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.money;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CoinValue {
    private final List<CoinValuePair> entries = new ArrayList<>();
    private boolean free;

    /** The value broken down into the fewest coins. */
    public CoinValue(long value) {
        for (ItemStack s : MoneyUtil.getCoinsOfValue(value)) add(s.m_41720_(), s.m_41613_());
    }

    public CoinValue(CoinValuePair... pairs) {
        for (CoinValuePair p : pairs) add(p.coin, p.amount);
    }

    public static CoinValue free() {
        CoinValue v = new CoinValue(0L);
        v.free = true;
        return v;
    }

    private void add(Item coin, int amount) {
        for (int i = 0; i < entries.size(); i++) {
            CoinValuePair p = entries.get(i);
            if (p.coin == coin) {
                entries.set(i, new CoinValuePair(coin, p.amount + amount));
                return;
            }
        }
        entries.add(new CoinValuePair(coin, amount));
    }

    public List<CoinValuePair> getEntries() {
        return new ArrayList<>(entries);
    }

    public long getValueNumber() {
        long total = 0L;
        for (CoinValuePair p : entries) total += MoneyUtil.getValue(p.coin) * p.amount;
        return total;
    }

    public boolean hasAny() {
        return !free && getValueNumber() > 0;
    }

    public boolean isFree() {
        return free;
    }

    public static class CoinValuePair {
        public final Item coin;
        public final int amount;

        public CoinValuePair(Item coin, int amount) {
            this.coin = coin;
            this.amount = amount;
        }
    }
}
