package com.bralevo.masuplots.common.integration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Taterzens is detected by its mod id in the mod list only; the host has none, and the realtor still spawns. */
class TaterzensCompatTest {
    @TempDir
    Path tmp;

    @Test
    void notDetectedWithoutTaterzensAndTheRealtorStillSpawns() {
        try (HostRun run = HostRun.start(tmp)) {
            // The host has no Taterzens stand-in: not detected, and the realtor villager still works.
            assertFalse(TaterzensCompat.isLoaded());
            String realtor = run.play("join Admin op", "tp 0 65 0 masuplots:hub", "/plot admin spawn_realtor", "entities");
            assertTrue(realtor.contains("masuplots:realtor"), realtor);
        }
    }
}
