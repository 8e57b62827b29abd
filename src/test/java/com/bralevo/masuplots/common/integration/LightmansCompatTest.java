package com.bralevo.masuplots.common.integration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lightman's Currency through the host: wallet payments with change, refunds, a trader on a plot. */
class LightmansCompatTest {
    @TempDir
    Path tmp;

    /** Admin makes Stall (price 150, upkeep 10) at 0..9 and Corner (900) at 20..29 in the hub. */
    static final String[] TWO_PLOTS = {"join Admin op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
            "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece", "/plot admin commit Stall 150 10",
            "use 20 64 0", "use 29 64 0", "use 29 64 9", "use 20 64 9", "/plot admin finalize_piece", "/plot admin commit Corner 900 10",
            "join Bob", "tp 4 65 4 masuplots:hub"};

    @Test
    void walletPaysWithChangeAndTheTraderIsListedThenDrainedOnReset() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            String bought = run.play("wallet coin_gold 2", "/masuplots browse Stall", "click Buy", "wallet",
                    "/masuplots browse Corner", "click Buy");
            assertTrue(bought.contains("[Bob] [MasuPlots] You bought Stall for 150 bronze."), bought);
            assertTrue(bought.contains("wallet Bob: 5 lightmanscurrency:coin_iron (50 bronze)"), bought);
            assertTrue(bought.contains("[Bob] [MasuPlots] Insufficient funds. Short by 850 bronze."), bought);

            String upkeep = run.play("/plot", "click Manage plot", "click Pay upkeep", "click 1 cycles", "click Pay", "wallet");
            assertTrue(upkeep.contains("[Bob] [MasuPlots] Paid 10 bronze on Stall."), upkeep);
            assertTrue(upkeep.contains("wallet Bob: 4 lightmanscurrency:coin_iron (40 bronze)"), upkeep);

            // A trader with a sale on the open shop becomes a ware in the hub's Stores.
            run.play("close", "place 3 64 3 lightmanscurrency:vending_machine", "trade 3 64 3 sale minecraft:emerald 2 30 5",
                    "/plot", "click Manage plot", "click Shop text", "type Fresh emeralds", "click Save", "click Listed in stores",
                    "tick 600");
            String wares = run.play("/stores", "clickat 351 37", "screen");
            assertTrue(wares.contains("\"1 item\"") && wares.contains("\"Emerald\""), wares);

            // The reset drains the trader block and its stock into the vault and refunds price + prepaid upkeep into the wallet.
            String reset = run.play("close", "as Admin", "/plot admin reset Stall", "/plot admin vault peek Bob", "as Bob", "wallet",
                    "/plot", "clickat 305 37", "screen");
            assertTrue(reset.contains("Moved 2 stacks to the owner's vault. Refunded 160 bronze."), reset);
            assertTrue(reset.contains("1. 1x ") && reset.contains("vending_machine") && reset.contains("2. 10x Emerald"), reset);
            assertTrue(reset.contains("wallet Bob: 10 lightmanscurrency:coin_iron, 1 lightmanscurrency:coin_gold (200 bronze)"), reset);
            assertTrue(reset.contains("text 266,62 \"10\""), reset);
        }
    }
}
