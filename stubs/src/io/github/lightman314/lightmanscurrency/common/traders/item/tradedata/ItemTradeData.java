// Stand-in for io.github.lightman314.lightmanscurrency.common.traders.item.tradedata.ItemTradeData (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.traders.item.tradedata;

import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.traders.item.ItemTraderData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemTradeData {
    public enum ItemTradeType { SALE, PURCHASE, BARTER }

    private final ItemTradeType type;
    private final CoinValue cost;
    private final ItemStack[] sellItems;
    private final ItemStack[] barterItems;

    /** Sale: the trader sells sell items for cost. Purchase: it buys them for cost. Barter: it gives sell items for barter items. */
    public ItemTradeData(ItemTradeType type, CoinValue cost, ItemStack sell0, ItemStack sell1,
                         ItemStack barter0, ItemStack barter1) {
        this.type = type;
        this.cost = cost == null ? new CoinValue(0L) : cost;
        this.sellItems = new ItemStack[] {orEmpty(sell0), orEmpty(sell1)};
        this.barterItems = new ItemStack[] {orEmpty(barter0), orEmpty(barter1)};
    }

    private static ItemStack orEmpty(ItemStack s) {
        return s == null ? ItemStack.f_41583_ : s;
    }

    public ItemStack getSellItem(int index) {
        return index >= 0 && index < 2 ? sellItems[index] : ItemStack.f_41583_;
    }

    public ItemStack getBarterItem(int index) {
        return index >= 0 && index < 2 ? barterItems[index] : ItemStack.f_41583_;
    }

    public boolean isSale() {
        return type == ItemTradeType.SALE;
    }

    public boolean isPurchase() {
        return type == ItemTradeType.PURCHASE;
    }

    public boolean isBarter() {
        return type == ItemTradeType.BARTER;
    }

    public CoinValue getCost() {
        return cost;
    }

    /** How many times the trade can run: from the stored items (sale, barter) or the stored money (purchase). */
    public int stockCount(ItemTraderData trader) {
        if (isPurchase()) {
            long price = cost.getValueNumber();
            if (price <= 0) return 0;
            return (int) Math.min(Integer.MAX_VALUE, trader.getInternalStoredMoney().getValueNumber() / price);
        }
        Map<Item, Integer> needed = new LinkedHashMap<>();
        for (ItemStack s : sellItems) {
            if (!s.m_41619_()) needed.merge(s.m_41720_(), s.m_41613_(), Integer::sum);
        }
        if (needed.isEmpty()) return 0;
        int stock = Integer.MAX_VALUE;
        for (Map.Entry<Item, Integer> e : needed.entrySet()) {
            stock = Math.min(stock, trader.getStorage().getItemCount(e.getKey()) / e.getValue());
        }
        return stock;
    }
}
