/*
 * Plays scripted client sessions through HostRun and checks the text each step prints, such as
 * chat lines, toasts, render reports and screen dumps. Each test starts a fresh host in the JUnit
 * temp directory. Most tests replay SETUP first, so Market Stall exists and Bob owns it before the
 * step under test. Each assertion searches the returned output for an exact line and uses the
 * whole output as its failure message. kitPreviewOnlyWithGuiDebug switches the static
 * FMLEnvironment.production flag and sets it back in a finally block.
 */
package com.bralevo.masuplots.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client parts through the host: upkeep notices, the plot cache and boundaries, keybinds, the kit, the vacation screen. */
class ClientPartsTest {
    /**
     * JUnit gives each test a new directory here; the kit test resolves two subdirectories from
     * it, so its two hosts do not start from the same files.
     */
    @TempDir
    Path tmp;

    /** Admin makes a plot with upkeep 10; Bob buys it. */
    static final String[] SETUP = {
        "join Admin op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
        "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece",
        "/plot admin commit \"Market Stall\" 0 10",
        "join Bob", "tp 4 65 4 masuplots:hub", "/masuplots browse \"Market Stall\"", "click Buy", "close"};

    @Test
    void upkeepReminderAndLoginSummaryShowChatAndToast() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(SETUP);
            // The replace makes the expected text match whether the countdown prints as 1h 0m or
            // as 59m by the time the reminder is read.
            String reminded = run.play("as Admin", "/plot admin sim upkeep \"Market Stall\" 3600", "as Bob", "tick 20")
                    .replace("1h 0m", "59m");
            // The shortfall equals the whole upkeep of 10 because Bob holds 0 coins, which the
            // login summary below also reports.
            assertTrue(reminded.contains("[Bob] [MasuPlots] Upkeep for Market Stall is due in 59m: 10 bronze. You are 10 bronze short. [Open My Plots]"), reminded);
            // The toast line repeats the due time and ends with the plot name; its fields are
            // separated by " | ".
            assertTrue(reminded.contains("toast: Upkeep due in 59m | 1 | 1 | Market Stall"), reminded);
            // Once per billing: no second reminder.
            assertFalse(run.play("tick 40").contains("toast:"));

            // Leaving and joining again produces the login summary, and the summary sends the
            // toast again even though the tick reminder for this billing has already fired.
            String summary = run.play("leave Bob", "join Bob").replace("1h 0m", "59m");
            assertTrue(summary.contains("[Bob] [MasuPlots] Upkeep summary: [Open My Plots]"), summary);
            assertTrue(summary.contains("[Bob]   Upkeep for Market Stall is due in 59m: 10 bronze.")
                    && summary.contains("[Bob]   Your coins: 0 bronze"), summary);
            assertTrue(summary.contains("toast: Upkeep due in 59m | 1 | 1 | Market Stall"), summary);
        }
    }

    @Test
    void plotCacheFeedsBoundariesAndClearsOnLogout() {
        try (HostRun run = HostRun.start(tmp)) {
            // The plot reaches a client already in the hub as a delta.
            String added = run.play("join Admin op", "tp 0 65 0 masuplots:hub", "render", "give masuplots:plot_wand", "hold 0",
                    "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece",
                    "/plot admin commit \"Market Stall\" 0 10", "render", "tp 200 65 200", "render");
            // The first render comes before the commit, so it reports 0 vertices at the same spot
            // where the plot is drawn later.
            assertTrue(added.contains("render: camera player at 0.0 65.0 0.0, 0 vertices"), added);
            // The regex [1-9]\d* rejects a count of 0, so this holds only if the plot that arrived
            // as a delta produced boundary geometry.
            assertTrue(added.matches("(?s).*render: camera player at 0\\.0 65\\.0 0\\.0, [1-9]\\d* vertices.*"), added);
            assertTrue(added.contains("render: camera player at 200.0 65.0 200.0, 0 vertices"), added);
            // The cache holds exactly the one committed plot, with no duplicate from the delta.
            assertTrue(ClientPlotCache.snapshot().size() == 1, added);

            // Outside the hub nothing is drawn; logging out empties the cache; logging in syncs it again.
            String overworld = run.play("tp 0 65 0 minecraft:overworld", "render", "tp 0 65 0 masuplots:hub", "leave Admin");
            // These are the same coordinates that drew the plot in the hub, so the 0 here comes
            // from the dimension check alone.
            assertTrue(overworld.contains("render: camera player at 0.0 65.0 0.0, 0 vertices"), overworld);
            // The leave fires the logout listener, which clears the cache.
            assertTrue(ClientPlotCache.snapshot().isEmpty(), overworld);
            String back = run.play("join Admin", "tp 0 65 0 masuplots:hub", "render");
            // After joining again, only the fresh sync can supply the plot, and it draws again.
            assertTrue(back.matches("(?s).*render: camera player at 0\\.0 65\\.0 0\\.0, [1-9]\\d* vertices.*"), back);
        }
    }

    @Test
    void keybindsOpenMyPlotsAndStores() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(SETUP);
            // The first key is a raw key whose output names the binding it triggered; the second
            // press goes through the binding name itself.
            String out = run.play("key J", "close", "key key.masuplots.open_stores");
            assertTrue(out.contains("key J: [key.masuplots.open_my_plots]") && out.contains("screen: My Plots opened"), out);
            assertTrue(out.contains("screen: Stores opened"), out);
        }
    }

    @Test
    void kitPreviewOnlyWithGuiDebug() {
        try (HostRun run = HostRun.start(tmp.resolve("production"))) {
            String out = run.play("join Alice", "/masuplotskit");
            // In a production environment the kit command is not registered, so the chat reports
            // it as unknown and no screen opens.
            assertTrue(out.contains("[Alice] Unknown command") && !out.contains("screen:"), out);
        }
        // Set before the dev host starts, so that host registers the kit command.
        FMLEnvironment.production = false;
        try (HostRun run = HostRun.start(tmp.resolve("dev"))) {
            String out = run.play("join Alice", "/masuplotskit", "screen");
            assertTrue(out.contains("opened (KitPreviewScreen)"), out);
            assertFalse(out.contains("error:"), out);
        } finally {
            // Restored here so later tests in the same JVM run in production mode again.
            FMLEnvironment.production = true;
        }
    }

    @Test
    void vacationTokenScreenAppliesOrCancels() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(SETUP);
            // Two tokens are granted so that, after one is used below, one is still held for the
            // cancel check.
            run.play("as Admin", "/plot admin grant_token Bob 7", "/plot admin grant_token Bob 7", "as Bob");
            // Backspace and typing change the day count to a value outside 1 to 7, so the screen
            // shows the allowed range and leaves Use token inactive.
            String refused = run.play("hold 0", "useitem", "clickat 300 94", "key BACKSPACE", "type 0", "screen");
            assertTrue(refused.contains("screen: Vacation Token opened"), refused);
            assertTrue(refused.contains("\"Enter 1 to 7 days\"") && refused.contains("VaultButton \"Use token\" at 237,142 172x18 inactive"), refused);
            // Choosing the 3 days button and then Use token applies the pause, and the chat
            // message names those 3 days.
            String applied = run.play("click 3 days", "click Use token");
            assertTrue(applied.contains("[Bob] [MasuPlots] Vacation applied to Market Stall: upkeep paused for 3 more days."), applied);
            assertTrue(applied.contains("screen closed"), applied);
            String cancelled = run.play("hold 0", "useitem", "key ESCAPE", "hold 0");
            assertTrue(cancelled.contains("screen closed") && !cancelled.contains("Vacation applied"), cancelled);
            // Escape closed the screen without applying anything, and the slot still holds the 1
            // remaining token.
            assertTrue(cancelled.contains("hold 0: 1 masuplots:vacation_token"), cancelled);
        }
    }
}
