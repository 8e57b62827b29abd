package com.bralevo.masuplots.common.cross;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Stable ware ids: built only from the plot, the trader's position and the trade's index, so the
 * same trade keeps its id across snapshot cycles and restarts, and two trades never share one.
 */
public final class WareIds {

    private WareIds() {}

    public static String computeWareId(UUID plotId, BlockPos traderPos, int tradeIndex) {
        return plotId + "/" + traderPos.m_123341_() + "," + traderPos.m_123342_() + ","
                + traderPos.m_123343_() + "/" + tradeIndex;
    }
}
