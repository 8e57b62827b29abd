package com.bralevo.masuplots.server.upkeep;

import static com.bralevo.masuplots.server.ItemsAndNpcTest.buy;
import static com.bralevo.masuplots.server.ItemsAndNpcTest.fund;
import static com.bralevo.masuplots.server.ItemsAndNpcTest.plot;
import static com.bralevo.masuplots.server.ItemsAndNpcTest.twoPlots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.server.ItemsAndNpcTest;

import host.HostRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 23: the upkeep cycler on the server tick. The mod reads the wall clock (System.currentTimeMillis)
 * with no seam, so due dates are moved with /plot admin sim upkeep and the later steps are reached with
 * zero-day grace and frozen periods in the server config.
 */
class UpkeepTest {
    @TempDir
    Path tmp;

    @Test
    void duePlotsArePaidOrGoThroughGraceFrozenAndRepossession() throws IOException {
        try (HostRun run = HostRun.start(tmp)) {
            Path toml = run.runFolder().resolve("config/masuplots-server.toml");
            Files.writeString(toml, Files.readString(toml).replace("grace_period_days = 3", "grace_period_days = 0")
                    .replace("frozen_period_days = 7", "frozen_period_days = 0").replace("repossession_window_days = 30", "repossession_window_days = 0"));
            run.restart();
            twoPlots(run);
            buy(run, "Bob", 5, "PlotA");
            buy(run, "Carol", 1, "PlotB");
            fund(run, "Carol", 0);
            // A cycle due within warning_hours_before_due reminds the online owner once.
            String out = run.play("as Alice", "/plot admin sim upkeep PlotA 3600", "as Bob", "tick 20", "tick 20");
            assertTrue(out.contains("Upkeep cycle due in 3600 seconds."), out);
            assertEquals(1, out.lines().filter(l -> l.startsWith("[Bob]") && l.contains("PlotA")).count(), out);
            assertTrue(out.contains("toast: "), out);
            // Due now: Bob's auto-pay takes it from his wallet; Carol has nothing and goes to grace.
            out = run.play("as Alice", "/plot admin sim upkeep PlotA", "/plot admin sim upkeep PlotB", "as Carol", "tick 20");
            assertTrue(out.contains("[Bob] [MasuPlots] Upkeep paid for PlotA: 10 bronze."), out);
            assertTrue(out.contains("[Carol] [MasuPlots] Not enough coins, so the upkeep on PlotB was not paid. Debt now 5 bronze"), out);
            assertEquals(PlotState.GRACE, plot("PlotB").getState());
            out = run.play("tick 20");
            assertTrue(out.contains("[Carol] [MasuPlots] PlotB is now FROZEN. You cannot build until upkeep is paid."), out);
            out = run.play("tick 20", "tick 20");
            assertTrue(out.contains("[Carol] [MasuPlots] PlotB has been REPOSSESSED."), out);
            // The zero-day repossession window ends at once: PlotB is for sale again.
            run.play("tick 20");
            run.restart();
            assertEquals(PlotState.OWNED, plot("PlotA").getState());
            assertEquals(PlotState.AVAILABLE, plot("PlotB").getState());
            assertEquals(null, plot("PlotB").getOwner());
        }
    }

    @Test
    void aCycleDueWhileTheOwnerIsOfflineIsChargedAtLogin() {
        try (HostRun run = HostRun.start(tmp)) {
            twoPlots(run);
            buy(run, "Bob", 5, "PlotA");
            String out = run.play("leave Bob", "as Alice", "/plot admin sim upkeep PlotA", "tick 20");
            assertTrue(plot("PlotA").toUpkeepLedger().graceEndsMillis() > 0L, out);
            assertEquals(10L, plot("PlotA").getAccumulatedDebtBronze());
            out = run.play("join Bob");
            assertTrue(out.contains("[Bob] [MasuPlots] Paid 10 bronze of overdue upkeep on PlotA."), out);
            assertEquals(0L, plot("PlotA").getAccumulatedDebtBronze());
            // An unknown plot id is refused.
            out = run.play("as Alice", "/plot admin sim upkeep NoSuchPlot");
            assertTrue(out.contains("[Alice] [MasuPlots] Plot not found: NoSuchPlot"), out);
        }
    }
}
