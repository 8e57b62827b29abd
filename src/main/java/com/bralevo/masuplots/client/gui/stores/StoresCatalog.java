package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The payload flattened into what the tabs share.
 *
 * <p>Shops are ordered favourites-first, with the rest shuffled. The
 * order is fixed here, once, from the server-supplied seed, so two
 * builds of the same payload lay out the same.
 */
final class StoresCatalog {
    /** Mirror age beyond which the wares data counts as stale. */
    static final long STALE_AFTER_MILLIS = 60_000L;

    private final List<S2COpenStores.ShopEntry> orderedShops;
    private final Map<UUID, S2COpenStores.ShopEntry> shopsByPlot = new HashMap<>();
    private final List<WareEntry> wares;
    private final long mirrorAgeMillis;

    StoresCatalog(S2COpenStores payload) {
        List<S2COpenStores.ShopEntry> favourites = new ArrayList<>();
        List<S2COpenStores.ShopEntry> others = new ArrayList<>();
        for (S2COpenStores.ShopEntry shop : payload.getShops()) {
            (shop.favorited ? favourites : others).add(shop);
            shopsByPlot.put(shop.plotId, shop);
        }
        Collections.shuffle(others, new Random(payload.getShuffleSeed()));
        List<S2COpenStores.ShopEntry> ordered = new ArrayList<>(favourites);
        ordered.addAll(others);
        this.orderedShops = List.copyOf(ordered);
        this.wares = List.copyOf(payload.getWares());
        this.mirrorAgeMillis = payload.getMirrorAgeMillis();
    }

    List<S2COpenStores.ShopEntry> shops() {
        return orderedShops;
    }

    S2COpenStores.ShopEntry shop(UUID plotId) {
        return plotId == null ? null : shopsByPlot.get(plotId);
    }

    /** A plot's display name, or a short id prefix for a plot not in
     * the shop list. */
    String plotName(UUID plotId) {
        S2COpenStores.ShopEntry shop = shop(plotId);
        if (shop != null) {
            return shop.displayName;
        }
        return plotId == null ? "?" : plotId.toString().substring(0, 8);
    }

    String ownerName(UUID plotId) {
        S2COpenStores.ShopEntry shop = shop(plotId);
        return shop == null ? "?" : shop.ownerName;
    }

    /** All wares, before any filtering or sorting. */
    List<WareEntry> wares() {
        return wares;
    }

    /** Whether no mirror data is available at all. */
    boolean waresUnavailable() {
        return mirrorAgeMillis == Long.MAX_VALUE;
    }

    /** Whether the mirror data is older than {@link #STALE_AFTER_MILLIS}. */
    boolean waresStale() {
        return mirrorAgeMillis > STALE_AFTER_MILLIS;
    }

    long mirrorAgeMillis() {
        return mirrorAgeMillis;
    }
}
