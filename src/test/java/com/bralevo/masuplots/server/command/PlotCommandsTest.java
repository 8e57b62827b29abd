/*
 * Covers the player commands through scripted host runs: persistence across restart and a disabled
 * server, the My Plots screen with its vault and offers, /plot home, /masuplots browse and visit,
 * /stores, and tab completion. It also provides the fixtures AdminCommandsTest imports: the
 * TWO_PLOTS script, the buy lines, concat for joining scripts, and idOf for reading a plot's id
 * from the hub's saved data. Scripts are assembled with concat and played in one call, so the
 * acting player set by "as" carries from line to line.
 */
package com.bralevo.masuplots.server.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;

import host.HostRun;

/** The player commands /plot, /plot home, /masuplots browse|visit and /stores, run through the host. */
class PlotCommandsTest {
    @TempDir
    Path tmp;

    /** Alice (op) makes "Free" (0..7, stone at 1 64 1) and "Second" (20..27), both free of price and upkeep. */
    static final String[] TWO_PLOTS = {
            "join Alice op", "tp 0 65 0 masuplots:hub", "place 1 64 1 minecraft:stone",
            "give masuplots:plot_wand", "hold 0",
            "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7", "/plot admin commit Free 0 0",
            "use 20 64 0", "use 27 64 0", "use 27 64 7", "use 20 64 7", "/plot admin commit Second 0 0"};

    /** The lines with which the current player buys a plot through the browser. */
    static String[] buy(String plot) {
        // Runs as the current acting player; close ends the browser screen after the purchase
        // click.
        return new String[] {"/masuplots browse " + plot, "click Buy", "close"};
    }

    /**
     * Flattens the arrays in order into one script, e.g. {a, b} and {c} give {a, b, c}.
     */
    static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        // List.of rejects null, so a null array or a null line throws here.
        for (String[] p : parts) all.addAll(List.of(p));
        return all.toArray(new String[0]);
    }

    /** Full id of a plot by name, as the hub's saved data has it. */
    static String idOf(String name) {
        // A name with no plot gives a null lookup and a NullPointerException here. The result is
        // the full UUID text; tests cut its first 8 characters to match the short ids that
        // completion offers.
        return PlotSavedData.get(MasuPlots.getInstance().getHubLevel()).findPlotByDisplayName(name).getPlotId().toString();
    }

    @Test
    void plotsComeBackAfterRestartAndADisabledServerLeavesThemAlone() throws IOException {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            Path config = run.runFolder().resolve("config/masuplots-server.toml");
            String toml = Files.readString(config);
            // The search text includes the blank line and the #Hub comment after "enabled = true",
            // so only that one key is switched to false.
            Files.writeString(config, toml.replace("enabled = true\n\n#Hub", "enabled = false\n\n#Hub"));
            run.restart();
            // With the mod disabled, /plot reports the hub unavailable, the floor list prints
            // nothing for Free, and Bob can place stone at 2 64 2 even though it lies inside Free
            // (0..7).
            String off = run.play("join Alice op", "tp 0 65 0 masuplots:hub", "/plot", "/plot admin floor list Free",
                    "join Bob", "tp 3 65 3 masuplots:hub", "place 2 64 2 minecraft:stone");
            assertTrue(off.contains("[Alice] [MasuPlots] Hub world unavailable."), off);
            assertFalse(off.contains("Free: 1 ground piece"), off);
            assertTrue(off.contains("place 2 64 2: placed minecraft:stone"), off);
            // Writing back the text saved before the edit re-enables the mod. After the restart
            // the plot saved earlier is listed again and the same placement is cancelled.
            Files.writeString(config, toml);
            run.restart();
            String on = run.play("join Alice op", "tp 0 65 0 masuplots:hub", "/plot admin floor list Second",
                    "join Bob", "tp 3 65 3 masuplots:hub", "place 2 64 2 minecraft:stone");
            assertTrue(on.contains("[Alice] [MasuPlots] Second: 1 ground piece."), on);
            assertTrue(on.contains("place 2 64 2: cancelled"), on);
        }
    }

    @Test
    void myPlotsListsOwnedPlotsAndVault() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            run.play(concat(new String[] {"join Bob", "tp 3 66 3 masuplots:hub"}, buy("Free")));
            // hold 1 selects the slot after the wand in slot 0, so give_hand grants the emeralds
            // to Bob's vault.
            run.play("as Alice", "give minecraft:emerald 3", "hold 1", "/plot admin vault give_hand Bob", "as Bob");
            // After the click at that fixed position, the next screen dump must show the vault
            // grid holding the 3 emeralds.
            String out = run.play("/plot list", "screen", "clickat 305 34", "screen");
            assertTrue(out.contains("screen: My Plots opened"), out);
            assertTrue(out.contains("\"Free\"") && out.contains("\"Manage plot\""), out);
            // Bob does not own Second, so it is not listed.
            assertFalse(out.contains("\"Second\""), out);
            assertTrue(out.contains("ItemGrid \"Vault\"") && out.contains("\"3\""), out);
            // Bob offers Free to Carol; her /plot screen should then show an Offers tab with a
            // count of one.
            run.play("close", "join Carol", "as Bob", "/plot", "click Manage plot", "click Transfer", "type Carol", "click Send offer", "close");
            String offer = run.play("as Carol", "/plot", "screen");
            assertTrue(offer.contains("\"Offers (1)\"") && offer.contains("\"Free\"") && offer.contains("\"Accept\""), offer);
        }
    }

    @Test
    void homeTeleportsOwnerAndTrustedOnly() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            // Carol is trusted on Second through the Add button; Dave is not trusted.
            run.play(concat(new String[] {"join Bob", "tp 3 66 3 masuplots:hub"}, buy("Second"),
                    new String[] {"join Carol", "join Dave", "as Bob", "/plot", "click Manage plot", "click Trust",
                            "type Carol", "click Add", "close"}));
            // Tab completion for /plot home offers Second by name and by its 8-character short id.
            String out = run.play("/plot home Second", "as Carol", "tp 0 66 0 masuplots:hub", "/plot home Second",
                    "complete \"/plot home \"", "as Dave", "tp 0 66 0 masuplots:hub", "/plot home Second", "/plot home Nowhere", "entities");
            assertTrue(out.contains("complete \"plot home \": [Second, " + idOf("Second").substring(0, 8) + "]"), out);
            // Second spans x 20..27 and z 0..7; owner and trusted player both arrive at 24.5 66.0
            // 4.5.
            assertTrue(out.contains("\"Bob\" at 24.5 66.0 4.5"), out);
            assertTrue(out.contains("\"Carol\" at 24.5 66.0 4.5"), out);
            assertTrue(out.contains("[Dave] [MasuPlots] You don't own that plot."), out);
            assertTrue(out.contains("[Dave] [MasuPlots] Plot not found: Nowhere"), out);
            // Both of Dave's home attempts fail, so he stays where he teleported.
            assertTrue(out.contains("\"Dave\" at 0.0 66.0 0.0"), out);
        }
    }

    @Test
    void browseOpensTheBrowserAndFocusesAPlot() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            String all = run.play("/masuplots browse", "screen");
            assertTrue(all.contains("screen: Plots opened") && all.contains("\"2 plots\"") && all.contains("\"Select a plot\""), all);
            // Focusing Second shows its name and the point 24, 65, 4; the render dump puts the
            // camera at 24.5 125.0 4.5, sixty blocks above that Y of 65.
            String one = run.play("/masuplots browse Second", "screen", "render");
            assertTrue(one.contains("text 237,107 \"Second\"") && one.contains("\"24, 65, 4\""), one);
            assertTrue(one.contains("render: camera entity") && one.contains("at 24.5 125.0 4.5"), one);
            // An unknown name gives the not-found message instead of opening a screen.
            assertTrue(run.play("/masuplots browse Nope").contains("Plot not found: Nope"));
        }
    }

    @Test
    void visitOnTheHubOpensDetailStoresOrBrowser() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            run.play(concat(new String[] {"join Bob", "tp 24 66 4 masuplots:hub"}, buy("Second"),
                    new String[] {"/plot", "click Manage plot", "click Shop text", "type Fine goods", "click Save",
                            "click Listed in stores", "close"}));
            // Bob, the owner of the listed plot, gets the detail screen.
            String owner = run.play("/masuplots visit " + idOf("Second"));
            assertTrue(owner.contains("screen: Second opened (PlotDetailScreen)"), owner);
            // Alice does not own Second, and its shop is listed, so visit opens the stores screen.
            String shop = run.play("as Alice", "/masuplots visit " + idOf("Second"), "screen");
            assertTrue(shop.contains("opened (StoresScreen)") && shop.contains("\"Fine goods\""), shop);
            // Free has no owner and no shop, so visit opens the browser focused on it; by name it
            // behaves the same as by id.
            String plain = run.play("close", "/masuplots visit " + idOf("Free"), "screen");
            assertTrue(plain.contains("screen: Plots opened") && plain.contains("text 237,107 \"Free\""), plain);
            String byName = run.play("close", "/masuplots visit Free", "screen");
            assertTrue(byName.contains("screen: Plots opened") && byName.contains("text 237,107 \"Free\""), byName);
            String bad = run.play("close", "/masuplots visit 00000000-0000-0000-0000-000000000000");
            assertFalse(bad.contains("opened"), bad);
        }
    }

    @Test
    void storesOpensWithShopsAndWaresAndPreselects() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            run.play(concat(new String[] {"join Bob", "tp 24 66 4 masuplots:hub"}, buy("Second"),
                    new String[] {"/plot", "click Manage plot", "click Shop text", "type Fine goods", "click Save",
                            "click Listed in stores", "close", "as Alice"}));
            String list = run.play("/stores", "screen");
            // Without an argument the stores list counts one open shop and prompts for a
            // selection.
            assertTrue(list.contains("\"1 open\"") && list.contains("\"Shops\"") && list.contains("\"Wares\"")
                    && list.contains("\"Select a shop\""), list);
            // Given an id or a name, the shop is preselected, so its text shows and the prompt
            // does not.
            String pre = run.play("close", "/stores " + idOf("Second"), "screen");
            assertTrue(pre.contains("\"Fine goods\"") && !pre.contains("\"Select a shop\""), pre);
            String byName = run.play("close", "/stores Second", "screen");
            assertTrue(byName.contains("\"Fine goods\"") && !byName.contains("\"Select a shop\""), byName);
        }
    }

    @Test
    void tabCompletionOffersPlotNamesAndIds() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            // Short ids are the first 8 characters of the UUID text.
            String shortId = idOf("Second").substring(0, 8);
            // Covers a full list, a name prefix, and a 3-character id prefix; after Bob joins,
            // home and "adm" complete to nothing.
            String out = run.play("complete \"/plot admin price \"", "complete /masuplots browse Se",
                    "complete /plot admin reset " + shortId.substring(0, 3), "join Bob", "complete \"/plot home \"",
                    "complete /plot adm");
            // Plots are listed Free before Second, each name followed by its short id.
            assertTrue(out.contains("complete \"plot admin price \": [Free, " + idOf("Free").substring(0, 8) + ", Second, " + shortId + "]"), out);
            assertTrue(out.contains("complete \"masuplots browse Se\": [Second]"), out);
            // A 3-character prefix of the id completes to the full 8-character short id.
            assertTrue(out.contains("complete \"plot admin reset " + shortId.substring(0, 3) + "\": [" + shortId + "]"), out);
            assertTrue(out.contains("complete \"plot home \": []"), out);
            assertTrue(out.contains("complete \"plot adm\": []"), out);
        }
    }
}
