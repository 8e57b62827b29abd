package com.bralevo.masuplots.common.cross;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * A single goods entry ("ware") listed in a trader's inventory.
 *
 * <p><b>Item identity:</b> the item is identified as {@code (itemId, itemNbt, displayName)}. The
 * optional {@code itemNbtBase64} carries the item's {@link CompoundTag} encoded as Base64, so two
 * items with the same id but different NBT stay distinct.
 *
 * <p>{@link #getPriceDisplay()} is the trade price text; when none is given it is derived from
 * {@link #getPriceBronze()} as {@code "<n> bronze"}.</p>
 *
 * <p><b>Trade shape:</b> {@link #getTradeKind()} tells whether the entry is a sale, a purchase or
 * a barter. {@link #getItemId()} / {@link #getItemNbtBase64()} / {@link #getDisplayName()} /
 * {@link #getBundleSize()} describe the primary item; {@link #getSellSlot1()},
 * {@link #getBarterSlot0()} and {@link #getBarterSlot1()} are optional extra stacks and may be
 * {@code null}.</p>
 */
public final class WareEntry {

    /** The logical shape of an entry's trade. */
    public enum TradeKind {
        SALE,
        PURCHASE,
        BARTER
    }

    /**
     * All fields are final and set only in the canonical constructor, so an entry is an immutable
     * snapshot.
     */
    private final String wareId;
    private final ResourceLocation itemId;
    private final String itemNbtBase64;
    private final String displayName;
    private final int bundleSize;
    private final long priceBronze;
    private final String priceDisplay;
    private final int stock;
    private final int tradesAvailable;
    private final TradeKind tradeKind;
    private final UUID ownerUuid;
    private final UUID plotId;
    private final BlockPos traderPos;
    /**
     * The extra slots are optional and may be null; every user of them must null-check.
     */
    private final TradeSlot sellSlot1;
    private final TradeSlot barterSlot0;
    private final TradeSlot barterSlot1;

    /**
     * Snapshot of one additional stack slot. Carries the same {@code (itemId, itemNbt, displayName)}
     * plus a bundle size.
     *
     * @param itemId        slot item registry id
     * @param bundleSize    slot items per trade (>= 1)
     * @param itemNbtBase64 Base64 {@link CompoundTag} of slot item NBT, or {@code null}
     * @param displayName   human-readable slot item name
     */
    public record TradeSlot(
            ResourceLocation itemId,
            int bundleSize,
            String itemNbtBase64,
            String displayName) {

        public TradeSlot {
            // itemId is the only required slot field; toJson calls itemId.toString().
            Objects.requireNonNull(itemId, "itemId");
            if (bundleSize < 1) {
                // The same clamp as the entry's own bundleSize: values below 1 become 1.
                bundleSize = 1;
            }
            if (displayName == null) {
                // A null name becomes "", so toJson always writes a displayName string.
                displayName = "";
            }
        }

        /** Serializes this slot into JSON. */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("itemId", itemId.toString());
            json.addProperty("bundleSize", bundleSize);
            // The itemNbt key is omitted rather than written as null; fromJson treats both cases
            // alike.
            if (itemNbtBase64 != null) {
                json.addProperty("itemNbt", itemNbtBase64);
            }
            json.addProperty("displayName", displayName);
            return json;
        }

        /** Reconstructs a slot from JSON produced by {@link #toJson()}. */
        public static TradeSlot fromJson(JsonObject json) {
            ResourceLocation id = new ResourceLocation(json.get("itemId").getAsString());
            // Missing keys take the same defaults the constructor would apply: bundle 1 and name
            // "".
            int bundle = json.has("bundleSize") ? json.get("bundleSize").getAsInt() : 1;
            // A JSON null for itemNbt is read as no NBT, the same as an absent key.
            String nbt = json.has("itemNbt") && !json.get("itemNbt").isJsonNull()
                    ? json.get("itemNbt").getAsString() : null;
            String name = json.has("displayName") ? json.get("displayName").getAsString() : "";
            return new TradeSlot(id, bundle, nbt, name);
        }

        /**
         * Decodes {@link #itemNbtBase64} into a {@link CompoundTag}, or {@code null} when there is
         * no NBT or it fails to decode. Same {@link NbtAccounter} bound as the parent.
         */
        public CompoundTag decodeItemNbt() {
            return decode(itemNbtBase64);
        }
    }

    /** Constructor without additional trade slots. */
    public WareEntry(String wareId,
                     ResourceLocation itemId,
                     String itemNbtBase64,
                     String displayName,
                     int bundleSize,
                     long priceBronze,
                     int stock,
                     int tradesAvailable,
                     TradeKind tradeKind,
                     UUID ownerUuid,
                     UUID plotId,
                     BlockPos traderPos) {
        // All three extra slots are null, so toJson writes none of them.
        this(wareId, itemId, itemNbtBase64, displayName, bundleSize, priceBronze,
                stock, tradesAvailable, tradeKind, ownerUuid, plotId, traderPos,
                null, null, null);
    }

    /** Constructor with display price derived from {@code priceBronze}. */
    public WareEntry(String wareId,
                     ResourceLocation itemId,
                     String itemNbtBase64,
                     String displayName,
                     int bundleSize,
                     long priceBronze,
                     int stock,
                     int tradesAvailable,
                     TradeKind tradeKind,
                     UUID ownerUuid,
                     UUID plotId,
                     BlockPos traderPos,
                     TradeSlot sellSlot1,
                     TradeSlot barterSlot0,
                     TradeSlot barterSlot1) {
        // Passing null as priceDisplay makes the canonical constructor derive the text from
        // priceBronze.
        this(wareId, itemId, itemNbtBase64, displayName, bundleSize, priceBronze, null,
                stock, tradesAvailable, tradeKind, ownerUuid, plotId, traderPos,
                sellSlot1, barterSlot0, barterSlot1);
    }

    /** Full canonical constructor with explicit display price. */
    public WareEntry(String wareId,
                     ResourceLocation itemId,
                     String itemNbtBase64,
                     String displayName,
                     int bundleSize,
                     long priceBronze,
                     String priceDisplay,
                     int stock,
                     int tradesAvailable,
                     TradeKind tradeKind,
                     UUID ownerUuid,
                     UUID plotId,
                     BlockPos traderPos,
                     TradeSlot sellSlot1,
                     TradeSlot barterSlot0,
                     TradeSlot barterSlot1) {
        // wareId and itemId are the only required arguments; a null for either throws at
        // construction.
        this.wareId = Objects.requireNonNull(wareId, "wareId");
        this.itemId = Objects.requireNonNull(itemId, "itemId");
        this.itemNbtBase64 = itemNbtBase64;
        // A null name becomes "", so displayName.equals in equals and the JSON output never see
        // null.
        this.displayName = displayName == null ? "" : displayName;
        // bundleSize is at least 1. For example, 0 or -3 is stored as 1.
        this.bundleSize = Math.max(1, bundleSize);
        this.priceBronze = priceBronze;
        this.priceDisplay = normalizePriceDisplay(priceDisplay, priceBronze);
        // Negative counts are clamped to 0, so stock and tradesAvailable are never negative.
        this.stock = Math.max(0, stock);
        this.tradesAvailable = Math.max(0, tradesAvailable);
        // A null kind defaults to SALE. This lets toJson call tradeKind.name() without a null
        // check.
        this.tradeKind = tradeKind == null ? TradeKind.SALE : tradeKind;
        this.ownerUuid = ownerUuid;
        this.plotId = plotId;
        // A null position is replaced with the default, so toJson and equals can dereference
        // traderPos unconditionally.
        this.traderPos = traderPos == null ? BlockPos.f_121853_ : traderPos;
        // Slot fields are stored as-is; toJson omits the null ones.
        this.sellSlot1 = sellSlot1;
        this.barterSlot0 = barterSlot0;
        this.barterSlot1 = barterSlot1;
    }

    public String getWareId() {
        return wareId;
    }

    public ResourceLocation getItemId() {
        return itemId;
    }

    /** Base64-encoded item {@link CompoundTag} NBT, or {@code null} when no NBT. */
    public String getItemNbtBase64() {
        return itemNbtBase64;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getBundleSize() {
        return bundleSize;
    }

    /** Legacy numeric bronze-equivalent value. */
    public long getPriceBronze() {
        return priceBronze;
    }

    /** Trade price as human-readable text. */
    public String getPriceDisplay() {
        return priceDisplay;
    }

    public int getStock() {
        return stock;
    }

    /** Number of trades available (never negative). */
    public int getTradesAvailable() {
        return tradesAvailable;
    }

    /** The logical trade shape of this entry. */
    public TradeKind getTradeKind() {
        return tradeKind;
    }

    /** Inventory owner, or {@code null}. */
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /** Owning plot id, or {@code null}. */
    public UUID getPlotId() {
        return plotId;
    }

    public BlockPos getTraderPos() {
        return traderPos;
    }

    /** Additional sell stack, or {@code null}. */
    public TradeSlot getSellSlot1() {
        return sellSlot1;
    }

    /** First barter stack, or {@code null}. */
    public TradeSlot getBarterSlot0() {
        return barterSlot0;
    }

    /** Second barter stack, or {@code null}. */
    public TradeSlot getBarterSlot1() {
        return barterSlot1;
    }

    /**
     * Decodes {@link #itemNbtBase64} back into a {@link CompoundTag}.
     *
     * @return the decoded item NBT, or {@code null} when there is no NBT or it fails to decode
     */
    public CompoundTag decodeItemNbt() {
        return decode(itemNbtBase64);
    }

    /**
     * Encodes an item's {@link CompoundTag} into the Base64 form carried on {@link WareEntry}.
     *
     * @param itemTag the item's full tag, or {@code null}
     * @return the Base64 encoding, or {@code null} when {@code itemTag} is null or empty / fails to encode
     */
    public static String encodeItemNbt(CompoundTag itemTag) {
        // No Base64 is produced for a null tag or for a tag this check rejects. Such items then
        // compare equal to items carrying no NBT at all.
        if (itemTag == null || itemTag.m_128456_()) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The stream is closed before baos.toByteArray() runs, so every byte written by the
            // NBT writer is flushed into the buffer first.
            try (DataOutputStream out = new DataOutputStream(baos)) {
                NbtIo.m_128941_(itemTag, out);
            }
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /** Serializes this entry into JSON. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("wareId", wareId);
        json.addProperty("itemId", itemId.toString());
        // The itemNbt key is omitted when there is no NBT, matching the slot format.
        if (itemNbtBase64 != null) {
            json.addProperty("itemNbt", itemNbtBase64);
        }
        json.addProperty("displayName", displayName);
        json.addProperty("bundleSize", bundleSize);
        json.addProperty("priceBronze", priceBronze);
        // priceDisplay is always written, even when it was derived, so a reload keeps the exact
        // text.
        json.addProperty("priceDisplay", priceDisplay);
        json.addProperty("stock", stock);
        json.addProperty("tradesAvailable", tradesAvailable);
        json.addProperty("tradeKind", tradeKind.name());
        if (ownerUuid != null) {
            json.addProperty("ownerUuid", ownerUuid.toString());
        }
        if (plotId != null) {
            json.addProperty("plotId", plotId.toString());
        }
        // The position is stored as a three-element array, in the order read back by fromJson.
        JsonArray pos = new JsonArray();
        pos.add(traderPos.m_123341_());
        pos.add(traderPos.m_123342_());
        pos.add(traderPos.m_123343_());
        json.add("traderPos", pos);
        if (sellSlot1 != null) {
            json.add("sellSlot1", sellSlot1.toJson());
        }
        if (barterSlot0 != null) {
            json.add("barterSlot0", barterSlot0.toJson());
        }
        if (barterSlot1 != null) {
            json.add("barterSlot1", barterSlot1.toJson());
        }
        return json;
    }

    /** Reconstructs a {@link WareEntry} from JSON produced by {@link #toJson()}. */
    public static WareEntry fromJson(JsonObject json) {
        // wareId and itemId have no defaults. If either key is missing, json.get returns null and
        // the read fails, so these two keys are required.
        String wareId = json.get("wareId").getAsString();
        ResourceLocation itemId = new ResourceLocation(json.get("itemId").getAsString());
        // An explicit JSON null is handled the same as a missing key, because getAsString on a
        // JSON null element would throw.
        String itemNbt = json.has("itemNbt") && !json.get("itemNbt").isJsonNull()
                ? json.get("itemNbt").getAsString() : null;
        String displayName = json.has("displayName") ? json.get("displayName").getAsString() : "";
        int bundleSize = json.has("bundleSize") ? json.get("bundleSize").getAsInt() : 1;
        // Missing numeric fields default to 0. Missing stock and tradesAvailable also become 0,
        // which the constructor keeps.
        long priceBronze = json.has("priceBronze") ? json.get("priceBronze").getAsLong() : 0L;
        String priceDisplay = json.has("priceDisplay") && !json.get("priceDisplay").isJsonNull()
                ? json.get("priceDisplay").getAsString() : null;
        int stock = json.has("stock") ? json.get("stock").getAsInt() : 0;
        int tradesAvailable = json.has("tradesAvailable") ? json.get("tradesAvailable").getAsInt() : 0;
        TradeKind tradeKind = TradeKind.SALE;
        if (json.has("tradeKind")) {
            try {
                // An unrecognised tradeKind name falls back to SALE instead of failing the whole
                // entry.
                tradeKind = TradeKind.valueOf(json.get("tradeKind").getAsString());
            } catch (IllegalArgumentException ignored) {
                tradeKind = TradeKind.SALE;
            }
        }
        // UUID.fromString throws on a malformed string, so a present but invalid owner or plot id
        // fails the whole entry.
        UUID ownerUuid = json.has("ownerUuid") && !json.get("ownerUuid").isJsonNull()
                ? UUID.fromString(json.get("ownerUuid").getAsString()) : null;
        UUID plotId = json.has("plotId") && !json.get("plotId").isJsonNull()
                ? UUID.fromString(json.get("plotId").getAsString()) : null;
        BlockPos traderPos = BlockPos.f_121853_;
        if (json.has("traderPos") && json.get("traderPos").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("traderPos");
            // Arrays with fewer than three numbers leave the default position in place. Any
            // elements beyond the third are ignored.
            if (arr.size() >= 3) {
                traderPos = new BlockPos(arr.get(0).getAsInt(), arr.get(1).getAsInt(), arr.get(2).getAsInt());
            }
        }
        // A slot key that is present but is not an object, such as null or a string, is read as no
        // slot.
        TradeSlot sellSlot1 = json.has("sellSlot1") && json.get("sellSlot1").isJsonObject()
                ? TradeSlot.fromJson(json.getAsJsonObject("sellSlot1")) : null;
        TradeSlot barterSlot0 = json.has("barterSlot0") && json.get("barterSlot0").isJsonObject()
                ? TradeSlot.fromJson(json.getAsJsonObject("barterSlot0")) : null;
        TradeSlot barterSlot1 = json.has("barterSlot1") && json.get("barterSlot1").isJsonObject()
                ? TradeSlot.fromJson(json.getAsJsonObject("barterSlot1")) : null;
        // The stored priceDisplay is passed through unchanged. Only a missing, null or blank value
        // is re-derived from priceBronze by the constructor.
        return new WareEntry(wareId, itemId, itemNbt, displayName, bundleSize, priceBronze, priceDisplay,
                stock, tradesAvailable, tradeKind, ownerUuid, plotId, traderPos,
                sellSlot1, barterSlot0, barterSlot1);
    }

    private static String normalizePriceDisplay(String priceDisplay, long priceBronze) {
        if (priceDisplay != null && !priceDisplay.isBlank()) {
            return priceDisplay;
        }
        // When no usable text is given, the price is derived from priceBronze. For example,
        // priceBronze 25 gives "25 bronze". A blank string such as " " is also replaced.
        return priceBronze + " bronze";
    }

    private static CompoundTag decode(String base64) {
        // An empty string is treated like null. This matches encodeItemNbt, which returns null
        // instead of encoding nothing, so both sides agree on "no NBT".
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // A malformed Base64 string makes the decoder throw IllegalArgumentException. The
            // catch below turns that into a null result, the same as having no NBT.
            byte[] raw = Base64.getDecoder().decode(base64);
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw))) {
                // The accounter caps how much NBT a single decode may read at AUDIT_BUDGET, which
                // is 2 * 1024 * 1024 = 2,097,152 bytes. This keeps a large or hostile Base64
                // payload from inflating an unbounded tag.
                return NbtIo.m_128934_(in, new NbtAccounter(AUDIT_BUDGET));
            }
        } catch (IllegalArgumentException | IOException e) {
            // Undecodable / corrupt NBT is treated as "no NBT".
            return null;
        }
    }

    /** Upper bound in bytes on decoded item-NBT size. */
    private static final long AUDIT_BUDGET = 2 * 1024 * 1024;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The pattern match also rejects null, since instanceof is false for null.
        if (!(o instanceof WareEntry other)) {
            return false;
        }
        // Equality covers every field, including stock, tradesAvailable and priceDisplay. Two
        // snapshots of the same ware that differ only in stock are therefore unequal. hashCode
        // must list the same fields.
        return bundleSize == other.bundleSize
                && priceBronze == other.priceBronze
                && stock == other.stock
                && tradesAvailable == other.tradesAvailable
                && wareId.equals(other.wareId)
                && itemId.equals(other.itemId)
                && Objects.equals(itemNbtBase64, other.itemNbtBase64)
                && displayName.equals(other.displayName)
                && priceDisplay.equals(other.priceDisplay)
                && tradeKind == other.tradeKind
                && Objects.equals(ownerUuid, other.ownerUuid)
                && Objects.equals(plotId, other.plotId)
                && traderPos.equals(other.traderPos)
                && Objects.equals(sellSlot1, other.sellSlot1)
                && Objects.equals(barterSlot0, other.barterSlot0)
                && Objects.equals(barterSlot1, other.barterSlot1);
    }

    @Override
    public int hashCode() {
        // Keep this field list identical to the one compared in equals, or equal entries could
        // hash differently.
        return Objects.hash(wareId, itemId, itemNbtBase64, displayName, bundleSize, priceBronze,
                priceDisplay, stock, tradesAvailable, tradeKind, ownerUuid, plotId, traderPos,
                sellSlot1, barterSlot0, barterSlot1);
    }
}
