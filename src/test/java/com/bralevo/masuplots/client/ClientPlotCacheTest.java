/*
 * Drives ClientPlotCache directly, without a host, through replaceAll, applyDelta and clear, and
 * reads it back with snapshot. The cache is static state, so the AfterEach clear keeps one test's
 * plots and hub dimension out of the next test.
 */
package com.bralevo.masuplots.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.net.packet.S2CPlotDelta;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.plot.PlotPiece;
import com.bralevo.masuplots.common.plot.Polygon2D;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client plot cache's sync, delta and clear rules. */
class ClientPlotCacheTest {
    static final ResourceLocation HUB = new ResourceLocation("masuplots", "hub");

    /**
     * Only the id, name and state change between calls; every summary gets the same single piece,
     * because names() reads only the display name and the state.
     */
    static S2CPlotSync.PlotSummary plot(UUID id, String name, String state) {
        return new S2CPlotSync.PlotSummary(id, name, state, 0, 0, null, BlockPos.f_121853_, 0, 0, 0, 9, 9, 9,
                List.of(new PlotPiece(new Polygon2D(new int[] {0, 0, 9, 0, 9, 9}), 0, 9, 0, false)));
    }

    static List<String> names() {
        // Each entry reads as name:state, in snapshot order.
        return ClientPlotCache.snapshot().stream().map(s -> s.displayName + ":" + s.state).toList();
    }

    @AfterEach
    void clear() {
        ClientPlotCache.clear();
    }

    @Test
    void syncReplacesDeltasBuildOnItAndClearForgetsAll() {
        UUID a = new UUID(0, 1), b = new UUID(0, 2), c = new UUID(0, 3);
        // No hub dimension is known before the first sync; replaceAll records the one it is given.
        assertFalse(ClientPlotCache.isHubDimension(HUB));
        ClientPlotCache.replaceAll(HUB, List.of(plot(a, "A", "AVAILABLE"), plot(b, "B", "AVAILABLE"), plot(a, "A2", "OWNED")));
        assertTrue(ClientPlotCache.isHubDimension(HUB));
        assertFalse(ClientPlotCache.isHubDimension(new ResourceLocation("minecraft", "overworld")));
        // A repeated id keeps its first place with the later summary.
        assertEquals(List.of("A2:OWNED", "B:AVAILABLE"), names());

        // The ADDED delta for c goes after the existing entries.
        ClientPlotCache.applyDelta(new S2CPlotDelta(S2CPlotDelta.DeltaKind.ADDED, c, plot(c, "C", "AVAILABLE")));
        ClientPlotCache.applyDelta(new S2CPlotDelta(S2CPlotDelta.DeltaKind.UPDATED, b, plot(b, "B", "GRACE")));
        // An UPDATED delta for a with no summary; the REMOVED delta that follows leaves a gone in
        // either case.
        ClientPlotCache.applyDelta(new S2CPlotDelta(S2CPlotDelta.DeltaKind.UPDATED, a, null));
        ClientPlotCache.applyDelta(new S2CPlotDelta(S2CPlotDelta.DeltaKind.REMOVED, a, null));
        // Trace: after the sync the list is [A2, B]; c is appended, B changes to GRACE, and a is
        // removed, leaving B then C.
        assertEquals(List.of("B:GRACE", "C:AVAILABLE"), names());

        // A full sync replaces the list instead of merging into it, so B disappears.
        ClientPlotCache.replaceAll(HUB, List.of(plot(c, "C", "OWNED")));
        assertEquals(List.of("C:OWNED"), names());
        ClientPlotCache.clear();
        assertTrue(names().isEmpty());
        // clear also forgets the hub dimension, so the next session must sync again before the hub
        // is recognised.
        assertFalse(ClientPlotCache.isHubDimension(HUB));
    }
}
