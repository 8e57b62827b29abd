// Stand-in for io.github.lightman314.lightmanscurrency.common.blockentity.TraderBlockEntity (not served by any registry): only the members the mod calls.
package io.github.lightman314.lightmanscurrency.common.blockentity;

import io.github.lightman314.lightmanscurrency.common.traders.TraderData;

import net.minecraft.world.level.block.entity.BlockEntity;

public class TraderBlockEntity<D extends TraderData> extends BlockEntity {
    private D traderData;
    private boolean legitBreak;

    /** The trader's data, or null before any is set. */
    public D getRawTraderData() {
        return traderData;
    }

    public void setTraderData(D traderData) {
        this.traderData = traderData;
    }

    /** Marks the coming removal as intended, so the trader does not treat it as an illegal break. */
    public void flagAsLegitBreak() {
        legitBreak = true;
    }

}
