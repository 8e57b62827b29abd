// Stand-in for io.github.lightman314.lightmanscurrency.common.traders.slot_machine.SlotMachineTraderData (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.traders.slot_machine;

import io.github.lightman314.lightmanscurrency.common.ownership.OwnerData;
import io.github.lightman314.lightmanscurrency.common.traders.TraderData;
import io.github.lightman314.lightmanscurrency.common.traders.item.TraderItemStorage;

import net.minecraft.core.BlockPos;

public class SlotMachineTraderData extends TraderData {
    private final TraderItemStorage storage = new TraderItemStorage();
    private boolean storageDirty;

    public SlotMachineTraderData(BlockPos pos, OwnerData owner) {
        super(pos, owner);
    }

    public TraderItemStorage getStorage() {
        return storage;
    }

    /**
     * Sets a flag nothing here reads, while the mod's version saves and syncs the storage.
     */
    public void markStorageDirty() {
        storageDirty = true;
    }

}
