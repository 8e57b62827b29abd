package com.bralevo.masuplots.common.economy;

import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.integration.VaultHuntersCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Orchestrates the withdrawal/deposit dance for a payment across the
 * configured payment sources.
 *
 * <p>This class is thin glue over {@link LightmansCompat} and
 * {@link VaultHuntersCompat}: read balances per source, then walk
 * {@link MasuPlotsConfig#getResolvedPaymentOrder the configured source order}
 * and pull from each source in turn until the payment is covered.
 */
public final class PaymentResolver {

    private PaymentResolver() {}

    /**
     * Result of a withdrawal attempt. {@code success=false} means the player
     * couldn't cover the price across all configured sources.
     */
    public static final class WithdrawResult {
        private final boolean success;
        private final MoneyAmount shortfall;

        public WithdrawResult(boolean success, MoneyAmount shortfall) {
            this.success = success;
            this.shortfall = shortfall;
        }

        public boolean isSuccess() { return success; }
        public MoneyAmount getShortfall() { return shortfall; }
    }

    /**
     * Read-only balance for one source. Just a thin wrapper that delegates to
     * the source-specific compat read.
     */
    public static MoneyAmount readBalance(ServerPlayer player, PaymentSource source) {
        return switch (source) {
            case LIGHTMANS_WALLET -> LightmansCompat.readWalletBalance(player);
            case VH_COIN_POUCH -> VaultHuntersCompat.readCoinPouchBalance(player);
            case INVENTORY_COINS -> VaultHuntersCompat.readInventoryCoinBalance(player);
            // Any source not listed above reads as zero.
            default -> MoneyAmount.ZERO;
        };
    }

    /**
     * Total balance across all configured sources, saturating on overflow.
     */
    public static MoneyAmount totalAvailable(ServerPlayer player) {
        long total = 0L;
        // Only sources in the resolved order count here. A source left out of the config is
        // neither read nor drawn from.
        for (PaymentSource source : MasuPlotsConfig.getResolvedPaymentOrder()) {
            total = CoinArithmetic.saturatingAdd(total, readBalance(player, source).getBronzeUnits());
        }
        return MoneyAmount.ofBronze(total);
    }

    /**
     * Withdraw {@code required} bronze from the player's configured source(s).
     * Walks the resolved source order; for each source, drains as much as
     * needed (partial drains included). If the price isn't covered in the end,
     * everything taken is deposited back and success=false is returned with
     * the shortfall -- success takes the whole amount, failure moves nothing.
     *
     * @param player the paying player
     * @param required the amount to withdraw; zero is a no-op success
     * @return success + (on failure) the shortfall
     */
    public static WithdrawResult withdraw(ServerPlayer player, MoneyAmount required) {
        if (required.isZero()) {
            return new WithdrawResult(true, MoneyAmount.ZERO);
        }
        long remaining = required.getBronzeUnits();
        // Pre-flight: if the total isn't covered, fail without taking anything.
        long totalAvailable = totalAvailable(player).getBronzeUnits();
        // Uses the saturated total. Example: required 100, total 70 returns shortfall 30 and
        // drains nothing.
        if (totalAvailable < remaining) {
            return new WithdrawResult(false, MoneyAmount.ofBronze(remaining - totalAvailable));
        }
        // Pull source by source, remembering each successful draw so it can be
        // re-deposited if the total still falls short.
        long taken = 0L;
        java.util.List<PaymentSource> tookFromSources = new java.util.ArrayList<>();
        java.util.List<MoneyAmount> tookAmounts = new java.util.ArrayList<>();
        for (PaymentSource source : MasuPlotsConfig.getResolvedPaymentOrder()) {
            if (remaining <= 0L) break;
            // Balances are read again right before each draw, so toTake follows current holdings
            // rather than the pre-flight figures.
            MoneyAmount balance = readBalance(player, source);
            // Example: 100 due, wallet holds 60. Take 60, then look for the remaining 40 in the
            // next source.
            long toTake = Math.min(balance.getBronzeUnits(), remaining);
            if (toTake <= 0L) continue;
            MoneyAmount drained = takeFromSource(player, source, MoneyAmount.ofBronze(toTake));
            long got = drained.getBronzeUnits();
            // Sources that yield nothing are not recorded, so the rollback skips them.
            if (got > 0L) {
                tookFromSources.add(source);
                tookAmounts.add(drained);
                taken += got;
                remaining -= got;
            }
        }
        // Success requires the draws to add up to exactly the required amount.
        if (remaining == 0L) {
            return new WithdrawResult(true, MoneyAmount.ZERO);
        }
        // Shortfall -- re-deposit everything we took so the player is whole.
        for (int i = 0; i < tookFromSources.size(); i++) {
            depositToSource(player, tookFromSources.get(i), tookAmounts.get(i));
        }
        long shortfall = remaining > 0L ? remaining : required.getBronzeUnits() - taken;
        return new WithdrawResult(false, MoneyAmount.ofBronze(Math.max(0L, shortfall)));
    }

    /**
     * Return previously-withdrawn bronze to its source. Whatever the source
     * doesn't accept goes through {@link RefundService#refund}.
     */
    private static void depositToSource(ServerPlayer player, PaymentSource source, MoneyAmount amount) {
        if (amount == null || amount.isZero()) {
            return;
        }
        // Statement switch with no default, so an unlisted source receives nothing.
        switch (source) {
            case LIGHTMANS_WALLET -> {
                MoneyAmount credited = LightmansCompat.tryDepositIntoWallet(player, amount);
                // Any part not credited is routed through RefundService, so the player is not left
                // short.
                long uncredited = amount.getBronzeUnits() - credited.getBronzeUnits();
                if (uncredited > 0L) {
                    RefundService.refund(player, MoneyAmount.ofBronze(uncredited));
                }
            }
            // Both Vault Hunters sources are returned as coins into the inventory, never into the
            // pouch.
            case VH_COIN_POUCH, INVENTORY_COINS -> {
                MoneyAmount credited = VaultHuntersCompat.depositCoinsIntoInventory(player, amount);
                long uncredited = amount.getBronzeUnits() - credited.getBronzeUnits();
                if (uncredited > 0L) {
                    RefundService.refund(player, MoneyAmount.ofBronze(uncredited));
                }
            }
        }
    }

    /**
     * Drain a single source up to {@code toTake}.
     *
     * @return the amount actually removed
     */
    private static MoneyAmount takeFromSource(ServerPlayer player, PaymentSource source, MoneyAmount toTake) {
        // Can return less than toTake. withdraw counts only what actually came out.
        return switch (source) {
            case LIGHTMANS_WALLET -> LightmansCompat.tryWithdrawFromWallet(player, toTake);
            case VH_COIN_POUCH -> VaultHuntersCompat.tryWithdrawFromCoinPouch(player, toTake);
            case INVENTORY_COINS -> VaultHuntersCompat.tryWithdrawFromInventoryCoins(player, toTake);
            default -> MoneyAmount.ZERO;
        };
    }
}
