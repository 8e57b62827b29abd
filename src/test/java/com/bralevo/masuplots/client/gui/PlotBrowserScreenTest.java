package com.bralevo.masuplots.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SBuyPlot;

import host.HostRun;
import io.github.lightman314.lightmanscurrency.LCItems;
import io.github.lightman314.lightmanscurrency.common.capability.WalletCapability;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plot browser (job 18), played through the host: select a row, Buy. */
class PlotBrowserScreenTest {
    /** An op makes Market Stall (price 100, upkeep 10) and Corner Shop (200, 20), then Bob joins in the hub. */
    static final String[] TWO_PLOTS = {"join Admin op", "tp 0 65 0 masuplots:hub", "give masuplots:plot_wand", "hold 0",
            "use 0 64 0", "use 9 64 0", "use 9 64 9", "use 0 64 9", "/plot admin finalize_piece",
            "/plot admin commit \"Market Stall\" 100 10",
            "use 20 64 0", "use 29 64 0", "use 29 64 9", "use 20 64 9", "/plot admin finalize_piece",
            "/plot admin commit \"Corner Shop\" 200 20", "tp 50 65 50", "join Bob", "tp 4 65 -5 masuplots:hub"};
    /** The first row of the browser (the cheapest plot) at the default window size. */
    static final String FIRST_ROW = "clickat 300 56";

    @TempDir
    Path tmp;

    static ServerPlayer player(HostRun run, String name) {
        return run.host().server().getPlayers().stream().filter(p -> p.m_36316_().getName().equals(name)).findFirst().orElseThrow();
    }

    /** The last chat line the player received (for packets a test sends itself, outside play). */
    static String lastChat(HostRun run, String name) {
        var messages = player(run, name).getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** Equips the player with a Lightman's wallet holding this many gold coins (100 bronze each). */
    static void wallet(HostRun run, String name, int goldCoins) {
        ItemStack wallet = new ItemStack(LCItems.WALLET_GOLD);
        WalletItem.PickupCoin(wallet, new ItemStack(LCItems.COIN_GOLD, goldCoins));
        WalletCapability.lazyGetWalletHandler(player(run, name)).setWallet(wallet);
    }

    /** Two plots, Bob with 2 gold buys Market Stall through the browser. */
    static String bobBuysMarketStall(HostRun run) {
        run.play(TWO_PLOTS);
        wallet(run, "Bob", 2);
        return run.play("/masuplots browse", FIRST_ROW, "click Buy", "tick 1", "close");
    }

    @Test
    void selectingARowMovesThePreviewCameraAndBuyMakesBobTheOwner() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play(TWO_PLOTS);
            wallet(run, "Bob", 2);
            String selected = run.play("/masuplots browse", FIRST_ROW, "render", "screen");
            assertTrue(selected.contains("screen: Plots opened (PlotBrowserScreen)"), selected);
            assertTrue(selected.contains("render: camera entity"), selected);
            assertTrue(selected.contains("at 5.5 125.0 5.5"), selected);
            assertTrue(selected.contains("text 237,107 \"Market Stall\""), selected);
            assertTrue(selected.contains("\"Available\""), selected);
            assertTrue(selected.contains("VaultButton \"Buy\" at 237,177 172x18\n"), selected);

            String bought = run.play("click Buy", "tick 1", "screen", "key ESCAPE", "render");
            assertTrue(bought.contains("[Bob] [MasuPlots] You bought Market Stall for 100 bronze."), bought);
            assertTrue(bought.contains("\"Owned\""), bought);
            assertTrue(bought.contains("VaultButton \"Buy\" at 237,177 172x18 inactive"), bought);
            assertTrue(bought.contains("render: camera player"), bought);
            assertEquals(100L, LightmansCompat.readWalletBalance(player(run, "Bob")).getBronzeUnits());

            run.restart();
            String mine = run.play("join Bob", "/plot", "screen");
            assertTrue(mine.contains("text 251,55 \"Market Stall\""), mine);
        }
    }

    @Test
    void buyIsRefusedWithoutMoneyOrForASoldPlotAndTheSortChipFlipsTheOrder() {
        try (HostRun run = HostRun.start(tmp)) {
            bobBuysMarketStall(run);
            String sorted = run.play("join Carol", "tp 40 65 40 masuplots:hub", "/masuplots browse", "click Price", "screen");
            assertTrue(sorted.contains("\"Price: high to low\""), sorted);
            assertTrue(sorted.contains("text 251,55 \"Corner Shop\""), sorted);
            assertTrue(sorted.contains("text 251,70 \"Market Stall\""), sorted);

            // Corner Shop (200 bronze) is now the first row; Carol has no coins.
            String poor = run.play(FIRST_ROW, "click Buy", "tick 1", "screen");
            assertTrue(poor.contains("[Carol] [MasuPlots] Insufficient funds. Short by 200 bronze."), poor);
            assertTrue(poor.contains("\"Available\""), poor);

            // Market Stall is Bob's: its Buy is disabled, and a Buy packet sent anyway is refused.
            String sold = run.play("clickat 300 71", "screen");
            assertTrue(sold.contains("VaultButton \"Buy\" at 237,177 172x18 inactive"), sold);
            UUID stall = com.bralevo.masuplots.client.ClientPlotCache.snapshot().stream()
                    .filter(p -> p.displayName.equals("Market Stall")).findFirst().orElseThrow().plotId;
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SBuyPlot(stall));
            assertEquals("[MasuPlots] That plot is not available for purchase.", lastChat(run, "Carol"));
        }
    }
}
