/*
 * Checks that a ware id stays the same for the same plot, trader position and trade index, and
 * changes when any one of the three changes.
 */
package com.bralevo.masuplots.common.cross;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class WareIdsTest {

    @Test
    void sameTradeKeepsItsIdAndOtherTradesDiffer() {
        UUID plot = UUID.fromString("00000000-0000-0000-0000-000000000001");
        String id = WareIds.computeWareId(plot, new BlockPos(1, 64, -3), 0);
        assertEquals(id, WareIds.computeWareId(plot, new BlockPos(1, 64, -3), 0));
        assertNotEquals(id, WareIds.computeWareId(plot, new BlockPos(1, 64, -3), 1));
        assertNotEquals(id, WareIds.computeWareId(plot, new BlockPos(16, 4, -3), 0));
        assertNotEquals(id, WareIds.computeWareId(UUID.randomUUID(), new BlockPos(1, 64, -3), 0));
    }
}
