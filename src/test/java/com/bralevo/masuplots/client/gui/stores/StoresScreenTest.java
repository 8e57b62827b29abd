/*
 * Runs the Stores screen end to end on a started host. Each test replays SETUP, then sends more
 * commands and checks the text they print back: "screen" prints the open widgets with their
 * positions and text, and "render" prints where the camera is. Clicks on list rows are built from
 * the positions in the latest printout, so a test must print the screen before clicking a row. The
 * two tests share only the SETUP script; each gets its own host and folder.
 */
package com.bralevo.masuplots.client.gui.stores;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;

import host.HostRun;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Stores screen through the host: two open shops (Bob's with a Lightman's trader), Carol shopping. */
class StoresScreenTest {
    /**
     * JUnit makes a new directory for each test method, so each HostRun starts with no saved world
     * from the other test.
     */
    @TempDir
    Path tmp;

    /** Admin makes two plots; Admin and Bob each buy one and list it as a shop; Bob stocks a trader; Carol joins. */
    static final String[] SETUP = {
        "join Admin op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
        "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece",
        "/plot admin commit \"Market Stall\" 0 10",
        "use 40 64 0", "use 49 64 0", "use 49 64 9", "use 40 64 9", "/plot admin finalize_piece",
        "/plot admin commit \"Corner Shop\" 0 10",
        "/masuplots browse \"Corner Shop\"", "click Buy", "close",
        "/plot", "click Manage plot", "click Shop text", "type Lamps and oil", "click Save", "click Listed in stores", "close",
        "join Bob", "tp 4 65 4 masuplots:hub", "/masuplots browse \"Market Stall\"", "click Buy", "close",
        "/plot", "click Manage plot", "click Shop text", "type Fresh fish daily", "click Save", "click Listed in stores", "close",
        "place 2 65 2 lightmanscurrency:vending_machine",
        "trade 2 65 2 sale minecraft:cod 4 10 5",
        "trade 2 65 2 purchase minecraft:salmon 2 6 3",
        "trade 2 65 2 barter minecraft:golden_apple 1 minecraft:emerald 3 2",
        "trade 2 65 2 sale minecraft:lantern 1 50 0",
        "tick 600",
        "join Carol", "tp 25 65 30 masuplots:hub"};

    /** The click on a list row drawn with this text (rows are shuffled per opening). */
    static String row(String printed, String text) {
        // Matches printed lines such as text 261,97 "Cod", capturing x and y; Pattern.quote makes
        // characters in a shop name match literally.
        Matcher m = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(text) + "\"").matcher(printed);
        // The same text can be drawn more than once, for example in the detail panel, so every
        // match is checked until one falls in the list band.
        while (m.find()) {
            int y = Integer.parseInt(m.group(2));
            // Only y strictly between 50 and 100 counts as a list row; the click lands 4 right and
            // 2 down of the text origin, so text at 261,97 gives "clickat 265 99".
            if (y > 50 && y < 100) return "clickat " + (Integer.parseInt(m.group(1)) + 4) + " " + (y + 2);
        }
        // The failure message carries the whole printout so the missing row can be seen.
        throw new AssertionError("no row " + text + " in\n" + printed);
    }

    @Test
    void shopsTabPreviewsFavouritesReportsAndTeleports() throws InterruptedException {
        // try-with-resources stops the host even when an assertion fails part way.
        try (HostRun run = HostRun.start(tmp)) {
            // The setup output is not checked; only the commands after it are.
            run.play(SETUP);
            String open = run.play("/stores", "screen");
            assertTrue(open.contains("screen: Stores opened"), open);
            // Both listed shops count as open and, with no preselection, the detail pane asks for
            // a pick.
            assertTrue(open.contains("\"2 open\"") && open.contains("\"Select a shop\""), open);
            // With no shop picked the Favourite button is drawn at its place but inactive.
            assertTrue(open.contains("IconButton \"Favourite\" at 365,122 20x20 inactive"), open);

            // The row is found in this same printout because another opening may order the rows
            // differently.
            String picked = run.play(row(open, "Market Stall"), "screen", "render");
            // Picking Market Stall shows Bob's shop text and its position, and the camera x and z
            // are that position plus 0.5.
            assertTrue(picked.contains("\"Fresh fish daily\"") && picked.contains("\"Run by\"") && picked.contains("\"5, 65, 5\""), picked);
            assertTrue(picked.matches("(?s).*render: camera entity \\d+ at 5\\.5 125\\.0 5\\.5.*"), picked);

            // The camera moves to the other shop over the dolly time, ticked by the client.
            run.play(row(picked, "Corner Shop"));
            // Real time must pass before the client tick; cut this short and the camera may still
            // be moving when the 45.5 check runs.
            Thread.sleep(700);
            // Favourite first, then a screen dump shows the button has turned into Unfavourite,
            // then Report; the report reaches Admin, who owns Corner Shop.
            String moved = run.play("tick 1", "render", "click Favourite", "screen", "click Report");
            assertTrue(moved.matches("(?s).*render: camera entity \\d+ at 45\\.5 125\\.0 5\\.5.*"), moved);
            assertTrue(moved.contains("[Carol] [MasuPlots] Added Corner Shop to your favorites."), moved);
            assertTrue(moved.contains("IconButton \"Unfavourite\""), moved);
            assertTrue(moved.contains("[Admin] [MasuPlots] Carol reported shop \"Corner Shop\" (run by Admin)"), moved);
            assertTrue(moved.contains("[Carol] [MasuPlots] Report submitted. Admins notified."), moved);

            // Teleporting closes the screen and hands the camera back to the player, now standing
            // at the shop's x and z at y 66.
            String went = run.play("click Teleport", "tick 1", "render");
            assertTrue(went.contains("screen closed"), went);
            assertTrue(went.contains("render: camera player at 45.5 66.0 5.5"), went);

            // Favourites come first on the next opening; Escape ends the preview.
            String again = run.play("/stores", "screen", "key ESCAPE", "render");
            // Corner Shop was favourited above, so it prints before Market Stall whatever the
            // shuffle.
            assertTrue(again.indexOf("\"Corner Shop\"") < again.indexOf("\"Market Stall\""), again);
            assertTrue(again.contains("screen closed") && again.contains("render: camera player"), again);

            // /stores <id> opens with that shop picked and previewed.
            String stall = PlotSavedData.get(MasuPlots.getInstance().getHubLevel()).getAllPlots().stream()
                    .filter(p -> p.getDisplayName().equals("Market Stall")).findFirst().orElseThrow().getPlotId().toString();
            String preselected = run.play("/stores " + stall, "screen", "render");
            // A Teleport button in the detail pane shows the shop came up already picked.
            assertTrue(preselected.contains("\"Fresh fish daily\"") && preselected.contains("VaultButton \"Teleport\" at 237,157 124x18\n"), preselected);
            assertTrue(preselected.matches("(?s).*render: camera entity \\d+ at 5\\.5 125\\.0 5\\.5.*"), preselected);
            // Any line starting with error: in the output fails the test.
            assertFalse(preselected.contains("error:"), preselected);
        }
    }

    @Test
    void waresTabSearchesFiltersSortsRefreshesAndTeleports() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(SETUP);
            // Clicks where the tab strip puts the wares tab.
            String wares = run.play("/stores", "clickat 351 34", "screen");
            // For sale, sold out hidden: only the cod.
            assertTrue(wares.contains("\"1 item\"") && wares.contains("text 261,97 \"Cod\"") && !wares.contains("\"Lantern\""), wares);

            // Clicks the first row, whose text sits at 261,97.
            String cod = run.play("clickat 270 99", "screen");
            // The cod trade sells 4 for 10 bronze; 10 is shown as 1 silver (9 bronze) and 1
            // bronze, and 5 is the stock given to the trade command.
            assertTrue(cod.contains("\"1 Silver, 1 Bronze per 4\"") && cod.contains("\"5 in stock\"") && cod.contains("\"Market Stall\""), cod);
            assertTrue(cod.contains("VaultButton \"Teleport to shop\" at 237,203 172x18\n"), cod);

            // Clicking a chip steps it to its next value: "For sale" becomes "Buying", which lists
            // only Bob's salmon purchase.
            String buying = run.play("click For sale", "screen");
            assertTrue(buying.contains("PresetChip \"Buying\"") && buying.contains("text 261,97 \"Salmon\"") && buying.contains("\"1 item\""), buying);
            // Buying to Barter to All trades, Name to Price: low to high, and the sold-out chip
            // shows sold-out wares, so all four trades are listed.
            String all = run.play("click Buying", "click Barter", "click Name", "click Sold out", "screen");
            assertTrue(all.contains("PresetChip \"All trades\"") && all.contains("PresetChip \"Price: low to high\"") && all.contains("\"4 items\""), all);
            // Price order: 10 for 4 cod, 6 for 2 salmon, then the 50 lantern; the barter last.
            assertTrue(all.contains("text 261,97 \"Cod\"") && all.contains("text 261,116 \"Salmon\"") && all.contains("text 261,135 \"Lantern\""), all);

            // Clicks into the search field before typing; "xyz" matches no ware name.
            String none = run.play("clickat 300 57", "type xyz", "screen");
            assertTrue(none.contains("\"No wares match\"") && none.contains("\"0 items\""), none);
            // Three backspaces clear "xyz"; search ignores case, so "LANT" finds Lantern.
            String lantern = run.play("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type LANT", "screen");
            assertTrue(lantern.contains("\"1 item\"") && lantern.contains("text 261,97 \"Lantern\""), lantern);

            // A refresh keeps the search text and its results; a second refresh straight after is
            // refused with a cooldown message.
            String refreshed = run.play("click Refresh", "screen", "click Refresh");
            assertTrue(refreshed.contains("text 261,97 \"Lantern\"") && refreshed.contains("AtlasTextField \"LANT\""), refreshed);
            assertTrue(refreshed.contains("[Carol] [MasuPlots] Wares were just refreshed; try again in a few seconds."), refreshed);

            // The Lantern trade is sold out but still opens a detail pane, and its teleport goes
            // to Market Stall, Bob's shop.
            String went = run.play("clickat 270 99", "screen", "click Teleport to shop", "tick 1", "render");
            assertTrue(went.contains("\"Sold out\"") && went.contains("screen closed"), went);
            assertTrue(went.contains("render: camera player at 5.5 66.0 5.5"), went);
            assertFalse(went.contains("error:"), went);
        }
    }
}
