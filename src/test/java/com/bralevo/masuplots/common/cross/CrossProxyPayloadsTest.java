/*
 * Encodes each payload record to a JSON string, decodes it back and compares with equals. Decoding
 * skips entries it cannot read and defaults missing lists, flags and modes. It throws when a
 * required player or plot id is missing. Optional fields such as fullSync and the snapshot age are
 * left out of the JSON when they hold their default.
 */
package com.bralevo.masuplots.common.cross;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The JSON the hub, the proxy and other servers exchange. */
class CrossProxyPayloadsTest {
    /**
     * Fixed ids keep the encoded JSON the same on every run.
     */
    static final UUID PLOT = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    static final UUID BOB = UUID.fromString("00000000-0000-0000-0000-00000000000b");
    static final PlotSummary STALL = new PlotSummary(PLOT, "Stall", BOB, "Bob", 150, "OWNED", true, "Fresh emeralds",
            new BlockPos(5, 65, 5), "masuplots:hub");
    static final WareEntry EMERALD = new WareEntry("w1", new ResourceLocation("minecraft", "emerald"), null, "Emerald", 2, 30,
            5, 5, WareEntry.TradeKind.SALE, BOB, PLOT, new BlockPos(3, 64, 3));

    @Test
    void deltasRoundTripAndTheFullSyncFlagIsOnlyWrittenWhenSet() {
        // The third argument is the full-sync flag, which must survive the round trip.
        String full = new CrossProxyPayloads.PlotsDelta(List.of(STALL), List.of(BOB), true).encode();
        CrossProxyPayloads.PlotsDelta plots = CrossProxyPayloads.PlotsDelta.decode(full);
        assertEquals(List.of(STALL), plots.addedOrUpdated());
        assertEquals(List.of(BOB), plots.removed());
        assertTrue(plots.isFullSync());
        String partial = new CrossProxyPayloads.WaresDelta(List.of(EMERALD), List.of("gone")).encode();
        // A delta built without the flag writes no fullSync key at all.
        assertFalse(partial.contains("fullSync"));
        CrossProxyPayloads.WaresDelta wares = CrossProxyPayloads.WaresDelta.decode(partial);
        assertEquals(List.of(EMERALD), wares.addedOrUpdated());
        assertEquals(List.of("gone"), wares.removed());
        assertFalse(wares.isFullSync());
    }

    @Test
    void deltaDecodingDropsBadEntriesAndDefaultsMissingLists() {
        // The entry with the unreadable plotId and the bare number 3 are dropped, as is the
        // non-UUID "x" in removed; the valid entries keep their order.
        CrossProxyPayloads.PlotsDelta plots = CrossProxyPayloads.PlotsDelta.decode(
                "{\"addedOrUpdated\":[{\"plotId\":\"nope\"}," + STALL.toJson() + ",3],\"removed\":[\"x\",\"" + BOB + "\"]}");
        assertEquals(List.of(STALL), plots.addedOrUpdated());
        assertEquals(List.of(BOB), plots.removed());
        // An empty object decodes to empty lists and a false full-sync flag.
        CrossProxyPayloads.WaresDelta wares = CrossProxyPayloads.WaresDelta.decode("{}");
        assertTrue(wares.addedOrUpdated().isEmpty() && wares.removed().isEmpty() && !wares.isFullSync());
    }

    @Test
    void requestsResponsesAndVisitIntents() {
        CrossProxyPayloads.StoresRequest request = CrossProxyPayloads.StoresRequest.decode(
                new CrossProxyPayloads.StoresRequest(BOB, CrossProxyPayloads.RequestKind.WARES).encode());
        assertEquals(new CrossProxyPayloads.StoresRequest(BOB, CrossProxyPayloads.RequestKind.WARES), request);
        // The kind "plots" decodes as BOTH.
        assertEquals(CrossProxyPayloads.RequestKind.BOTH,
                CrossProxyPayloads.StoresRequest.decode("{\"requesterUuid\":\"" + BOB + "\",\"kind\":\"plots\"}").kind());
        // Without requesterUuid decoding throws.
        assertThrows(RuntimeException.class, () -> CrossProxyPayloads.StoresRequest.decode("{\"kind\":\"BOTH\"}"));

        CrossProxyPayloads.StoresResponse response = new CrossProxyPayloads.StoresResponse(BOB, 7, List.of(STALL), List.of(EMERALD),
                1000, CrossProxyPayloads.StoresResponse.AGE_NOT_REPORTED);
        // AGE_NOT_REPORTED keeps the age out of the JSON, yet the response still decodes equal.
        assertFalse(response.encode().contains("snapshotAgeMillis"));
        assertEquals(response, CrossProxyPayloads.StoresResponse.decode(response.encode()));
        // A response with only the requester and an age decodes, reading the age back as 250.
        assertEquals(250, CrossProxyPayloads.StoresResponse.decode(
                "{\"requesterUuid\":\"" + BOB + "\",\"snapshotAgeMillis\":250}").snapshotAgeMillis());

        CrossProxyPayloads.VisitIntent intent = CrossProxyPayloads.VisitIntent.decode(
                new CrossProxyPayloads.VisitIntent(BOB, PLOT, null, 42, null).encode());
        // A null third field comes back as an empty string and a null mode as CONTEXTUAL.
        assertEquals(new CrossProxyPayloads.VisitIntent(BOB, PLOT, "", 42, CrossProxyPayloads.VisitMode.CONTEXTUAL), intent);
        assertEquals(CrossProxyPayloads.VisitMode.TELEPORT_ONLY, CrossProxyPayloads.VisitIntent.decode(
                "{\"playerUuid\":\"" + BOB + "\",\"plotId\":\"" + PLOT + "\",\"visitMode\":\" teleport_only \"}").visitMode());
        // An unknown wire name falls back to CONTEXTUAL rather than failing.
        assertEquals(CrossProxyPayloads.VisitMode.CONTEXTUAL, CrossProxyPayloads.VisitMode.fromWire("fly"));
        // A visit intent without plotId throws.
        assertThrows(RuntimeException.class, () -> CrossProxyPayloads.VisitIntent.decode("{\"playerUuid\":\"" + BOB + "\"}"));
    }
}
