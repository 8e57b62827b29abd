/*
 * Stores a list of WareEntry values as JSON strings in the hub level's saved data under DATA_NAME.
 * load parses each string into a WareEntry and m_7176_ serializes them back. replaceWith swaps in
 * a whole new list and calls m_77762_, while getWares hands out copies, so entries are only ever
 * replaced as a set.
 */
package com.bralevo.masuplots.common.persistence;

import com.google.gson.JsonParser;
import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.WareEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PublishedWaresCache extends SavedData {
    public static final String DATA_NAME = "masuplots_published_wares";
    private static final String WARES_KEY = "Wares";

    private final List<WareEntry> wares = new ArrayList<>();

    public static PublishedWaresCache get(ServerLevel hubLevel) {
        return hubLevel.m_8895_()
                .m_164861_(PublishedWaresCache::load, PublishedWaresCache::new, DATA_NAME);
    }

    public static PublishedWaresCache load(CompoundTag tag) {
        PublishedWaresCache cache = new PublishedWaresCache();
        ListTag wareList = tag.m_128437_(WARES_KEY, 8);
        int unreadable = 0;
        for (int i = 0; i < wareList.size(); i++) {
            // A string that is not a JSON object or that WareEntry.fromJson rejects is counted and
            // dropped, and one warning reports the total instead of one per entry.
            try {
                cache.wares.add(WareEntry.fromJson(
                        JsonParser.parseString(wareList.m_128778_(i)).getAsJsonObject()));
            } catch (RuntimeException unreadableWare) {
                unreadable++;
            }
        }
        if (unreadable > 0) {
            MasuPlots.LOGGER.warn(
                    "PublishedWaresCache: skipped {} unreadable ware(s); their shops refresh on the next scan.",
                    unreadable);
        }
        return cache;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag wareList = new ListTag();
        for (WareEntry ware : wares) {
            wareList.add(StringTag.m_129297_(ware.toJson().toString()));
        }
        tag.m_128365_(WARES_KEY, wareList);
        return tag;
    }

    /**
     * List.copyOf gives an unmodifiable snapshot, so callers can neither change the cache nor see
     * later replacements through it.
     */
    public List<WareEntry> getWares() {
        return List.copyOf(wares);
    }

    /**
     * Clears before adding, so the result holds exactly the given collection in its iteration
     * order; an empty collection leaves the cache empty.
     */
    public void replaceWith(Collection<WareEntry> publishedWares) {
        wares.clear();
        wares.addAll(publishedWares);
        m_77762_();
    }
}
