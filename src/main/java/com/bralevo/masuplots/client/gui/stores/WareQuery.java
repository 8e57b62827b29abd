package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masuplots.common.cross.WareEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;

/**
 * Client-side filter+sort over the wares list.
 */
public record WareQuery(WareQuery.TradeFilter filter, WareQuery.WareSort sort, boolean showSoldOut, String search) {

    public enum TradeFilter {
        SALE_ONLY, PURCHASE_ONLY, BARTER_ONLY, ALL;
        public TradeFilter next() {
            TradeFilter[] v = values();
            return v[(ordinal() + 1) % v.length];
        }

        boolean matches(WareEntry.TradeKind kind) {
            return switch (this) {
                case SALE_ONLY -> kind == WareEntry.TradeKind.SALE;
                case PURCHASE_ONLY -> kind == WareEntry.TradeKind.PURCHASE;
                case BARTER_ONLY -> kind == WareEntry.TradeKind.BARTER;
                case ALL -> true;
            };
        }
    }

    public enum WareSort {
        NAME, PRICE_ASCENDING, PRICE_DESCENDING;
        public WareSort next() {
            WareSort[] v = values();
            return v[(ordinal() + 1) % v.length];
        }
    }

    public static final WareQuery DEFAULT =
            new WareQuery(TradeFilter.SALE_ONLY, WareSort.NAME, false, "");

    public WareQuery {
        search = search == null ? "" : search;
    }

    public WareQuery withFilter(TradeFilter filter) {
        return new WareQuery(filter, sort, showSoldOut, search);
    }

    public WareQuery withSort(WareSort sort) {
        return new WareQuery(filter, sort, showSoldOut, search);
    }

    public WareQuery withShowSoldOut(boolean showSoldOut) {
        return new WareQuery(filter, sort, showSoldOut, search);
    }

    public WareQuery withSearch(String search) {
        return new WareQuery(filter, sort, showSoldOut, search);
    }

    /**
     * The filtered + sorted copy of {@code wares}. {@code plotNameOf}
     * maps a plot id to its label - sorting needs names the item list
     * does not carry.
     */
    public List<WareEntry> apply(List<WareEntry> wares, Function<UUID, String> plotNameOf) {
        String needle = search.toLowerCase(Locale.ROOT).trim();
        List<WareEntry> kept = new ArrayList<>();
        for (WareEntry ware : wares) {
            if (!filter.matches(ware.getTradeKind())) {
                continue;
            }
            if (!showSoldOut && ware.getTradesAvailable() <= 0) {
                continue;
            }
            if (!needle.isEmpty()
                    && !lower(ware.getDisplayName()).contains(needle)) {
                continue;
            }
            kept.add(ware);
        }
        // Name, then plot name, then id: a total order, so rows sharing
        // both names keep the same order on every repaint. Price modes
        // place priced rows before unpriced ones.
        kept.sort(comparator(plotNameOf));
        return kept;
    }

    /** Whether the ware has a money price: not a barter, and a price
     * above zero. */
    public static boolean hasMoneyPrice(WareEntry ware) {
        return ware.getTradeKind() != WareEntry.TradeKind.BARTER && ware.getPriceBronze() > 0;
    }

    /** The per-item bronze figure price sorting orders by. */
    public static double pricePerItemBronze(WareEntry ware) {
        return (double) ware.getPriceBronze() / Math.max(1, ware.getBundleSize());
    }

    private java.util.Comparator<WareEntry> comparator(Function<UUID, String> plotNameOf) {
        Comparator<WareEntry> byName = Comparator.<WareEntry, String>comparing(w -> lower(w.getDisplayName()))
                .thenComparing(w -> lower(plotNameOf.apply(w.getPlotId())))
                .thenComparing(WareEntry::getWareId);
        return switch (sort) {
            case NAME -> byName;
            case PRICE_ASCENDING -> byPrice(true).thenComparing(byName);
            case PRICE_DESCENDING -> byPrice(false).thenComparing(byName);
        };
    }

    private static Comparator<WareEntry> byPrice(boolean ascending) {
        return (a, b) -> {
            boolean aPriced = hasMoneyPrice(a);
            boolean bPriced = hasMoneyPrice(b);
            if (aPriced != bPriced) {
                return aPriced ? -1 : 1; // priced rows first in either direction
            }
            if (!aPriced) {
                return 0;
            }
            int cmp = Double.compare(pricePerItemBronze(a), pricePerItemBronze(b));
            return ascending ? cmp : -cmp;
        };
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
