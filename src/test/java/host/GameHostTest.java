package host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the host example (stubs/src/host) with the mod, without a process. */
class GameHostTest {
    @TempDir
    Path tmp;

    /** A copy of the example run folder's config, with no world yet. */
    private Path runFolder() throws IOException {
        Path run = tmp.resolve("run");
        Files.createDirectories(run.resolve("config"));
        Files.copy(Path.of("run/config/masuplots-server.toml"), run.resolve("config/masuplots-server.toml"));
        return run;
    }

    /** Runs the lines on a started host and returns what it printed. */
    private static String play(GameHost host, ByteArrayOutputStream printed, String... lines) {
        printed.reset();
        for (String line : lines) host.line(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void opJoinsAndRunsPlotCommands() throws IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        GameHost host = GameHost.start(runFolder(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            String out = play(host, printed, "join Alice op", "/plot admin floor list Nowhere", "/plot", "screen");
            assertTrue(out.contains("Alice joined (op)"), out);
            assertTrue(out.contains("[Alice] [MasuPlots] Plot not found: Nowhere"), out);
            assertTrue(out.contains("screen: My Plots opened"), out);
            assertTrue(out.contains("\"You own no plots\""), out);
            assertFalse(out.contains("error:"), out);
        } finally {
            host.stop();
        }
    }

    @Test
    void plotMadeWithTheWandSurvivesARestart() throws IOException {
        Path run = runFolder();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        GameHost host = GameHost.start(run, out);
        String made;
        try {
            made = play(host, printed, "join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                    "use 0 64 0", "use 7 64 0", "use 7 64 7", "use 0 64 7",
                    "/plot admin finalize_piece", "/plot admin commit \"Test Plot\" 100 10");
        } finally {
            host.stop();
        }
        assertTrue(made.contains("Plot Test Plot committed"), made);
        assertTrue(Files.exists(run.resolve("world/dimensions/masuplots/hub/data/masuplots.dat")));

        printed.reset();
        GameHost again = GameHost.start(run, out);
        try {
            String found = play(again, printed, "join Alice op", "tp 0 65 0 masuplots:hub",
                    "/plot admin floor list \"Test Plot\"", "join Bob", "tp 3 65 3 masuplots:hub", "break 3 64 3");
            assertTrue(found.contains("[Alice] [MasuPlots] Test Plot: 1 ground piece"), found);
            assertTrue(found.contains("break 3 64 3: cancelled"), found);
        } finally {
            again.stop();
        }
    }
}
