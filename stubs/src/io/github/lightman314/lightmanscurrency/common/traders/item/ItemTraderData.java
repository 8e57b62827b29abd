// Stand-in for io.github.lightman314.lightmanscurrency.common.traders.item.ItemTraderData (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.traders.item;

import io.github.lightman314.lightmanscurrency.common.ownership.OwnerData;
import io.github.lightman314.lightmanscurrency.common.traders.TraderData;
import io.github.lightman314.lightmanscurrency.common.traders.item.tradedata.ItemTradeData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class ItemTraderData extends TraderData {
    private final List<ItemTradeData> trades = new ArrayList<>();
    private final TraderItemStorage storage = new TraderItemStorage();
    private boolean storageDirty;

    public ItemTraderData(BlockPos pos, OwnerData owner) {
        super(pos, owner);
    }

    /** The live trade list. */
    public List<ItemTradeData> getTradeData() {
        return trades;
    }

    public TraderItemStorage getStorage() {
        return storage;
    }

    /**
     * Only sets a flag this stub never reads; the mod's version saves and syncs the storage.
     */
    public void markStorageDirty() {
        storageDirty = true;
    }

}
