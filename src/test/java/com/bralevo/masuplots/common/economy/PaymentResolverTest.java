/*
 * Drives PaymentResolver and RefundService against a running host with real players. The test
 * funds Bob through host commands for the wallet, coin pouch and loose coins. It then checks
 * totals and results through the Java API and the inventory through printed output. Amounts are in
 * bronze: 6 iron in the wallet is 60, so each iron coin is 10.
 */
package com.bralevo.masuplots.common.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Payments across the configured sources (wallet, coin pouch, loose coins) and refunds, on a running host. */
class PaymentResolverTest {
    @TempDir
    Path tmp;

    @Test
    void drawsSourceBySourceAndAShortfallMovesNothing() {
        try (HostRun run = HostRun.start(tmp)) {
            run.play("join Bob", "wallet coin_iron 6", "pouch 30", "give the_vault:vault_bronze 20");
            ServerPlayer bob = run.host().server().getPlayers().get(0);
            // 60 from the wallet, 30 in the pouch and 20 loose coins make 110.
            assertEquals(110, PaymentResolver.totalAvailable(bob).getBronzeUnits());

            // 111 is one more than Bob holds.
            PaymentResolver.WithdrawResult tooMuch = PaymentResolver.withdraw(bob, MoneyAmount.ofBronze(111));
            assertFalse(tooMuch.isSuccess());
            assertEquals(1, tooMuch.getShortfall().getBronzeUnits());
            // The failed withdrawal left every source as it was.
            assertEquals(110, PaymentResolver.totalAvailable(bob).getBronzeUnits());

            // 100 = the whole wallet (60), the whole pouch (30), then 10 loose coins.
            assertTrue(PaymentResolver.withdraw(bob, MoneyAmount.ofBronze(100)).isSuccess());
            String left = run.play("wallet", "inv");
            assertTrue(left.contains("wallet Bob: empty (0 bronze)"), left);
            assertTrue(left.contains("inv Bob: 0: 1 the_vault:coin_pouch (0 bronze), 1: 10 the_vault:vault_bronze"), left);
            // Withdrawing zero succeeds.
            assertTrue(PaymentResolver.withdraw(bob, MoneyAmount.ZERO).isSuccess());
        }
    }

    @Test
    void refundsGoToTheWalletThenCoinsAndAnOfflineOwnersToTheVault() {
        try (HostRun run = HostRun.start(tmp)) {
            String online = run.play("join Bob", "wallet coin_copper 1");
            ServerPlayer bob = run.host().server().getPlayers().get(0);
            // 120 plus the 1 copper already there gives 121, paid back as 1 gold (100), 2 iron
            // (20) and 1 copper (1).
            assertTrue(RefundService.refund(bob, MoneyAmount.ofBronze(120)));
            online = run.play("wallet");
            assertTrue(online.contains("wallet Bob: 1 lightmanscurrency:coin_copper, 1 lightmanscurrency:coin_gold, "
                    + "2 lightmanscurrency:coin_iron (121 bronze)"), online);

            java.util.UUID carol = java.util.UUID.randomUUID();
            // A null player sends the refund to the owner's vault store: 130 becomes 1 vault gold
            // (81), 5 silver (45) and 4 bronze.
            assertTrue(RefundService.refundOnlineOrToVault(null, carol, MoneyAmount.ofBronze(130)));
            var pile = com.bralevo.masuplots.common.persistence.VaultSavedData
                    .get(com.bralevo.masuplots.MasuPlots.getInstance().getHubLevel()).peekStacks(carol);
            assertEquals("[1 the_vault:vault_gold, 5 the_vault:vault_silver, 4 the_vault:vault_bronze]", pile.stream()
                    .map(s -> s.m_41613_() + " " + s.m_41720_().getRegistryName()).toList().toString());
        }
    }
}
