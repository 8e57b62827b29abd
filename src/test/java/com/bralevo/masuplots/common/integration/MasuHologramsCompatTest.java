package com.bralevo.masuplots.common.integration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plot holograms through the host: made, updated and removed with the plot; orphans cleared at start. */
class MasuHologramsCompatTest {
    @TempDir
    Path tmp;

    @Test
    void hologramFollowsThePlotAndOrphansAreClearedAtStart() throws IOException {
        try (HostRun run = HostRun.start(tmp.resolve("a"))) {
            run.play(LightmansCompatTest.TWO_PLOTS);
            String set = run.play("as Admin", "/plot admin hologram set Stall", "/plot admin hologram set Corner",
                    "/plot admin hologram set Nowhere", "holograms");
            assertTrue(set.contains("[Admin] [MasuPlots] Plot not found: Nowhere"), set);
            assertTrue(set.contains("holograms: 2"), set);
            assertTrue(set.matches("(?s).*plot_[0-9a-f-]{36} at 5\\.5 66\\.5 5\\.5 in masuplots:hub lines \\[&eStall, &f. Price: 150 bronze, "
                    + "&8click to view\\] click \\[COMMAND:masuplots visit [0-9a-f-]{36}\\].*"), set);

            // Bought: the lines name the owner; clicking runs the visit command, which opens the owner's detail screen.
            String bought = run.play("as Bob", "wallet coin_gold 2", "/masuplots browse Stall", "click Buy", "close", "holograms");
            assertTrue(bought.contains("lines [&eStall, &fOwner: &7Bob, &8click to view]"), bought);
            String name = bought.replaceAll("(?s).*  (plot_\\S+) at 5\\.5.*", "$1");
            assertTrue(run.play("holoclick " + name).contains("screen: Stall opened (PlotDetailScreen)"));

            String removed = run.play("close", "as Admin", "/plot admin hologram remove Stall", "/plot admin delete Corner --force", "holograms");
            assertTrue(removed.contains("holograms: 0"), removed);
            run.play("/plot admin hologram set Stall");
            run.restart();
            // The library keeps its holograms in its file in the run folder, beside config/.
            Path file = run.runFolder().resolve("masuholograms/holograms.json");
            assertTrue(Files.readString(file).contains(name), Files.readString(file));
            assertTrue(run.play("holograms").contains("holograms: 1"));

            // A fresh world without that plot: its hologram is an orphan and is removed at start.
            run.host().stop();
            try (Stream<Path> world = Files.walk(run.runFolder().resolve("world"))) {
                world.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            run.restart();
            assertTrue(run.play("holograms").contains("holograms: 0"));
        }
    }
}
