/*
 * Holds an immutable summary of one plot and converts it to and from a Gson JsonObject. The
 * constructor replaces null values with defaults, and fromJson uses the same defaults for missing
 * keys. As a result, a summary rebuilt by fromJson(toJson()) equals the original. isListedAsShop
 * derives shop visibility from state, shopOpen and shopMessage, and equals/hashCode compare every
 * field.
 */
package com.bralevo.masuplots.common.cross;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Lightweight projection of a plot suitable for transmission on the
 * cross-membership plugin channels.
 *
 * <p>Field names match the JSON keys written by {@link #toJson()}.
 */
public final class PlotSummary {

    /**
     * plotId is the only field the constructor rejects when null; every other reference field
     * except ownerUuid is replaced by a default.
     */
    private final UUID plotId;
    private final String name;
    private final UUID ownerUuid;
    private final String ownerName;
    private final long priceBronze;
    private final String state; // e.g. "OWNED" | "GRACE" | "AVAILABLE"
    private final boolean shopOpen;
    private final String shopMessage;
    private final BlockPos homePos;
    private final String dim; // ResourceLocation string, e.g. "minecraft:overworld"

    public PlotSummary(UUID plotId, String name, UUID ownerUuid, String ownerName,
                       long priceBronze, String state, boolean shopOpen,
                       String shopMessage, BlockPos homePos, String dim) {
        this.plotId = Objects.requireNonNull(plotId, "plotId");
        // Because of these defaults, equals can call equals directly on every field except
        // ownerUuid without a null check.
        this.name = name == null ? "" : name;
        this.ownerUuid = ownerUuid; // nullable for unowned plots
        this.ownerName = ownerName == null ? "" : ownerName;
        this.priceBronze = priceBronze;
        this.state = state == null ? "AVAILABLE" : state;
        this.shopOpen = shopOpen;
        this.shopMessage = shopMessage == null ? "" : shopMessage;
        // fromJson falls back to the same constant f_121853_, so both paths give the same default
        // position.
        this.homePos = homePos == null ? BlockPos.f_121853_ : homePos;
        this.dim = dim == null ? "minecraft:overworld" : dim;
    }

    public UUID getPlotId() { return plotId; }
    public String getName() { return name; }
    public UUID getOwnerUuid() { return ownerUuid; }
    public String getOwnerName() { return ownerName; }
    public long getPriceBronze() { return priceBronze; }
    public String getState() { return state; }
    public boolean isShopOpen() { return shopOpen; }
    public String getShopMessage() { return shopMessage; }
    public BlockPos getHomePos() { return homePos; }
    public String getDim() { return dim; }

    /** True if the plot is owned/grace, its shop is open AND its shopMessage is non-empty. */
    public boolean isListedAsShop() {
        // For example, state "GRACE", shopOpen true and shopMessage "  " gives false, because
        // trimming leaves an empty string.
        return ("OWNED".equals(state) || "GRACE".equals(state))
                && shopOpen
                && shopMessage != null
                && !shopMessage.trim().isEmpty();
    }

    // ──────────────────── Serialization helpers ──────────────────────────

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("plotId", plotId.toString());
        json.addProperty("name", name);
        // A null owner is left out of the JSON, and fromJson reads an absent or JSON-null
        // ownerUuid back as null.
        if (ownerUuid != null) {
            json.addProperty("ownerUuid", ownerUuid.toString());
        }
        json.addProperty("ownerName", ownerName);
        json.addProperty("priceBronze", priceBronze);
        json.addProperty("state", state);
        json.addProperty("shopOpen", shopOpen);
        json.addProperty("shopMessage", shopMessage);
        // The position is stored as a three-element array in the order of the three accessor
        // calls; fromJson passes the elements to the BlockPos constructor in that same order.
        JsonArray pos = new JsonArray();
        pos.add(homePos.m_123341_());
        pos.add(homePos.m_123342_());
        pos.add(homePos.m_123343_());
        json.add("homePos", pos);
        json.addProperty("dim", dim);
        return json;
    }

    public static PlotSummary fromJson(JsonObject json) {
        // plotId is the one required key: if it is missing, get returns null and getAsString
        // throws NullPointerException, and a malformed string makes UUID.fromString throw
        // IllegalArgumentException.
        UUID plotId = UUID.fromString(json.get("plotId").getAsString());
        String name = json.has("name") ? json.get("name").getAsString() : "";
        UUID ownerUuid = json.has("ownerUuid") && !json.get("ownerUuid").isJsonNull()
                ? UUID.fromString(json.get("ownerUuid").getAsString())
                : null;
        String ownerName = json.has("ownerName") ? json.get("ownerName").getAsString() : "";
        long priceBronze = json.has("priceBronze") ? json.get("priceBronze").getAsLong() : 0L;
        String state = json.has("state") ? json.get("state").getAsString() : "AVAILABLE";
        // A missing shopOpen key counts as false.
        boolean shopOpen = json.has("shopOpen") && json.get("shopOpen").getAsBoolean();
        String shopMessage = json.has("shopMessage") ? json.get("shopMessage").getAsString() : "";
        BlockPos homePos = BlockPos.f_121853_;
        // If homePos is not an array or has fewer than three elements, the default is kept;
        // elements after the third are ignored.
        if (json.has("homePos") && json.get("homePos").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("homePos");
            if (arr.size() >= 3) {
                homePos = new BlockPos(arr.get(0).getAsInt(),
                        arr.get(1).getAsInt(),
                        arr.get(2).getAsInt());
            }
        }
        String dim = json.has("dim") ? json.get("dim").getAsString() : "minecraft:overworld";
        // Going through the constructor applies its null defaults here too.
        return new PlotSummary(plotId, name, ownerUuid, ownerName,
                priceBronze, state, shopOpen, shopMessage, homePos, dim);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlotSummary)) return false;
        PlotSummary other = (PlotSummary) o;
        // All ten fields take part; ownerUuid uses Objects.equals because it is the only field
        // that can be null.
        return priceBronze == other.priceBronze
                && shopOpen == other.shopOpen
                && plotId.equals(other.plotId)
                && name.equals(other.name)
                && Objects.equals(ownerUuid, other.ownerUuid)
                && ownerName.equals(other.ownerName)
                && state.equals(other.state)
                && shopMessage.equals(other.shopMessage)
                && homePos.equals(other.homePos)
                && dim.equals(other.dim);
    }

    @Override
    public int hashCode() {
        // This hashes the same ten fields that equals compares, so equal summaries get equal
        // hashes.
        return Objects.hash(plotId, name, ownerUuid, ownerName, priceBronze,
                state, shopOpen, shopMessage, homePos, dim);
    }
}
