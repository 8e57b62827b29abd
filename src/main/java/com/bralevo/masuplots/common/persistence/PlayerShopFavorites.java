/*
 * Keeps, for each player id, an ordered set of favourite plot ids and the time of that player's
 * last report, and stores both in the hub level's saved data under DATA_NAME. get obtains the
 * instance through m_164861_ with load and the constructor; load rebuilds both maps from the
 * Favorites and Reports lists and m_7176_ writes them back. Every mutating method calls m_77762_
 * after changing a map, reads do not. Report times are wall-clock stamps, so a cooldown carries
 * across restarts.
 */
package com.bralevo.masuplots.common.persistence;

import com.bralevo.masuplots.MasuPlots;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerShopFavorites extends SavedData {
    public static final String DATA_NAME = "masuplots_shop_favorites";

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms between reports.
     */
    private static final long REPORT_COOLDOWN_MILLIS = 5L * 60L * 1000L;

    /**
     * Inner sets are LinkedHashSet, so favourites keep the order they were added in, both in
     * memory and when saved.
     */
    private final Map<UUID, Set<UUID>> favoritesByPlayer = new ConcurrentHashMap<>();

    /**
     * Values are System.currentTimeMillis() stamps taken in recordReport.
     */
    private final Map<UUID, Long> lastReportEpochByPlayer = new ConcurrentHashMap<>();

    public static PlayerShopFavorites get(ServerLevel hubLevel) {
        return hubLevel.m_8895_()
                .m_164861_(PlayerShopFavorites::load, PlayerShopFavorites::new, DATA_NAME);
    }

    public static PlayerShopFavorites load(CompoundTag tag) {
        PlayerShopFavorites data = new PlayerShopFavorites();

        // Favorites and Reports are read in separate try blocks, so corruption loses only its own
        // section, and entries read before the failure stay in the map.
        try {
            ListTag favoritesList = tag.m_128437_("Favorites", 10);
            for (int entryIndex = 0; entryIndex < favoritesList.size(); entryIndex++) {
                CompoundTag entryTag = favoritesList.m_128728_(entryIndex);
                UUID playerId = entryTag.m_128342_("Player");
                Set<UUID> plotIds = new LinkedHashSet<>();
                // Type 8 selects string elements and type 10 compound ones; a list stored with
                // another element type reads as empty.
                ListTag plotIdList = entryTag.m_128437_("Plots", 8);
                for (int plotIndex = 0; plotIndex < plotIdList.size(); plotIndex++) {
                    // A bad plot id is skipped on its own, keeping the player's other favourites.
                    try {
                        plotIds.add(UUID.fromString(plotIdList.m_128778_(plotIndex)));
                    } catch (IllegalArgumentException invalidUuid) {
                        MasuPlots.LOGGER.warn("PlayerShopFavorites: skipping invalid favourite plot id '{}'",
                                plotIdList.m_128778_(plotIndex), invalidUuid);
                    }
                }
                // A player whose ids were all invalid still gets an empty set here; m_7176_ leaves
                // such entries out on the next write.
                data.favoritesByPlayer.put(playerId, plotIds);
            }
        } catch (Exception favoritesCorruption) {
            MasuPlots.LOGGER.warn("PlayerShopFavorites: Favorites tag corrupted -- starting fresh",
                    favoritesCorruption);
        }

        try {
            ListTag reportsList = tag.m_128437_("Reports", 10);
            for (int entryIndex = 0; entryIndex < reportsList.size(); entryIndex++) {
                CompoundTag entryTag = reportsList.m_128728_(entryIndex);
                UUID playerId = entryTag.m_128342_("Player");
                long lastEpoch = entryTag.m_128454_("LastEpoch");
                data.lastReportEpochByPlayer.put(playerId, lastEpoch);
            }
        } catch (Exception reportsCorruption) {
            MasuPlots.LOGGER.warn("PlayerShopFavorites: Reports tag corrupted -- starting fresh",
                    reportsCorruption);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag favoritesList = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : favoritesByPlayer.entrySet()) {
            // Players with no favourites are not written, so toggling off a last favourite removes
            // the player from the file.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Player", entry.getKey());
            ListTag plotIdList = new ListTag();
            for (UUID plotId : entry.getValue()) {
                plotIdList.add(StringTag.m_129297_(plotId.toString()));
            }
            entryTag.m_128365_("Plots", plotIdList);
            favoritesList.add(entryTag);
        }
        tag.m_128365_("Favorites", favoritesList);

        ListTag reportsList = new ListTag();
        for (Map.Entry<UUID, Long> entry : lastReportEpochByPlayer.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Player", entry.getKey());
            entryTag.m_128356_("LastEpoch", entry.getValue());
            reportsList.add(entryTag);
        }
        tag.m_128365_("Reports", reportsList);
        return tag;
    }

    /**
     * Returns a read-only view of the live set, so it reflects later toggles; an unknown player
     * gets an empty set without an entry being created.
     */
    public Set<UUID> getFavoritesForPlayer(UUID playerId) {
        Set<UUID> existing = favoritesByPlayer.get(playerId);
        if (existing == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(existing);
    }

    /**
     * Creates the player's set on first use and flips membership, returning true when the plot is
     * now a favourite; two calls with the same ids restore the starting state.
     */
    public boolean toggleFavorite(UUID playerId, UUID plotId) {
        Set<UUID> existing = favoritesByPlayer.computeIfAbsent(playerId, k -> new LinkedHashSet<>());
        boolean nowFavorited;
        if (existing.contains(plotId)) {
            existing.remove(plotId);
            nowFavorited = false;
        } else {
            existing.add(plotId);
            nowFavorited = true;
        }
        m_77762_();
        return nowFavorited;
    }

    /**
     * Each player adds size before minus size after, e.g. five favourites with two dead plots adds
     * 2. Sets emptied here stay in memory but are not saved.
     */
    public int pruneOrphanedFavorites(Set<UUID> livePlotIds) {
        int removed = 0;
        for (Set<UUID> playerFavorites : favoritesByPlayer.values()) {
            removed += playerFavorites.size();
            playerFavorites.retainAll(livePlotIds);
            removed -= playerFavorites.size();
        }

        if (removed > 0) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Returns 0 when the player never reported, when the stored time is ahead of the current
     * clock, or once the cooldown has passed; otherwise the remainder, e.g. 60000 ms elapsed
     * leaves 240000.
     */
    public long getReportCooldownRemainingMillis(UUID playerId) {
        Long lastEpoch = lastReportEpochByPlayer.get(playerId);
        if (lastEpoch == null) {
            return 0L;
        }
        long elapsed = System.currentTimeMillis() - lastEpoch;
        if (elapsed < 0L) {
            return 0L;
        }
        if (elapsed >= REPORT_COOLDOWN_MILLIS) {
            return 0L;
        }
        return REPORT_COOLDOWN_MILLIS - elapsed;
    }

    /**
     * Stamps the current time, restarting the full cooldown even if one was still running.
     */
    public void recordReport(UUID playerId) {
        lastReportEpochByPlayer.put(playerId, System.currentTimeMillis());
        m_77762_();
    }
}
