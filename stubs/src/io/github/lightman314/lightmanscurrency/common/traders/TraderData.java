// Stand-in for io.github.lightman314.lightmanscurrency.common.traders.TraderData (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.traders;

import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.ownership.OwnerData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;

public abstract class TraderData {
    private final BlockPos pos;
    private final OwnerData owner;
    private CoinValue storedMoney = new CoinValue(0L);
    private final TraderUpgrades upgrades = new TraderUpgrades(5);

    /** pos is the trader's canonical (core block) position. */
    protected TraderData(BlockPos pos, OwnerData owner) {
        this.pos = pos;
        this.owner = owner;
    }

    public BlockPos getPos() {
        return pos;
    }

    public OwnerData getOwner() {
        return owner;
    }

    public CoinValue getInternalStoredMoney() {
        return storedMoney;
    }

    public void addStoredMoney(CoinValue amount) {
        storedMoney = new CoinValue(storedMoney.getValueNumber() + amount.getValueNumber());
    }

    public void clearStoredMoney() {
        storedMoney = new CoinValue(0L);
    }

    public Container getUpgrades() {
        return upgrades;
    }
}
