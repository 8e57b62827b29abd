/*
 * Checks the size limits on published wares. splitIntoFrames packs items in order into frames
 * under a budget, using a size function passed in. keepWithinBudget keeps the longest prefix that
 * fits. keepNbtWithinBudget drops an item's encoded NBT when it is too long.
 */
package com.bralevo.masuplots.common.cross;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Frame and NBT budgets for the wares the hub publishes. */
class WareBudgetTest {
    @Test
    void framesKeepOrderAndBudgetAnOversizedItemStandsAlone() {
        // Envelope 2 + (3 + 1) per item: two items make 10 and fit a budget of 10, a third does not.
        assertEquals(List.of(List.of("a", "b"), List.of("c")), WareBudget.splitIntoFrames(List.of("a", "b", "c"), s -> 3, 10));
        // "big" costs 50 against a budget of 10 yet gets a frame of its own instead of being lost;
        // "a" starts the next frame.
        assertEquals(List.of(List.of("big"), List.of("a")),
                WareBudget.splitIntoFrames(List.of("big", "a"), s -> s.length() == 3 ? 50 : 3, 10));
        // No items still give one empty frame, not an empty list.
        assertEquals(List.of(List.of()), WareBudget.splitIntoFrames(List.<String>of(), s -> 3, 10));
    }

    @Test
    void prefixWithinBudgetStopsAtTheFirstItemThatDoesNotFit() {
        // "c" would fit but is dropped because the item before it did not fit.
        assertEquals(List.of("a", "b"), WareBudget.keepWithinBudget(List.of("a", "b", "long", "c"), s -> s.length() == 4 ? 20 : 3, 20));
        // Even a zero-size item does not fit a budget of 2, as 2 + (0 + 1) = 3.
        assertEquals(List.of(), WareBudget.keepWithinBudget(List.of("a"), s -> 0, 2));
    }

    @Test
    void itemNbtOverTheCapIsDroppedNotCut() {
        String atCap = "x".repeat(WareBudget.MAX_ITEM_NBT_BASE64_CHARS);
        assertEquals(atCap, WareBudget.keepNbtWithinBudget(atCap));
        // One character over the cap gives null, never a shortened string.
        assertNull(WareBudget.keepNbtWithinBudget(atCap + "x"));
        assertNull(WareBudget.keepNbtWithinBudget(null));
    }
}
