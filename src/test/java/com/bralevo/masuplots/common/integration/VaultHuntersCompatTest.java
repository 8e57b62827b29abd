package com.bralevo.masuplots.common.integration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vault Hunters coins through the host: the coin pouch, then loose coins with change. */
class VaultHuntersCompatTest {
    @TempDir
    Path tmp;

    @Test
    void pouchThenLooseCoinsPayWithChangeAndAShortfallTakesNothing() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(LightmansCompatTest.TWO_PLOTS);
            // 100 in the pouch + one platinum (729) pay 150: the pouch is emptied, the platinum
            // broken and 679 change comes back as 8 gold, 3 silver, 4 bronze.
            String bought = run.play("pouch 100", "give the_vault:vault_platinum 1", "/masuplots browse Stall", "click Buy", "inv");
            assertTrue(bought.contains("[Bob] [MasuPlots] You bought Stall for 150 bronze."), bought);
            String coins = "inv Bob: 0: 1 the_vault:coin_pouch (0 bronze), 1: 8 the_vault:vault_gold, 2: 3 the_vault:vault_silver, "
                    + "3: 4 the_vault:vault_bronze";
            assertTrue(bought.contains(coins), bought);
            String refused = run.play("/masuplots browse Corner", "click Buy", "inv");
            assertTrue(refused.contains("[Bob] [MasuPlots] Insufficient funds. Short by 221 bronze."), refused);
            assertTrue(refused.contains(coins), refused);
        }
    }
}
