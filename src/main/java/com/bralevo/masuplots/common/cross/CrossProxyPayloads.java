/*
 * Converts the payloads passed between proxies to and from JSON strings: plot and ware deltas, a
 * stores snapshot request and response, and visit intents. Each record's encode builds a Gson
 * JsonObject and serialises it, and its static decode parses a string back into a new record using
 * the same key names, so both sides must change together. Decoders fill defaults for optional
 * keys, but a missing or malformed required UUID throws to the caller. The two delta decoders log
 * and drop bad addedOrUpdated entries; the snapshot decoder does not catch them.
 */
package com.bralevo.masuplots.common.cross;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bralevo.masuplots.MasuPlots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Cross-proxy payload records, all JSON-encoded to and from strings.
 */
public final class CrossProxyPayloads {

    /**
     * Holds only nested types and a static helper, so it is never instantiated.
     */
    private CrossProxyPayloads() {}

    /**
     * Plot delta payload.
     *
     * @param addedOrUpdated  plots that are new or changed.
     * @param removed         IDs of plots that were removed.
     * @param isFullSync      {@code true} when this delta is a full sync;
     *     only written to the wire when set.
     */
    public record PlotsDelta(List<PlotSummary> addedOrUpdated,
                              List<UUID> removed,
                              boolean isFullSync) {
        /**
         * Defaults isFullSync to false, so encode leaves the fullSync key out.
         */
        public PlotsDelta(List<PlotSummary> addedOrUpdated, List<UUID> removed) {
            this(addedOrUpdated, removed, false);
        }

        public String encode() {
            JsonObject root = new JsonObject();
            JsonArray addedArr = new JsonArray();
            // Each summary becomes a nested object; iterating a null list throws
            // NullPointerException, so both lists must be non-null.
            for (PlotSummary p : addedOrUpdated) addedArr.add(p.toJson());
            root.add("addedOrUpdated", addedArr);
            JsonArray removedArr = new JsonArray();
            for (UUID id : removed) removedArr.add(id.toString());
            root.add("removed", removedArr);
            // The key is written only when true, and decode reads an absent key as false. For
            // example, a plain delta encodes as {"addedOrUpdated":[...],"removed":[...]}.
            if (isFullSync) root.addProperty("fullSync", true);
            return root.toString();
        }

        public static PlotsDelta decode(String json) {
            // Invalid JSON or a top-level value that is not an object throws here, and nothing in
            // this method catches it.
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            List<PlotSummary> added = new ArrayList<>();
            // A missing key, or one that is not an array, yields an empty list rather than an
            // error.
            if (root.has("addedOrUpdated") && root.get("addedOrUpdated").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("addedOrUpdated");
                for (int i = 0; i < arr.size(); i++) {
                    // Non-object elements are skipped silently. An object whose fromJson throws is
                    // logged and dropped, so one bad entry does not lose the rest of the delta.
                    if (arr.get(i).isJsonObject()) {
                        try {
                            added.add(PlotSummary.fromJson(arr.get(i).getAsJsonObject()));
                        } catch (Exception ex) {
                            MasuPlots.LOGGER.warn("CrossProxyPayloads: dropping malformed plot entry: {}", ex.toString());
                        }
                    }
                }
            }
            List<UUID> removed = new ArrayList<>();
            if (root.has("removed") && root.get("removed").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("removed");
                for (int i = 0; i < arr.size(); i++) {
                    // A string that is not a valid UUID raises IllegalArgumentException and is
                    // skipped without logging.
                    try { removed.add(UUID.fromString(arr.get(i).getAsString())); }
                    catch (IllegalArgumentException ignored) {}
                }
            }
            // A missing key decodes as false, matching the encoder, which omits it in that case.
            boolean fullSync = root.has("fullSync") && root.get("fullSync").getAsBoolean();
            return new PlotsDelta(added, removed, fullSync);
        }
    }

    /**
     * Delta payload for ware updates. Same shape as {@link PlotsDelta}.
     */
    public record WaresDelta(List<WareEntry> addedOrUpdated,
                              List<String> removed,
                              boolean isFullSync) {
        /**
         * Defaults isFullSync to false, as the plot delta does.
         */
        public WaresDelta(List<WareEntry> addedOrUpdated, List<String> removed) {
            this(addedOrUpdated, removed, false);
        }

        public String encode() {
            JsonObject root = new JsonObject();
            JsonArray addedArr = new JsonArray();
            for (WareEntry w : addedOrUpdated) addedArr.add(w.toJson());
            root.add("addedOrUpdated", addedArr);
            JsonArray removedArr = new JsonArray();
            // Ware IDs are plain strings written as they are, unlike the UUIDs in the plot delta.
            for (String id : removed) removedArr.add(id);
            root.add("removed", removedArr);
            if (isFullSync) root.addProperty("fullSync", true);
            return root.toString();
        }

        public static WaresDelta decode(String json) {
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            List<WareEntry> added = new ArrayList<>();
            if (root.has("addedOrUpdated") && root.get("addedOrUpdated").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("addedOrUpdated");
                for (int i = 0; i < arr.size(); i++) {
                    if (arr.get(i).isJsonObject()) {
                        try {
                            added.add(WareEntry.fromJson(arr.get(i).getAsJsonObject()));
                        } catch (Exception ex) {
                            MasuPlots.LOGGER.warn("CrossProxyPayloads: dropping malformed ware entry: {}", ex.toString());
                        }
                    }
                }
            }
            List<String> removed = new ArrayList<>();
            if (root.has("removed") && root.get("removed").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("removed");
                // Unlike the plot decoder, nothing here is caught or validated; each element's
                // string value is added directly.
                for (int i = 0; i < arr.size(); i++) removed.add(arr.get(i).getAsString());
            }
            // An absent key decodes as false.
            boolean fullSync = root.has("fullSync") && root.get("fullSync").getAsBoolean();
            return new WaresDelta(added, removed, fullSync);
        }
    }

    /**
     * Request for a stores snapshot. A missing or unknown {@code kind}
     * decodes as {@link RequestKind#BOTH}.
     */
    public record StoresRequest(UUID requesterUuid, RequestKind kind) {
        public String encode() {
            JsonObject root = new JsonObject();
            // Both components must be non-null; kind is written by its enum constant name.
            root.addProperty("requesterUuid", requesterUuid.toString());
            root.addProperty("kind", kind.name());
            return root.toString();
        }
        public static StoresRequest decode(String json) {
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            // requesterUuid is required. A missing key or malformed UUID throws, and the exception
            // reaches the caller.
            UUID uuid = UUID.fromString(root.get("requesterUuid").getAsString());
            RequestKind kind = RequestKind.BOTH;
            if (root.has("kind")) {
                // valueOf is case-sensitive, so "plots" falls back to BOTH. VisitMode.fromWire, by
                // contrast, upper-cases its input first.
                try { kind = RequestKind.valueOf(root.get("kind").getAsString()); }
                catch (IllegalArgumentException ignored) {}
            }
            return new StoresRequest(uuid, kind);
        }
    }

    public enum RequestKind { PLOTS, WARES, BOTH }

    /**
     * Response carrying a stores snapshot of plots and wares.
     */
    public record StoresResponse(UUID requesterUuid, long version,
                                  List<PlotSummary> plots, List<WareEntry> wares,
                                  long snapshotEpochMillis, long snapshotAgeMillis) {

        /**
         * Sentinel for {@link #snapshotAgeMillis} meaning "age was not reported
         * by the sender".
         */
        public static final long AGE_NOT_REPORTED = Long.MIN_VALUE;

        public String encode() {
            JsonObject root = new JsonObject();
            root.addProperty("requesterUuid", requesterUuid.toString());
            root.addProperty("version", version);
            root.addProperty("snapshotEpochMillis", snapshotEpochMillis);
            // The sentinel is left off the wire, so a round trip restores it; any other value,
            // including 0 or a negative one, is written as it is.
            if (snapshotAgeMillis != AGE_NOT_REPORTED) {
                root.addProperty("snapshotAgeMillis", snapshotAgeMillis);
            }
            JsonArray plotsArr = new JsonArray();
            for (PlotSummary p : plots) plotsArr.add(p.toJson());
            root.add("plots", plotsArr);
            JsonArray waresArr = new JsonArray();
            for (WareEntry w : wares) waresArr.add(w.toJson());
            root.add("wares", waresArr);
            return root.toString();
        }
        public static StoresResponse decode(String json) {
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            UUID uuid = UUID.fromString(root.get("requesterUuid").getAsString());
            // A missing version or snapshotEpochMillis decodes as 0.
            long version = root.has("version") ? root.get("version").getAsLong() : 0;
            long ts = root.has("snapshotEpochMillis") ? root.get("snapshotEpochMillis").getAsLong() : 0;
            List<PlotSummary> plots = new ArrayList<>();
            if (root.has("plots") && root.get("plots").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("plots");
                for (int i = 0; i < arr.size(); i++) {
                    if (arr.get(i).isJsonObject()) {
                        // There is no try/catch here. An exception from fromJson aborts the whole
                        // decode, while non-object elements are skipped.
                        plots.add(PlotSummary.fromJson(arr.get(i).getAsJsonObject()));
                    }
                }
            }
            List<WareEntry> wares = new ArrayList<>();
            if (root.has("wares") && root.get("wares").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("wares");
                for (int i = 0; i < arr.size(); i++) {
                    if (arr.get(i).isJsonObject()) {
                        wares.add(WareEntry.fromJson(arr.get(i).getAsJsonObject()));
                    }
                }
            }
            // A missing snapshotAgeMillis decodes as AGE_NOT_REPORTED so the
            // receiver can tell "real age" from "the sender never told us".
            long age = root.has("snapshotAgeMillis")
                ? root.get("snapshotAgeMillis").getAsLong()
                : AGE_NOT_REPORTED;
            // The order follows the record components: ts becomes snapshotEpochMillis, and age
            // comes last.
            return new StoresResponse(uuid, version, plots, wares, ts, age);
        }
    }

    /**
     * How a visit intent is serviced.
     */
    public enum VisitMode {
        CONTEXTUAL,
        TELEPORT_ONLY;

        /** Parse defensively; null, blank or unknown values fall back to {@link #CONTEXTUAL}. */
        public static VisitMode fromWire(String value) {
            // The value is trimmed and upper-cased with Locale.ROOT so the mapping does not depend
            // on the default locale. For example, " teleport_only " gives TELEPORT_ONLY, while
            // "teleport" falls back to CONTEXTUAL.
            if (value == null || value.isBlank()) return CONTEXTUAL;
            try {
                return VisitMode.valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return CONTEXTUAL;
            }
        }
    }

    /**
     * Visit intent for a player and plot.
     */
    public record VisitIntent(UUID playerUuid, UUID plotId, String hubServerName,
                               long createdAtEpochMillis, VisitMode visitMode) {
        public String encode() {
            JsonObject root = new JsonObject();
            root.addProperty("playerUuid", playerUuid.toString());
            root.addProperty("plotId", plotId.toString());
            // A null hub is written as "" and a null visitMode as CONTEXTUAL, so decode never
            // returns null for either field.
            root.addProperty("hubServerName", hubServerName == null ? "" : hubServerName);
            root.addProperty("createdAtEpochMillis", createdAtEpochMillis);
            root.addProperty("visitMode", (visitMode == null ? VisitMode.CONTEXTUAL : visitMode).name());
            return root.toString();
        }
        public static VisitIntent decode(String json) {
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            // playerUuid and plotId are required, and a missing or malformed value throws to the
            // caller.
            UUID player = UUID.fromString(root.get("playerUuid").getAsString());
            UUID plot   = UUID.fromString(root.get("plotId").getAsString());
            // A missing hubServerName decodes as "" and a missing createdAtEpochMillis as 0.
            String hub  = root.has("hubServerName") ? root.get("hubServerName").getAsString() : "";
            long created = root.has("createdAtEpochMillis") ? root.get("createdAtEpochMillis").getAsLong() : 0L;
            // Only a present key goes through fromWire. An absent key goes straight to CONTEXTUAL.
            VisitMode mode = root.has("visitMode")
                ? VisitMode.fromWire(root.get("visitMode").getAsString())
                : VisitMode.CONTEXTUAL;
            return new VisitIntent(player, plot, hub, created, mode);
        }
    }

    /** Convenience for an empty, immutable list. */
    public static <T> List<T> emptyList() {
        // Returns the shared immutable empty list, so calling add on the result throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
