/*
 * Drives the host through scripted player lines to check ownership rules: a plot cap on purchases
 * and transfer offers, a trust cap, the PvP flag, entry greetings, game-mode switching in the hub,
 * and the admin permission node. Every test begins with the private start helper. It edits the
 * generated server config by plain text replacement and restarts so the new values take effect.
 * Plots come from the shared twoPlots, buy and fund helpers in ItemsAndNpcTest, so PlotA costs 100
 * bronze and a 5-gold wallet covers it. Two tests restart at the end and read the plot back from
 * saved data to prove the change was stored.
 */
package com.bralevo.masuplots.server;

import static com.bralevo.masuplots.server.ItemsAndNpcTest.buy;
import static com.bralevo.masuplots.server.ItemsAndNpcTest.plot;
import static com.bralevo.masuplots.server.ItemsAndNpcTest.twoPlots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotFlags;

import host.HostRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.server.permission.PermissionAPI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 24, 25 and 27: purchase and transfer under the plot cap, trust cap, flags, greetings, game modes, permissions. */
class OwnershipRulesTest {
    @TempDir
    Path tmp;

    /** Starts the host with the example config edited (pairs of text to replace and replacement). */
    private HostRun start(String... edits) throws IOException {
        // The config file is read only after this first start, once the run folder holds it.
        HostRun run = HostRun.start(tmp);
        Path toml = run.runFolder().resolve("config/masuplots-server.toml");
        String text = Files.readString(toml);
        // Edits are taken in pairs of search text and replacement, so an odd count fails with an
        // index error on the last text. String.replace changes every occurrence, so the search
        // text must match only the intended key, e.g. "plot_cap = 3" becomes "plot_cap = 1". With
        // no edits the file is written back unchanged.
        for (int i = 0; i < edits.length; i += 2) text = text.replace(edits[i], edits[i + 1]);
        Files.writeString(toml, text);
        // Restarting after the write lets the edited values apply to the script that follows.
        run.restart();
        return run;
    }

    @Test
    void purchaseAndTransferOffersRespectThePlotCap() throws IOException {
        // With the cap lowered from 3 to 1, a single purchase is enough to reach it.
        try (HostRun run = start("plot_cap = 3", "plot_cap = 1")) {
            twoPlots(run);
            // PlotC at x 60 (price 10, upkeep 1) stays unsold and is the target of the buys that
            // should be refused.
            run.play(ItemsAndNpcTest.commitPlot("PlotC", 60, 10, 1));
            // Carol buys PlotB first with 1 gold (100 bronze against a price of 50), so she is
            // already at the cap when Bob later offers her PlotA.
            buy(run, "Carol", 1, "PlotB");
            // Bob's 5 gold is 500 bronze, which covers PlotA's 100.
            String out = buy(run, "Bob", 5, "PlotA");
            assertTrue(out.contains("[Bob] [MasuPlots] You bought PlotA for 100 bronze."), out);
            // Still acting as Bob, whose one plot now meets the cap of 1.
            out = run.play("/masuplots browse PlotC", "click Buy", "close");
            assertTrue(out.contains("[Bob] [MasuPlots] You have reached the maximum plot count (1)."), out);
            // An offer to Carol, who is at the cap, is refused; Dave may take it.
            out = run.play("/plot", "click Manage plot", "click Transfer", "type Carol", "click Send offer");
            assertTrue(out.contains("[Bob] [MasuPlots] Carol has reached the plot cap."), out);
            // Dave owns nothing, so the same offer goes through; the script switches back to Bob
            // before sending it.
            out = run.play("join Dave", "as Bob", "/plot", "click Manage plot", "click Transfer", "type Dave", "click Send offer", "screen");
            assertTrue(out.contains("[Dave] [MasuPlots] Bob offers you plot PlotA. Press J and open the Offers tab to accept (60s)."), out);
            assertTrue(out.contains("\"Offered to Dave, 60s left\""), out);
            // Dave accepts from his own /plot screen within the 60-second window.
            out = run.play("as Dave", "/plot", "click Accept");
            assertTrue(out.contains("[Dave] [MasuPlots] You now own PlotA."), out);
            assertTrue(out.contains("[Bob] [MasuPlots] Dave accepted PlotA."), out);
            // Dave is now at the cap himself: the buy is refused.
            ItemsAndNpcTest.fund(run, "Dave", 1);
            out = run.play("tp 40 65 40 masuplots:hub", "/masuplots browse PlotC", "click Buy");
            assertTrue(out.contains("[Dave] [MasuPlots] You have reached the maximum plot count (1)."), out);
            // After a restart the saved owner must still be Dave, which shows the transfer was
            // persisted.
            run.restart();
            assertEquals("Dave", plot("PlotA").getOwnerName());
        }
    }

    @Test
    void trustCapPvpFlagAndGreetingOnEntry() throws IOException {
        // A trust cap of 1 means the second name typed should be rejected.
        try (HostRun run = start("trusted_cap = 5", "trusted_cap = 1")) {
            twoPlots(run);
            // Carol and Dave wait at 40,40, outside both plots, so they are online for the trust
            // list and the fights below.
            run.play("join Carol", "tp 40 65 40 masuplots:hub", "join Dave", "tp 40 65 40 masuplots:hub");
            buy(run, "Bob", 5, "PlotA");
            // Two names are submitted with Enter; only Carol fits under the cap of 1.
            String out = run.play("/plot", "click Manage plot", "click Trust", "type Carol", "key ENTER", "type Dave", "key ENTER");
            assertTrue(out.contains("[Bob] [MasuPlots] Trusted Carol."), out);
            // At the cap, Enter sends nothing, as the Add button is disabled.
            assertFalse(out.contains("Trusted Dave") || out.contains("Trusted list full"), out);
            // PvP on: stakeholders standing in the plot may fight; a visitor stays protected.
            out = run.play("close", "/plot", "click Manage plot", "click Flags", "click PvP", "tp 3 65 3");
            int bob = ItemsAndNpcTest.player(run, "Bob").m_142049_();
            int carol = ItemsAndNpcTest.player(run, "Carol").m_142049_();
            // Carol (trusted) and Dave (a visitor) each attack Bob from inside the plot, then Bob
            // attacks Carol; the three expected results follow that split.
            out = run.play("as Carol", "tp 4 65 4", "attack " + bob, "as Dave", "tp 5 65 5", "attack " + bob, "as Bob", "attack " + carol);
            assertTrue(out.contains("attack " + bob + ": hit"), out);
            // Only Dave's attack, as the untrusted visitor, is cancelled.
            assertTrue(out.contains("attack " + bob + ": no damage (LivingAttackEvent cancelled)"), out);
            assertTrue(out.contains("attack " + carol + ": hit"), out);
            // A greeting is shown as a title on the next entry, then rate-limited to the action bar.
            out = run.play("/plot", "click Manage plot", "click Greeting", "type Welcome", "key TAB", "type Enjoy your stay", "click Save",
                    "as Dave", "tp 40 65 40", "tick 10", "tp 4 65 4", "tick 10", "tp 40 65 40", "tick 10", "tp 4 65 4", "tick 10");
            // Dave leaves to 40,40 and re-enters twice with ten ticks between moves, so both the
            // title form and the action-bar form get a chance to appear.
            assertTrue(out.contains("[Bob] [MasuPlots] Greeting saved for PlotA."), out);
            // The subtitle line is printed before the title line, so the expected text joins them
            // in that order with a newline.
            assertTrue(out.contains("[Dave] subtitle: Enjoy your stay\n[Dave] title: Welcome"), out);
            assertTrue(out.contains("[Dave actionbar] PlotA (Bob's)"), out);
            // After a restart the flag, the greeting title and a trust list of size 1 are read
            // back; the size shows Dave was never added past the cap.
            run.restart();
            Plot plot = plot("PlotA");
            assertTrue(plot.hasFlag(PlotFlags.FLAG_PVP));
            assertEquals("Welcome", plot.getGreetingTitle());
            assertEquals(1, plot.getTrustedPlayers().size());
        }
    }

    @Test
    void gameModesFollowTheHubAndPlots() throws IOException {
        // No edits: the example config is used as written.
        try (HostRun run = start()) {
            twoPlots(run);
            // Entering the hub at 40,40, away from any plot, must print no game-mode change for
            // Bob while he is in creative.
            String out = run.play("join Bob", "gamemode creative", "tp 40 65 40 masuplots:hub", "tick 10");
            assertFalse(out.contains("[Bob] game mode"), out);
            ItemsAndNpcTest.fund(run, "Bob", 5);
            // Bob buys PlotA, switches to survival, steps onto his plot at 3,3 and back out to
            // 40,40, with ten ticks after each move.
            out = run.play("/masuplots browse PlotA", "click Buy", "close", "gamemode survival", "tick 10",
                    "tp 3 65 3", "tick 10", "tp 40 65 40", "tick 10");
            // Each mode line comes before the next tp line, so it reports the spot Bob just left:
            // adventure in the hub at 40,40, survival on his own plot at 3,3, and adventure again
            // once he is back outside.
            assertTrue(out.contains("[Bob] game mode: adventure\ntp: Bob at 3.0 65.0 3.0 in masuplots:hub"), out);
            assertTrue(out.contains("[Bob] game mode: survival\ntp: Bob at 40.0 65.0 40.0"), out);
            assertTrue(out.endsWith("[Bob] game mode: adventure\n"), out);
            // Leaving the hub restores the mode Bob came in with.
            out = run.play("tp 0 65 0 minecraft:overworld");
            assertTrue(out.contains("[Bob] game mode: creative"), out);
            // Another player on Bob's plot is in adventure; the op (bypass node) is left alone on it.
            out = run.play("join Carol", "tp 3 65 3 masuplots:hub", "tick 10", "as Alice", "tp 4 65 4", "tick 10");
            // Carol at 3,3 stands on Bob's plot without being owner or trusted.
            assertTrue(out.contains("[Carol] game mode: adventure"), out);
            assertFalse(out.contains("[Alice] game mode"), out);
        }
    }

    @Test
    void adminCommandsNeedTheAdminNode() throws IOException {
        try (HostRun run = start()) {
            twoPlots(run);
            // The names of all registered nodes must include these four; on failure the full node
            // list is shown.
            assertTrue(PermissionAPI.getRegisteredNodes().stream().map(n -> n.getNodeName()).toList()
                    .containsAll(java.util.List.of("masuplots.admin", "masuplots.bypass.gamemode", "masuplots.bypass.protection", "masuplots.plotcap.bypass")),
                    PermissionAPI.getRegisteredNodes().toString());
            // Bob, without the admin node, and Alice, an op, run the same price command.
            String out = run.play("join Bob", "/plot admin price PlotA 5", "as Alice", "/plot admin price PlotA 5");
            // Bob's command fails to parse just after "plot", as though admin were not a valid
            // argument for him.
            assertTrue(out.contains("[Bob] Incorrect argument for command at position 5: plot <--[HERE]"), out);
            assertTrue(out.contains("[Alice] [MasuPlots] Price updated to 5 bronze."), out);
            // The new price is read from saved data directly, without a restart.
            assertEquals(5, plot("PlotA").getPriceBronze());
        }
    }
}
