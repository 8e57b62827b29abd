package com.bralevo.masuplots.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;

import host.HostRun;

import io.github.lightman314.lightmanscurrency.LCItems;
import io.github.lightman314.lightmanscurrency.common.capability.WalletCapability;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15-17: the plot wand, the vacation token and the realtor villager, played through the host. */
public class ItemsAndNpcTest {
    @TempDir
    Path tmp;

    /** Lines an op (holding a plot wand in slot 0, in the hub) plays to commit a square plot at x..x+7, z 0..7. */
    public static String[] commitPlot(String name, int x, long price, long upkeep) {
        return new String[] {"use " + x + " 64 0", "use " + (x + 7) + " 64 0", "use " + (x + 7) + " 64 7",
                "use " + x + " 64 7", "/plot admin finalize_piece", "/plot admin commit " + name + " " + price + " " + upkeep};
    }

    /** Alice (op) joins, takes a wand and commits PlotA (price 100, upkeep 10) at x 0 and PlotB (price 50, upkeep 5) at x 20. */
    public static String twoPlots(HostRun run) {
        return run.play("join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0")
                + run.play(commitPlot("PlotA", 0, 100, 10)) + run.play(commitPlot("PlotB", 20, 50, 5));
    }

    /** Equips the online player with a gold wallet holding {@code gold} gold coins (100 bronze each). */
    public static void fund(HostRun run, String name, int gold) {
        ServerPlayer p = player(run, name);
        ItemStack wallet = new ItemStack(LCItems.WALLET_GOLD);
        WalletItem.PickupCoin(wallet, new ItemStack(LCItems.COIN_GOLD, gold));
        WalletCapability.lazyGetWalletHandler(p).setWallet(wallet);
    }

    public static ServerPlayer player(HostRun run, String name) {
        return run.host().server().getPlayers().stream()
                .filter(p -> p.m_36316_().getName().equals(name)).findFirst().orElseThrow();
    }

    /** The saved plot with this display name, read through the mod's saved data. */
    public static Plot plot(String name) {
        return PlotSavedData.get(MasuPlots.getInstance().getHubLevel()).getAllPlots().stream()
                .filter(p -> name.equals(p.getDisplayName())).findFirst().orElseThrow();
    }

    /** Bob joins in the hub, gets {@code gold} gold coins in his wallet and buys the plot through the browser. */
    public static String buy(HostRun run, String who, int gold, String plotName) {
        String out = run.play("join " + who, "as " + who, "tp 40 65 40 masuplots:hub");
        fund(run, who, gold);
        return out + run.play("/masuplots browse " + plotName, "click Buy", "close");
    }

    @Test
    void wandAddsAndRemovesVerticesAndDrawsTheOutline() {
        try (HostRun run = HostRun.start(tmp)) {
            String out = run.play("join Alice op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
                    "use 0 64 0", "use 7 64 0", "place 0 66 5 minecraft:stone", "useitem", "tick 10");
            assertTrue(out.contains("[Alice] [MasuPlots] Vertex #1 added at 0, 0."), out);
            assertTrue(out.contains("[Alice] [MasuPlots] Vertex #3 added at 0, 5."), out);
            // 3 vertices x 3 particle rows, plus edges of 7, ~8.6 and 5 blocks every half block: 9 + 15 + 18 + 11.
            assertTrue(out.contains("[Alice] particles: 53"), out);
            out = run.play("sneak on", "useitem", "use 7 64 0", "useitem", "useitem", "sneak off", "tick 10");
            assertTrue(out.contains("Removed vertex at 0, 5 (2 remaining in current piece)."), out);
            assertTrue(out.contains("Removed vertex at 0, 0 (0 remaining in current piece)."), out);
            assertTrue(out.contains("No vertices to undo in the current piece."), out);
            assertFalse(out.contains("particles:"), out);
            // Looking at nothing: no vertex.
            out = run.play("tp 0 65 0 minecraft:overworld", "useitem");
            assertTrue(out.contains("No surface in range; aim at terrain within 64 blocks."), out);
        }
    }

    @Test
    void vacationTokenOpensTheScreenAndApplyPausesUpkeep() {
        try (HostRun run = HostRun.start(tmp)) {
            twoPlots(run);
            String out = buy(run, "Bob", 5, "PlotA");
            assertTrue(out.contains("[Bob] [MasuPlots] You bought PlotA for 100 bronze."), out);
            long dueBefore = plot("PlotA").toUpkeepLedger().nextUpkeepDueMillis();
            out = run.play("as Alice", "/plot admin grant_token Bob 5", "as Bob", "hold 0", "useitem", "screen");
            assertTrue(out.contains("Granted vacation token (5 days) to Bob"), out);
            assertTrue(out.contains("screen: Vacation Token opened"), out);
            assertTrue(out.contains("\"PlotA\""), out);
            out = run.play("click Use token");
            assertTrue(out.contains("[Bob] [MasuPlots] Vacation applied to PlotA: upkeep paused for 5 more days."), out);
            assertTrue(out.contains("screen closed"), out);
            run.restart();
            UpkeepTimeline.Ledger ledger = plot("PlotA").toUpkeepLedger();
            assertEquals(dueBefore + 5 * UpkeepTimeline.MILLIS_PER_DAY, ledger.nextUpkeepDueMillis());
            assertTrue(ledger.vacationPausedUntilMillis() > System.currentTimeMillis() + 4 * UpkeepTimeline.MILLIS_PER_DAY);
            // The token was used up; Carol owns nothing and is told so.
            out = run.play("join Carol", "tp 3 65 3 masuplots:hub", "give masuplots:vacation_token", "hold 0", "useitem");
            assertTrue(out.contains("[Carol] [MasuPlots] You do not own any plots."), out);
        }
    }

    @Test
    void realtorOpensThePlotBrowser() {
        try (HostRun run = HostRun.start(tmp)) {
            twoPlots(run);
            String out = run.play("tp 10 65 10", "/plot admin spawn_realtor", "join Bob", "tp 11 65 10 masuplots:hub", "entities");
            assertTrue(out.contains("[Alice] [MasuPlots] Realtor spawned."), out);
            String id = out.lines().filter(l -> l.contains("masuplots:realtor")).findFirst().orElseThrow().strip().split(" ")[0];
            out = run.play("interact " + id, "screen");
            assertTrue(out.contains("interact " + id + ": CONSUME"), out);
            assertTrue(out.contains("screen: Plots opened (PlotBrowserScreen)"), out);
            assertTrue(out.contains("\"2 plots\""), out);
        }
    }
}
