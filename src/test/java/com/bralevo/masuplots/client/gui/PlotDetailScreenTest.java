/*
 * Plays the plot detail screen and its sub-screens (pay upkeep, trust, transfer, flags, greeting)
 * as Market Stall's owner, and checks the chat and screen text each control produces. openDetail
 * builds the shared starting state from bobBuysMarketStall, brings Carol online and opens Bob's
 * detail screen while he stands on the plot. One test restarts the host and reopens the screens to
 * show the settings were saved. Another forces repossession, and the last feeds bad input through
 * the screens and through raw packets.
 */
package com.bralevo.masuplots.client.gui;

import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.bobBuysMarketStall;
import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.lastChat;
import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.wallet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.bralevo.masuplots.client.ClientPlotCache;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SSetFlag;
import com.bralevo.masuplots.common.net.packet.C2SSetGreeting;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plot detail and its sub-screens (job 20), played through the host as Market Stall's owner Bob. */
class PlotDetailScreenTest {
    /**
     * Fixed click positions at the default window size: the back arrow, the trust name field and
     * the transfer recipient field.
     */
    private static final String BACK = "clickat 243 14";
    private static final String NAME_FIELD = "clickat 280 38";
    private static final String RECIPIENT_FIELD = "clickat 300 120";

    @TempDir
    Path tmp;

    /** Bob owns Market Stall (100 bronze left), Carol is online, Bob has its detail open. */
    private static void openDetail(HostRun run) {
        bobBuysMarketStall(run);
        // Carol must be online because trusting or offering to an offline name is refused. Bob is
        // placed at 2 65 3, inside the plot, so Set home succeeds, and the saved home is later
        // read back as 2, 65, 3.
        run.play("join Carol", "tp 40 65 40 masuplots:hub", "as Bob", "tp 2 65 3 masuplots:hub", "/plot", "click Manage plot");
    }

    @Test
    void everyControlActsOnThePlotAndTheResultIsSaved() {
        try (HostRun run = HostRun.start(tmp)) {
            openDetail(run);
            // BACK returns to the detail screen between sub-screens. Bob moves away before
            // Teleport home so the entities dump shows him brought back to the home's block
            // centre.
            String out = run.play("click Pay upkeep", "click 1 cycles", "click Pay", "click Set home",
                    "click Trust", NAME_FIELD, "type Carol", "key ENTER", "screen", "clickat 401 67", BACK,
                    "click Transfer", RECIPIENT_FIELD, "type Carol", "key ENTER", "click Cancel offer", BACK,
                    "click Flags", "click PvP", "click Mob", "screen", BACK,
                    "click Greeting", "type Welcome!", "key ENTER",
                    "click Shop text", "type Fish and chips", "click Save", "click Listed", "click Auto-pay",
                    "tp 40 65 40 masuplots:hub", "click Teleport home", "entities", BACK);
            for (String line : new String[] {"[Bob] [MasuPlots] Paid 10 bronze on Market Stall.",
                    "[Bob] [MasuPlots] Home set on Market Stall.", "[Bob] [MasuPlots] Trusted Carol.", "IconButton \"Remove Carol\"",
                    "[Bob] [MasuPlots] Untrusted player.", "[Carol] [MasuPlots] Bob offers you plot Market Stall.",
                    "[Carol] [MasuPlots] Bob withdrew the offer for Market Stall.", "[PvP: on]", "[Mob spawning: on]",
                    "[Bob] [MasuPlots] Greeting saved for Market Stall.", "[Bob] [MasuPlots] Auto-pay off:",
                    "\"Bob\" at 2.5 66.0 3.5", "screen: My Plots opened (MyPlotsScreen)"}) {
                // Each expected line is checked on its own, and the failure message names the
                // missing line before the full output.
                assertTrue(out.contains(line), line + "\n" + out);
            }

            // After the restart, each value is read from what the server saved, not from the
            // client.
            run.restart();
            String saved = run.play("join Bob", "/plot", "click Manage plot", "screen", "click Greeting", "screen");
            // One cycle was paid above, and the screen shows it as 1 cycle (7 days).
            assertTrue(saved.contains("\"1 cycle (7 days)\""), saved);
            assertTrue(saved.contains("text 361,74 \"2, 65, 3\""), saved);
            // Listed was clicked once and Auto-pay once above, so both stored toggles read
            // flipped.
            assertTrue(saved.contains("[Listed in stores: on]"), saved);
            assertTrue(saved.contains("[Auto-pay: off]"), saved);
            assertTrue(saved.contains("AtlasTextField \"Welcome!\""), saved);
        }
    }

    @Test
    void aRepossessedPlotOffersOnlyReclaimAndTeleport() {
        try (HostRun run = HostRun.start(tmp)) {
            openDetail(run);
            // Sets Bob's wallet to 2 gold (200 bronze) so he can pay the 100 bronze reclaim price.
            wallet(run, "Bob", 2);
            String repo = run.play("as Admin", "/plot admin force_repo \"Market Stall\"", "as Bob", "/plot", "click Manage plot", "screen");
            assertTrue(repo.contains("VaultButton \"Reclaim\""), repo);
            // While repossessed, the screen shows no IconButton controls.
            assertFalse(repo.contains("IconButton"), repo);
            String reclaimed = run.play("click Reclaim", "screen");
            assertTrue(reclaimed.contains("[Bob] [MasuPlots] You reclaimed Market Stall for 100 bronze."), reclaimed);
            // Once reclaimed, the usual owner controls such as Pay upkeep return.
            assertTrue(reclaimed.contains("IconButton \"Pay upkeep\""), reclaimed);
        }
    }

    @Test
    void mistakesAreRefused() {
        try (HostRun run = HostRun.start(tmp)) {
            openDetail(run);
            // Pay upkeep: an amount below one cycle (10) or above the coins held (100) cannot be paid.
            String pay = run.play("click Pay upkeep", "key BACKSPACE", "key BACKSPACE", "type 5", "screen", "click 12 cycles", "screen", BACK);
            assertTrue(pay.contains("\"Pay at least 10 bronze\""), pay);
            assertTrue(pay.contains("\"Not enough coins\""), pay);
            // The pay button carries the 120 total but stays inactive.
            assertTrue(pay.contains("VaultButton \"Pay 120 bronze\" at 237,111 172x18 inactive"), pay);
            assertFalse(pay.contains("Paid"), pay);

            // Trust: an empty name sends nothing; yourself and an offline name are refused.
            String trust = run.play("click Trust", "click Add", NAME_FIELD, "type Bob", "key ENTER", NAME_FIELD, "type Nobody", "key ENTER", "screen");
            assertTrue(trust.contains("[Bob] [MasuPlots] You cannot trust yourself."), trust);
            assertTrue(trust.contains("[Bob] [MasuPlots] Nobody must be online on this server to be trusted."), trust);
            // The counter stays at 0 of 5 because both named attempts were refused.
            assertTrue(trust.contains("\"0/5\""), trust);
            assertFalse(trust.contains("[Bob] [MasuPlots]  must be online"), trust);

            // Set home off the plot.
            String home = run.play(BACK, "tp 40 65 40 masuplots:hub", "click Set home");
            assertTrue(home.contains("[Bob] [MasuPlots] Stand on Market Stall to set its home."), home);

            // Packets the screens never send: a 17-character greeting title, an unknown flag bit, another's plot.
            UUID stall = ClientPlotCache.snapshot().stream().filter(p -> p.displayName.equals("Market Stall")).findFirst().orElseThrow().plotId;
            // Seventeen letters is 17 characters including the space, one more than the allowed
            // 16.
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SSetGreeting(stall, "Seventeen letters", ""));
            assertEquals("[MasuPlots] The greeting title is at most 16 characters.", lastChat(run, "Bob"));
            // The screens never send flag 4, and the server rejects it.
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SSetFlag(stall, 4, true));
            assertEquals("[MasuPlots] Invalid flag.", lastChat(run, "Bob"));
            run.play("as Carol");
            // Carol is now the sender, and she does not own the plot, so even a valid flag is
            // refused.
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SSetFlag(stall, 1, true));
            assertEquals("[MasuPlots] Plot not found or not owned by you.", lastChat(run, "Carol"));
        }
    }
}
