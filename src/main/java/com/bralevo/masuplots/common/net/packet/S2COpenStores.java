/*
 * Carries the stores screen's data from server to client as a fixed wire sequence: the shuffle
 * seed, an optional preselected plot behind a presence flag, the shop rows, the tab, the mirror
 * age, and last the wares as one JSON array string. encode trims the wares to a UTF-8 byte budget
 * before writing them. decode reads every field in the same order encode writes them, so a change
 * on one side must be matched on the other. The constructor copies and defaults its inputs, so
 * every instance holds non-null, unmodifiable lists and a non-null tab.
 */
package com.bralevo.masuplots.common.net.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.WareBudget;
import com.bralevo.masuplots.common.cross.WareEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Server-&gt;client: opens the stores list. Carries the shops, the shuffle seed, the
 * optional plot to preselect on open, and the wares with the tab to open on and the
 * age of the mirror they came from.
 */
public final class S2COpenStores {

    private final List<ShopEntry> shops;
    private final long shuffleSeed;
    private final UUID preselectPlotId;
    private final List<WareEntry> wares;
    private final Tab tab;
    private final long mirrorAgeMillis;

    /** The tab the screen should open on. */
    public enum Tab { SHOPS, WARES }

    /**
     * Shops-only form: it passes no preselected plot, and through the three-argument constructor
     * gets no wares, the SHOPS tab and a mirror age of -1.
     */
    public S2COpenStores(List<ShopEntry> shops, long shuffleSeed) {
        this(shops, shuffleSeed, null);
    }

    public S2COpenStores(List<ShopEntry> shops, long shuffleSeed, UUID preselectPlotId) {
        this(shops, shuffleSeed, preselectPlotId, Collections.emptyList(), Tab.SHOPS, -1L);
    }

    public S2COpenStores(List<ShopEntry> shops, long shuffleSeed, UUID preselectPlotId,
                         List<WareEntry> wares, Tab tab, long mirrorAgeMillis) {
        // Copies the caller's list so later changes to it do not reach the packet; null becomes an
        // empty list so encode can iterate without checks.
        this.shops = shops == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(shops));
        this.shuffleSeed = shuffleSeed;
        this.preselectPlotId = preselectPlotId;
        this.wares = wares == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(wares));
        // A null tab falls back to SHOPS, so encode always has a constant to write.
        this.tab = tab == null ? Tab.SHOPS : tab;
        this.mirrorAgeMillis = mirrorAgeMillis;
    }

    public List<ShopEntry> getShops() { return shops; }
    public long getShuffleSeed() { return shuffleSeed; }
    /** Nullable — the plot to preselect on open. */
    public UUID getPreselectPlotId() { return preselectPlotId; }
    public List<WareEntry> getWares() { return wares; }
    public Tab getTab() { return tab; }
    /** Age of the mirror the wares came from; {@code -1} by default. */
    public long getMirrorAgeMillis() { return mirrorAgeMillis; }

    public static void encode(S2COpenStores pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.shuffleSeed);
        // The presence flag goes first because decode reads it before deciding whether to read a
        // UUID, so the UUID is written only when it is non-null.
        buf.writeBoolean(pkt.preselectPlotId != null);
        if (pkt.preselectPlotId != null) buf.m_130077_(pkt.preselectPlotId);
        buf.m_130130_(pkt.shops.size());
        for (ShopEntry shop : pkt.shops) shop.encode(buf);
        buf.m_130068_(pkt.tab);
        buf.writeLong(pkt.mirrorAgeMillis);
        // Budget on the JSON forms the wares ship in, measured in UTF-8 bytes.
        List<JsonObject> jsonForms = new ArrayList<>(pkt.wares.size());
        // Each ware is turned into its JSON object first, because the budget is measured on the
        // serialized text of those objects rather than on the WareEntry instances.
        for (WareEntry ware : pkt.wares) jsonForms.add(ware.toJson());
        // keepWithinBudget gets the per-object size function and the 786432-byte limit; only the
        // objects it returns are shipped.
        List<JsonObject> kept = WareBudget.keepWithinBudget(jsonForms,
                obj -> obj.toString().getBytes(StandardCharsets.UTF_8).length,
                786432);
        // A shorter result means some wares were dropped; the drop is logged and the packet is
        // still sent.
        if (kept.size() < jsonForms.size()) {
            MasuPlots.LOGGER.warn("/stores packet carries {} of {} wares (client packet byte budget).",
                    kept.size(), jsonForms.size());
        }
        JsonArray wares = new JsonArray();
        for (JsonObject json : kept) wares.add(json);
        // The kept objects go out as one string, and decode reads it back with the same 2097152
        // limit.
        buf.m_130072_(wares.toString(), 2097152);
    }

    public static S2COpenStores decode(FriendlyByteBuf buf) {
        long seed = buf.readLong();
        UUID preselect = buf.readBoolean() ? buf.m_130259_() : null;
        int count = buf.m_130242_();
        List<ShopEntry> shops = new ArrayList<>(count);
        for (int i = 0; i < count; i++) shops.add(ShopEntry.decode(buf));
        Tab tab = buf.m_130066_(Tab.class);
        long mirrorAge = buf.readLong();
        // Wares arrive as a JSON array; non-object elements are skipped.
        String waresJson = buf.m_130136_(2097152);
        List<WareEntry> wares = new ArrayList<>();
        try {
            // The whole string has already been read off the buffer, so a JSON failure here cannot
            // leave the buffer out of step with the other fields; it only affects the wares list.
            JsonElement root = JsonParser.parseString(waresJson);
            // A root that is not an array yields no wares and raises no error; for example, the
            // text {} parses to an object and is ignored.
            if (root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    var element = array.get(i);
                    if (element.isJsonObject()) wares.add(WareEntry.fromJson(element.getAsJsonObject()));
                }
            }
        } catch (Exception malformedWares) {
            // Wares added before the failure stay in the list, and the packet is still built so
            // the shop rows remain usable.
            MasuPlots.LOGGER.warn("S2COpenStores: malformed wares payload, showing none: {}", malformedWares.toString());
        }
        // Goes through the full constructor, so the decoded lists are also wrapped as unmodifiable
        // copies.
        return new S2COpenStores(shops, seed, preselect, wares, tab, mirrorAge);
    }

    /** One shop row the client renders. */
    public static final class ShopEntry {
        public final UUID plotId;
        public final String displayName;
        public final String ownerName;
        public final String shopMessage;
        public final BlockPos homePos;
        public final boolean favorited;

        public ShopEntry(UUID plotId, String displayName, String ownerName, String shopMessage,
                         BlockPos homePos, boolean favorited) {
            this.plotId = plotId;
            // Null text fields become empty strings, so encode never hands null to the buffer's
            // string writes; plotId gets no such default.
            this.displayName = displayName == null ? "" : displayName;
            this.ownerName = ownerName == null ? "" : ownerName;
            this.shopMessage = shopMessage == null ? "" : shopMessage;
            // A missing home position falls back to BlockPos.f_121853_.
            this.homePos = homePos == null ? BlockPos.f_121853_ : homePos;
            this.favorited = favorited;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(plotId);
            buf.m_130070_(displayName);
            buf.m_130070_(ownerName);
            buf.m_130070_(shopMessage);
            buf.m_130064_(homePos);
            buf.writeBoolean(favorited);
        }

        public static ShopEntry decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so these reads happen in encode's write
            // order: plotId, the three strings, homePos, then favorited.
            return new ShopEntry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130277_(), buf.m_130135_(), buf.readBoolean());
        }
    }
}
