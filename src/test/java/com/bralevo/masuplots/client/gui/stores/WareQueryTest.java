/*
 * Runs WareQuery over six fixed wares on two plots and compares the ids it returns, in order. Each
 * query starts from DEFAULT and changes one setting at a time through its with methods, and the
 * plot-name lookup passed to apply breaks ties between wares of the same name.
 */
package com.bralevo.masuplots.client.gui.stores;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralevo.masuplots.common.cross.WareEntry;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The wares list's filter, sold-out, search and sort rules. */
class WareQueryTest {
    static final UUID NORTH = new UUID(0, 1);
    static final UUID SOUTH = new UUID(0, 2);
    static final Map<UUID, String> PLOT_NAMES = Map.of(NORTH, "North Stall", SOUTH, "South Stall");

    /**
     * Every ware uses the same item id, so only name, plot, kind, bundle size, price and the
     * trades count vary; the count fills two constructor slots.
     */
    static WareEntry ware(String id, String name, UUID plot, WareEntry.TradeKind kind, int bundle, long price, int trades) {
        return new WareEntry(id, new ResourceLocation("minecraft", "cod"), null, name, bundle, price, trades, trades,
                kind, null, plot, BlockPos.f_121853_);
    }

    static final List<WareEntry> WARES = List.of(
            ware("a", "Cod", SOUTH, WareEntry.TradeKind.SALE, 4, 10, 5),          // 2.5 each
            ware("b", "cod", NORTH, WareEntry.TradeKind.SALE, 1, 3, 2),           // 3 each
            ware("c", "Salmon", NORTH, WareEntry.TradeKind.PURCHASE, 2, 6, 3),    // 3 each
            ware("d", "Golden Apple", NORTH, WareEntry.TradeKind.BARTER, 1, 0, 2),
            ware("e", "Lantern", SOUTH, WareEntry.TradeKind.SALE, 1, 50, 0),      // sold out
            ware("f", "Free Paper", SOUTH, WareEntry.TradeKind.SALE, 1, 0, 9));   // no price

    static List<String> ids(WareQuery query) {
        return query.apply(WARES, PLOT_NAMES::get).stream().map(WareEntry::getWareId).toList();
    }

    @Test
    void filterHidesOtherKindsAndSoldOutUnlessShown() {
        // DEFAULT lists sales only and hides sold out: "cod" on North Stall before "Cod" on South
        // Stall, so names compare without case and the plot name breaks the tie.
        assertEquals(List.of("b", "a", "f"), ids(WareQuery.DEFAULT));
        assertEquals(List.of("c"), ids(WareQuery.DEFAULT.withFilter(WareQuery.TradeFilter.PURCHASE_ONLY)));
        assertEquals(List.of("d"), ids(WareQuery.DEFAULT.withFilter(WareQuery.TradeFilter.BARTER_ONLY)));
        // With every kind and sold out shown, the order is by name alone: cod, Cod, Free Paper,
        // Golden Apple, Lantern, Salmon.
        assertEquals(List.of("b", "a", "f", "d", "e", "c"),
                ids(WareQuery.DEFAULT.withFilter(WareQuery.TradeFilter.ALL).withShowSoldOut(true)));
        // The chips cycle through every value and wrap.
        assertEquals(WareQuery.TradeFilter.SALE_ONLY, WareQuery.TradeFilter.ALL.next());
        // PRICE_DESCENDING is the last sort, so next wraps to NAME.
        assertEquals(WareQuery.WareSort.NAME, WareQuery.WareSort.PRICE_DESCENDING.next());
    }

    @Test
    void searchIsCaseInsensitiveTrimmedAndOnNamesOnly() {
        WareQuery all = WareQuery.DEFAULT.withFilter(WareQuery.TradeFilter.ALL).withShowSoldOut(true);
        assertEquals(List.of("b", "a"), ids(all.withSearch("  COD ")));
        // "stall" appears only in plot names, which search does not look at.
        assertEquals(List.of(), ids(all.withSearch("stall")));
        assertEquals(List.of(), ids(all.withSearch("xyz")));
        // A null search gives the same list as no search.
        assertEquals(ids(all), ids(all.withSearch(null)));
    }

    @Test
    void sortsByNameThenPlotOrByPricePerItemWithUnpricedLast() {
        WareQuery all = WareQuery.DEFAULT.withFilter(WareQuery.TradeFilter.ALL).withShowSoldOut(true);
        // Same name "cod": North Stall before South Stall.
        assertEquals(List.of("b", "a"), ids(all.withSearch("cod")));
        // Per item: 2.5, 3 (cod, then salmon by name), 50; the free sale and the barter after, by name.
        assertEquals(List.of("a", "b", "c", "e", "f", "d"), ids(all.withSort(WareQuery.WareSort.PRICE_ASCENDING)));
        // Descending puts 50 first and the 3s before 2.5, but equal prices stay in name order and
        // the unpriced wares stay last.
        assertEquals(List.of("e", "b", "c", "a", "f", "d"), ids(all.withSort(WareQuery.WareSort.PRICE_DESCENDING)));
        // 10 bronze for a bundle of 4 gives 2.5 bronze per item.
        assertEquals(2.5, WareQuery.pricePerItemBronze(WARES.get(0)));
    }
}
