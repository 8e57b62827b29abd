/*
 * Scripts the /plot admin commands through the host: wand shapes and commits, floors, price and
 * upkeep, reset, delete and forced repossession, upkeep simulation, vacation tokens and vaults,
 * realtor, shop closing, holograms and reload. Scripts are built from PlotCommandsTest's
 * TWO_PLOTS, buy and concat, so most tests start with Alice as op holding the wand while the plots
 * Free and Second exist. Assertions check the chat and debug lines the host prints. After
 * restarts, state is read back from the hub's saved data through the small helpers here.
 */
package com.bralevo.masuplots.server.command;

import static com.bralevo.masuplots.server.command.PlotCommandsTest.TWO_PLOTS;
import static com.bralevo.masuplots.server.command.PlotCommandsTest.buy;
import static com.bralevo.masuplots.server.command.PlotCommandsTest.concat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;

import host.HostRun;
import net.minecraft.core.BlockPos;

/** The /plot admin tree, run through the host. */
class AdminCommandsTest {
    @TempDir
    Path tmp;

    /**
     * Looks a plot up by display name; a null result is what the restart checks use to show a plot
     * was refused or deleted.
     */
    private static Plot plot(String name) {
        return PlotSavedData.get(MasuPlots.getInstance().getHubLevel()).findPlotByDisplayName(name);
    }

    /**
     * Returns the block's registry name at a hub position as text, e.g. "minecraft:stone", so it
     * can be compared with assertEquals.
     */
    private static String blockAt(int x, int y, int z) {
        return String.valueOf(MasuPlots.getInstance().getHubLevel().m_8055_(new BlockPos(x, y, z)).m_60734_().getRegistryName());
    }

    /** The bronze value of the last "wallet" line printed. */
    private static long bronzeInWallet(String out) {
        // Only wallet lines for Bob match, and the group captures the digits in the parentheses
        // before "bronze".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("wallet Bob: .*\\((\\d+) bronze\\)").matcher(out);
        // The value stays -1 if nothing matches. The loop overwrites on each match, so the last
        // balance printed wins: lines showing 500 and then 400 bronze give 400.
        long last = -1;
        while (m.find()) last = Long.parseLong(m.group(1));
        return last;
    }

    @Test
    void wandShapesBecomePlots() {
        try (HostRun run = HostRun.start(tmp)) {
            // One script walks the wand through each outcome in turn: a commit with an empty wand,
            // a cleared shape, a two-block floor, a finalized ground piece, a commit of "Big One"
            // with upkeep -1, shape modify, an overlapping commit, a duplicate name, and a
            // five-vertex rectangle named Line.
            String out = run.play("join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                    "/plot admin commit Early 0 0", "use 0 64 0", "use 7 64 0", "/plot admin shape clear", "/plot admin dump_wand",
                    "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7", "/plot admin finalize_piece 2",
                    "/plot admin finalize_piece", "/plot admin dump_wand", "/plot admin newshape", "/plot admin dump_wand",
                    "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7", "/plot admin finalize_piece",
                    "/plot admin commit \"Big One\" 500 -1", "/plot admin shape modify \"Big One\"",
                    "use 4 64 4", "use 12 64 4", "use 12 64 12", "/plot admin commit Overlap 1 1",
                    "/plot admin newshape", "use 30 64 0", "use 37 64 0", "use 37 64 7", "/plot admin commit \"Big One\" 1 1",
                    "/plot admin newshape", "use 50 64 0", "use 57 64 0", "use 57 64 4", "use 57 64 7", "use 50 64 7",
                    "/plot admin finalize_piece", "/plot admin commit Line 1 1");
            assertTrue(out.contains("No piece to use: the wand is empty."), out);
            assertTrue(out.contains("Wand state: 0 finalized piece(s), 0 vertices in current piece."), out);
            // finalize_piece 2 asks for a two-block floor, below the minimum of three given in the
            // refusal.
            assertTrue(out.contains("Refused: a floor is at least 3 blocks high"), out);
            assertTrue(out.contains("Wand state: 1 finalized piece(s), 0 vertices in current piece.")
                    && out.contains("piece 1 (ground): (0,0) -> (7,0) -> (7,7) -> (0,7)"), out);
            // Names containing spaces are passed quoted.
            assertTrue(out.contains("Plot Big One committed (id="), out);
            assertTrue(out.contains("Shape modify is reserved for a later phase. Stand by."), out);
            assertTrue(out.contains("Overlaps plot 'Big One'"), out);
            assertTrue(out.contains("A plot named \"Big One\" already exists."), out);
            run.restart();
            assertEquals(500L, plot("Big One").getPriceBronze());
            // Committed with an upkeep of -1, Big One reads back 25, so a negative upkeep argument
            // is not stored as given.
            assertEquals(25L, plot("Big One").getUpkeepBronze());
            // The overlapping commit was refused, so nothing was saved under that name.
            assertNull(plot("Overlap"));
            // A vertex clicked midway along a straight edge leaves the edge straight.
            assertTrue(plot("Line").getShape().contains(57, 64, 4));
            // x 58 lies one past the rectangle's edge at 57, so containment stops exactly at the
            // edge.
            assertFalse(plot("Line").getShape().contains(58, 64, 4));
        }
    }

    @Test
    void floorsAreAddedResizedAndRemoved() {
        try (HostRun run = HostRun.start(tmp)) {
            // After TWO_PLOTS, Alice still holds the wand and stands inside Free's area.
            run.play(TWO_PLOTS);
            // A 2..5 square finalized with height 10 is added to Free as a floor. The list then
            // shows Y 64..73, ten blocks from the clicked Y 64 (64 + 10 - 1 = 73), a surface at Y
            // 65, and area 16 (4 × 4).
            String out = run.play("use 2 64 2", "use 5 64 2", "use 5 64 5", "use 2 64 5", "/plot admin finalize_piece 10",
                    "/plot admin floor add Free", "/plot admin floor list Free",
                    "/plot admin floor height Free 2 80 90", "/plot admin floor height Free 3 80 90",
                    "/plot admin floor height Free 2 90 80", "/plot admin floor remove Free 2",
                    "/plot admin floor remove Free 1", "/plot admin floor add Free");
            assertTrue(out.contains("Added 1 piece to Free (1 ground piece, 1 floor)."), out);
            assertTrue(out.contains("#2 floor: Y 64..73 (10 high), surface Y 65, area 16"), out);
            assertTrue(out.contains("Piece #2 of Free now spans Y 80..90."), out);
            // Free has no piece 3, so the height command points to the list.
            assertTrue(out.contains("Free has 2 pieces; see /plot admin floor list."), out);
            // Here top and bottom are given swapped, 90 and then 80.
            assertTrue(out.contains("Refused: the top (80) is below the bottom (90)."), out);
            assertTrue(out.contains("Removed piece #2 from Free (1 ground piece left)."), out);
            // With piece 2 gone, removing piece 1 would leave no pieces at all.
            assertTrue(out.contains("Refused: that is the plot's last piece."), out);
            // The first add used up the wand, so the second add has nothing to add.
            assertTrue(out.contains("No piece to use: the wand is empty."), out);
            run.restart();
            assertEquals(1, plot("Free").getShape().pieceCount());
        }
    }

    @Test
    void priceAndUpkeepChangeAndTellTheOwner() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            // Bob buys Free at price 0, then Alice takes over again for the admin commands.
            run.play(concat(new String[] {"join Bob", "tp 3 66 3 masuplots:hub"}, buy("Free"), new String[] {"as Alice"}));
            // Nope is not a plot name, and -5 fails the argument's lower bound of 0 before the
            // command runs.
            String out = run.play("/plot admin price Free 300", "/plot admin upkeep Free 15", "/plot admin price Nope 3",
                    "/plot admin price Free -5");
            assertTrue(out.contains("[Alice] [MasuPlots] Price updated to 300 bronze."), out);
            assertTrue(out.contains("[Alice] [MasuPlots] Upkeep updated to 15 bronze."), out);
            // The upkeep change also reaches Bob, the owner, in his own chat.
            assertTrue(out.contains("[Bob] [MasuPlots] Upkeep on Free changed to 15 bronze."), out);
            assertTrue(out.contains("Plot not found: Nope"), out);
            assertTrue(out.contains("Long must not be less than 0, found -5"), out);
            run.restart();
            assertEquals(300L, plot("Free").getPriceBronze());
            assertEquals(15L, plot("Free").getUpkeepBronze());
        }
    }

    @Test
    void resetDeleteAndForceRepoRestoreDrainAndRefund() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            // Free is priced at 100 first, so the reset has a purchase price to refund.
            run.play("/plot admin price Free 100");
            // Bob gets 5 gold, buys Free, prints his wallet, breaks the stone at 1 64 1, and fills
            // a hopper with 5 emeralds and a chest with 4 gold nuggets inside the plot.
            String bought = run.play(concat(new String[] {"join Bob", "tp 3 66 3 masuplots:hub", "wallet coin_gold 5"}, buy("Free"),
                    new String[] {"wallet", "break 1 64 1", "place 2 65 2 minecraft:hopper", "fill 2 65 2 minecraft:emerald 5",
                    "place 3 65 2 minecraft:chest", "fill 3 65 2 minecraft:gold_nugget 4", "as Alice"}));
            // The delete without --force comes first and is refused because Bob owns Free; the
            // reset follows, then the vault and wallet are printed for comparison.
            String reset = run.play("/plot admin delete Free", "/plot admin reset Free", "/plot admin vault peek Bob", "as Bob", "wallet");
            assertTrue(reset.contains("Plot is owned. Use --force to delete"), reset);
            assertTrue(reset.contains("[Alice] [MasuPlots] Plot reset. Terrain restored from factory snapshot. "
                    + "Moved 4 stacks to the owner's vault. Refunded 100 bronze."), reset);
            assertTrue(reset.contains("[Bob] [MasuPlots] Free was released by an admin."), reset);
            // Each container's contents, then the block itself as its item form.
            assertTrue(reset.contains("1. 5x Emerald\n[Alice]   2. 1x Hopper\n[Alice]   3. 4x Gold Nugget\n[Alice]   4. 1x Chest"), reset);
            // The wallet printed after the reset is exactly the 100-bronze price higher than the
            // one printed right after buying.
            assertEquals(bronzeInWallet(bought) + 100, bronzeInWallet(reset));
            // The broken stone is back and both placed containers are gone, so the terrain was
            // restored to its state before Bob's edits.
            assertEquals("minecraft:stone", blockAt(1, 64, 1));
            assertEquals("minecraft:air", blockAt(2, 65, 2));
            assertEquals("minecraft:air", blockAt(3, 65, 2));
            assertNull(plot("Free").getOwner());

            // Bob is still the acting player, so he buys Second at price 0.
            run.play(buy("Second"));
            // force_repo on the unowned Free is refused; Second is repossessed and then deleted
            // with --force; the plain delete of Free is accepted because Free is unowned.
            String repo = run.play("as Alice", "/plot admin force_repo Free", "/plot admin force_repo Second",
                    "/plot admin delete Second --force", "/plot admin delete Free");
            assertTrue(repo.contains("Plot is not owned; nothing to repossess."), repo);
            assertTrue(repo.contains("Force-repossessed Second. Moved 0 stacks to the owner's vault. State -> REPOSSESSED."), repo);
            assertTrue(repo.contains("[Bob] [MasuPlots] Second was force-repossessed by an admin."), repo);
            assertTrue(repo.contains("Plot deleted. No refund: the plot was repossessed."), repo);
            run.restart();
            assertNull(plot("Second"));
            assertNull(plot("Free"));
        }
    }

    @Test
    void simUpkeepMovesTheDueTime() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            run.play(concat(new String[] {"join Bob", "tp 3 66 3 masuplots:hub"}, buy("Free"), new String[] {"as Alice"}));
            // This sets the next cycle 60 seconds ahead. By the time Bob's screen is dumped a few
            // seconds may have passed, so the regex accepts "1m" or anything from 50 to 69
            // seconds.
            String soon = run.play("/plot admin sim upkeep Free 60", "as Bob", "/plot", "screen");
            assertTrue(soon.contains("Upkeep cycle due in 60 seconds.") && soon.matches("(?s).*\"in (1m|[56]\\ds)\".*"), soon);
            // Without a seconds value the cycle is forced for the next tick; 604801 is one above
            // the argument's upper limit.
            String now = run.play("as Alice", "/plot admin sim upkeep Free", "/plot admin sim upkeep Free 604801", "as Bob", "/plot", "screen");
            assertTrue(now.contains("Upkeep cycle forced for next tick.") && now.contains("\"Due now\""), now);
            assertTrue(now.contains("Integer must not be more than 604800, found 604801"), now);
        }
    }

    @Test
    void tokensAndVaultOps() {
        try (HostRun run = HostRun.start(tmp)) {
            // The 99-day token is clamped to 14. give_hand with an empty hand is refused. Then 3
            // emeralds are held and granted, and the vault is peeked, cleared and peeked again.
            // Finally Bob's inventory lists the tokens.
            String out = run.play("join Alice op", "join Bob", "as Alice", "/plot admin grant_token Bob 99",
                    "/plot admin grant_token Bob 3", "/plot admin vault give_hand Bob", "give minecraft:emerald 3", "hold 0",
                    "/plot admin vault give_hand Bob", "/plot admin vault peek Bob", "/plot admin vault clear Bob",
                    "/plot admin vault peek Bob", "as Bob", "inv");
            assertTrue(out.contains("Granted vacation token (14 days) (clamped from 99) to Bob"), out);
            assertTrue(out.contains("Granted vacation token (3 days) to Bob"), out);
            assertTrue(out.contains("Hold an item to grant."), out);
            assertTrue(out.contains("Granted 3x Emerald to Bob's vault.") && out.contains("Bob's vault (1 stacks):")
                    && out.contains("1. 3x Emerald"), out);
            assertTrue(out.contains("Cleared 1 stacks from Bob's vault.") && out.contains("Bob's vault is empty."), out);
            assertTrue(out.contains("masuplots:vacation_token"), out);
        }
    }

    @Test
    void realtorShopsHologramsAndReload() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            // Bob buys Second, sets its shop text and lists it in stores, so closeshop has a
            // listing to close.
            run.play(concat(new String[] {"join Bob", "tp 24 66 4 masuplots:hub"}, buy("Second"),
                    new String[] {"/plot", "click Manage plot", "click Shop text", "type Fine goods", "click Save",
                            "click Listed in stores", "close", "as Alice"}));
            // closeshop runs twice and the second run finds no listing. The hologram is set at 24
            // 70 4, listed, removed and listed again. Reload runs once as Alice and once as Bob.
            String out = run.play("/plot admin spawn_realtor", "entities", "/plot admin closeshop Second",
                    "/plot admin closeshop Second", "/plot admin hologram set Second 24 70 4", "holograms",
                    "/plot admin hologram remove Second", "holograms", "/plot admin reload", "as Bob", "/plot admin reload");
            assertTrue(out.contains("Realtor spawned.") && out.contains("masuplots:realtor \"Plot Realtor\""), out);
            assertTrue(out.contains("Shop closed and message cleared on Second."), out);
            assertTrue(out.contains("[Bob] [MasuPlots] Your shop listing on Second was closed by an admin."), out);
            assertTrue(out.contains("Plot has no shop listing."), out);
            assertTrue(out.contains("Hologram for 'Second' enabled at 24, 70, 4."), out);
            // The listed position is the block offset by 0.5 on x and z and 1.5 on y: 24 70 4
            // gives 24.5 71.5 4.5.
            assertTrue(out.contains("holograms: 1\n  plot_" + plot("Second").getPlotId() + " at 24.5 71.5 4.5"), out);
            assertTrue(out.contains("Hologram for 'Second' removed.") && out.contains("holograms: 0"), out);
            assertTrue(out.contains("Config reloaded. Interaction whitelist recompiled."), out);
            // Bob lacks the admin node, so his reload prints no success line.
            assertFalse(out.contains("[Bob] [MasuPlots] Config reloaded"), out);
            // The shop state is read without a restart.
            assertFalse(plot("Second").isShopOpen());
        }
    }
}
