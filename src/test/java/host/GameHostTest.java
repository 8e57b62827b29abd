/*
 * Runs two end-to-end scenarios through HostRun. In the first, an op runs plot commands on a fresh
 * world. In the second, a plot is marked with the wand and committed, then must still be listed
 * after a restart and must stop another player breaking a block inside it.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the host example (stubs/src/host) with the mod, without a process. */
class GameHostTest {
    /**
     * JUnit gives each test a new folder, so each scenario starts with no world and only the
     * config copied by HostRun.start.
     */
    @TempDir
    Path tmp;

    @Test
    void opJoinsAndRunsPlotCommands() {
        try (HostRun run = HostRun.start(tmp)) {
            // On a fresh world the lookup of an unknown plot must give a not-found reply, and
            // /plot alone must open My Plots with no plots listed, all without any error line.
            String out = run.play("join Alice op", "/plot admin floor list Nowhere", "/plot", "screen");
            assertTrue(out.contains("Alice joined (op)"), out);
            assertTrue(out.contains("[Alice] [MasuPlots] Plot not found: Nowhere"), out);
            assertTrue(out.contains("screen: My Plots opened"), out);
            assertTrue(out.contains("\"You own no plots\""), out);
            assertFalse(out.contains("error:"), out);
        }
    }

    @Test
    void plotMadeWithTheWandSurvivesARestart() {
        try (HostRun run = HostRun.start(tmp)) {
            // The four use lines click the corners (0,0), (7,0), (7,7) and (0,7) at height 64, one
            // block below the teleport height, outlining an 8 by 8 square.
            String made = run.play("join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                    "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7",
                    "/plot admin finalize_piece", "/plot admin commit \"Test Plot\" 100 10");
            assertTrue(made.contains("Plot Test Plot committed"), made);
            // Stopping saves the world, so the data file checked next must exist before the new
            // host reads it back.
            run.restart();
            assertTrue(Files.exists(run.runFolder().resolve("world/dimensions/masuplots/hub/data/masuplots.dat")));
            // Bob joins without op and breaks (3,64,3), inside the committed square, so the plot
            // must cancel the break.
            String found = run.play("join Alice op", "tp 0 65 0 masuplots:hub",
                    "/plot admin floor list \"Test Plot\"", "join Bob", "tp 3 65 3 masuplots:hub", "break 3 64 3");
            assertTrue(found.contains("[Alice] [MasuPlots] Test Plot: 1 ground piece"), found);
            assertTrue(found.contains("break 3 64 3: cancelled"), found);
        }
    }
}
