/*
 * Plays the My Plots screen through HostRun: opening a plot's detail, taking from the personal
 * vault one slot at a time or with Claim all, and declining and then accepting a transfer offer.
 * The PlotBrowserScreenTest helpers make Bob the owner of Market Stall and read players and chat.
 * The last test sends packets straight to the server to cover requests the screen would not make,
 * and checks the chat line each one gets back. Clicks are fixed coordinates for the default window
 * size.
 */
package com.bralevo.masuplots.client.gui;

import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.bobBuysMarketStall;
import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.lastChat;
import static com.bralevo.masuplots.client.gui.PlotBrowserScreenTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.C2SVaultTake;

import host.HostRun;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** My Plots (job 19), played through the host: manage, vault takes and claim all, offers. */
class MyPlotsScreenTest {
    /** The op puts 5 emeralds, then 1 paper, into Bob's vault; Bob opens the Vault tab. */
    private static final String[] VAULT_OF_TWO = {"as Admin", "give minecraft:emerald 5", "hold 1",
            "/plot admin vault give_hand Bob", "give minecraft:paper 1", "hold 1", "/plot admin vault give_hand Bob",
            "as Bob", "/plot", "clickat 310 38"};
    /** Centres of the vault's first and second slots. */
    private static final String SLOT_1 = "clickat 250 60";
    /**
     * SLOT_2 sits 18 pixels to the right of SLOT_1 (268 - 250), one slot along the same row.
     */
    private static final String SLOT_2 = "clickat 268 60";

    @TempDir
    Path tmp;

    /**
     * Adds up the sizes of every stack of the item in the player's inventory list, so stacks split
     * across slots count together.
     */
    private static int count(HostRun run, String name, Item item) {
        return player(run, name).m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void manageOpensTheDetailAndTheVaultGivesHalfAllAndClaimAll() {
        try (HostRun run = HostRun.start(tmp)) {
            bobBuysMarketStall(run);
            String manage = run.play("/plot", "click Manage plot");
            assertTrue(manage.contains("screen: Market Stall opened (PlotDetailScreen)"), manage);

            String half = run.play(VAULT_OF_TWO);
            // The trailing argument 1 takes half of the slot: 3 of the 5 come out and the slot
            // label shows the 2 left behind.
            half += run.play(SLOT_1 + " 1", "screen");
            assertTrue(half.contains("text 254,62 \"2\""), half);
            assertEquals(3, count(run, "Bob", Items.f_42616_));

            // Paper, then the last emeralds: an emptied vault reads empty and Claim all is disabled.
            String emptied = run.play(SLOT_2, SLOT_1, "screen");
            assertTrue(emptied.contains("\"Your vault is empty\""), emptied);
            assertTrue(emptied.contains("VaultButton \"Claim all\" at 237,127 172x18 inactive"), emptied);
            // The 3 taken earlier plus the last 2 make 5.
            assertEquals(5, count(run, "Bob", Items.f_42616_));
            assertEquals(1, count(run, "Bob", Items.f_42614_));

            String claimed = run.play(VAULT_OF_TWO);
            // The op's peek reads the vault on the server side, so the check does not rest on the
            // client screen alone.
            claimed += run.play("click Claim all", "screen", "as Admin", "/plot admin vault peek Bob");
            assertTrue(claimed.contains("[Bob] [MasuPlots] Vault contents transferred to your inventory."), claimed);
            assertTrue(claimed.contains("\"Your vault is empty\""), claimed);
            assertTrue(claimed.contains("[Admin] [MasuPlots] Bob's vault is empty."), claimed);
            // 5 from the first round plus 5 from Claim all make 10.
            assertEquals(10, count(run, "Bob", Items.f_42616_));
        }
    }

    @Test
    void anOfferIsDeclinedThenAccepted() {
        try (HostRun run = HostRun.start(tmp)) {
            bobBuysMarketStall(run);
            // Position of the recipient field on the Transfer sub-screen; both offers use it.
            String offer = "clickat 300 120";
            run.play("join Carol", "tp 40 65 40 masuplots:hub", "as Bob", "/plot", "click Manage plot", "click Transfer",
                    offer, "type Carol", "key ENTER");
            String declined = run.play("as Carol", "/plot", "screen", "click Decline", "screen");
            // Carol's tab title counts the one pending offer before she declines it.
            assertTrue(declined.contains("\"Offers (1)\""), declined);
            assertTrue(declined.contains("\"Market Stall\""), declined);
            assertTrue(declined.contains("\"No transfer offers\""), declined);
            // Declining leaves ownership with Bob, so no You now own message appears.
            assertFalse(declined.contains("You now own"), declined);

            // A second offer is made because the decline removed the first one.
            run.play("as Bob", "/plot", "click Manage plot", "click Transfer", offer, "type Carol", "key ENTER");
            String accepted = run.play("as Carol", "/plot", "click Accept", "clickat 255 38", "screen");
            assertTrue(accepted.contains("[Carol] [MasuPlots] You now own Market Stall."), accepted);
            assertTrue(accepted.contains("[Bob] [MasuPlots] Carol accepted Market Stall."), accepted);
            // After the tab click, Market Stall appears at the row position used for an owned
            // plot.
            assertTrue(accepted.contains("text 251,55 \"Market Stall\""), accepted);
        }
    }

    @Test
    void vaultRequestsThatDoNotFitAreRefused() {
        try (HostRun run = HostRun.start(tmp)) {
            bobBuysMarketStall(run);
            run.play(VAULT_OF_TWO);
            // A take naming another item than the slot holds (a stale view) takes nothing.
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SVaultTake(0, C2SVaultTake.Mode.ALL, new ResourceLocation("minecraft", "paper")));
            assertEquals(0, count(run, "Bob", Items.f_42616_));
            // Away from the hub the vault stays shut.
            run.play("tp 0 65 0 minecraft:overworld");
            // A vault claim from outside the hub is refused with the chat line checked below.
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(C2SPlotAction.Action.CLAIM_VAULT, new java.util.UUID(0L, 0L), 0L));
            assertEquals("[MasuPlots] Return to the hub to claim your vault.", lastChat(run, "Bob"));
            // Back in the hub, Claim all empties the vault so the next packet meets an empty
            // vault.
            run.play("tp 4 65 -5 masuplots:hub", "/plot", "clickat 310 38", "click Claim all");
            // Claim all on an emptied vault (the button is disabled by then; the packet is sent anyway).
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(C2SPlotAction.Action.CLAIM_VAULT, new java.util.UUID(0L, 0L), 0L));
            // A repeated claim is answered with the empty-vault message and moves nothing.
            assertEquals("[MasuPlots] Your vault is empty.", lastChat(run, "Bob"));
        }
    }
}
