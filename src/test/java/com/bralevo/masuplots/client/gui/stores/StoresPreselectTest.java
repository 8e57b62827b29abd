/*
 * Checks when a Stores refresh may pick a shop by itself: the offered shop is picked only when the
 * player has picked nothing, an offer exists and that shop is listed.
 */
package com.bralevo.masuplots.client.gui.stores;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A refresh's preselected shop never overrides the player's pick and must be listed. */
class StoresPreselectTest {
    @Test
    void refreshPreselectsOnlyAListedShopWhenNothingIsPicked() {
        UUID picked = new UUID(0, 1), offered = new UUID(0, 2);
        assertTrue(StoresPreselect.selectsOnRefresh(null, offered, true));
        assertFalse(StoresPreselect.selectsOnRefresh(picked, offered, true));
        assertFalse(StoresPreselect.selectsOnRefresh(null, offered, false));
        // A null offer picks nothing even when the listed flag is true.
        assertFalse(StoresPreselect.selectsOnRefresh(null, null, true));
    }
}
