package com.bralevo.masuplots.common.economy;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.integration.VaultHuntersCompat;
import com.bralevo.masuplots.common.persistence.VaultSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Returns bronze to a player.
 *
 * <p><b>Destination order:</b> Lightman's wallet (if equipped), then Vault
 * Hunters coins into the inventory, then -- if anything is left -- an IOU
 * stashed in the player's {@link VaultSavedData} pile, built as coin stacks
 * split at the item's max stack size.
 *
 * <p>Chat lines are {@code [MasuPlots]}-prefixed literal {@link TextComponent}s.
 */
public final class RefundService {

    private RefundService() {}

    /**
     * Deliver {@code amount} via the live player's wallet/inventory when
     * they're online, else straight to their vault as an IOU.
     *
     * @return true when the bronze is delivered or safely stashed; false only
     *         on a logged failure
     */
    public static boolean refundOnlineOrToVault(ServerPlayer ownerPlayer, UUID ownerId, MoneyAmount amount) {
        // A zero amount or a missing owner id counts as done, with nothing delivered.
        if (amount.isZero() || ownerId == null) {
            return true;
        }
        if (ownerPlayer != null) {
            return refund(ownerPlayer, amount);
        }
        return refundToOfflineVault(ownerId, amount);
    }

    /**
     * Stash an offline player's refund as an IOU in their vault pile.
     *
     * @return true when stashed; false when the hub level is unloaded
     */
    public static boolean refundToOfflineVault(UUID ownerId, MoneyAmount amount) {
        if (amount.isZero() || ownerId == null) {
            return true;
        }
        // The stash fails only when there is no hub level.
        if (stashInVault(ownerId, amount)) {
            MasuPlots.LOGGER.info("RefundService: stashed {} bronze IOU for offline {} into VaultSavedData.",
                    amount.getBronzeUnits(), ownerId);
            return true;
        }
        MasuPlots.LOGGER.error("RefundService: cannot deliver offline refund of {} bronze to {} --"
                + " hub level not loaded.", amount.getBronzeUnits(), ownerId);
        return false;
    }

    /**
     * Deliver {@code amount} to {@code player} and tell them in chat where it
     * went.
     *
     * @return true when the bronze is delivered or safely stashed; false only
     *         on a logged failure (no hub level for the vault)
     */
    public static boolean refund(ServerPlayer player, MoneyAmount amount) {
        // Zero or a null player returns true without delivering anything.
        if (amount.isZero() || player == null) {
            return true;
        }
        long remaining = amount.getBronzeUnits();

        // 1) Lightman's wallet.
        if (LightmansCompat.playerHasWalletEquipped(player)) {
            MoneyAmount deposited = LightmansCompat.tryDepositIntoWallet(player, MoneyAmount.ofBronze(remaining));
            remaining = remaining - deposited.getBronzeUnits();
        }

        // 2) Vault Hunters coins into the inventory.
        if (remaining > 0 && VaultHuntersCompat.isLoaded()) {
            MoneyAmount deposited = VaultHuntersCompat.depositCoinsIntoInventory(player, MoneyAmount.ofBronze(remaining));
            remaining = remaining - deposited.getBronzeUnits();
        }

        if (remaining == 0) {
            // The message reports the full requested amount, not just one destination's share.
            notify(player, "Refunded " + amount.getBronzeUnits() + " bronze.", ChatFormatting.GREEN);
            return true;
        }

        // 3) Inventory full (or no coin source): stash the remainder as a
        //    plot-vault IOU.
        MoneyAmount stash = MoneyAmount.ofBronze(remaining);
        // Only the undelivered remainder goes to the vault, and the chat line names just that
        // part.
        if (stashInVault(player.m_142081_(), stash)) {
            notify(player, "Refund of " + remaining + " bronze stored in your plot vault"
                    + " (press J to claim).", ChatFormatting.YELLOW);
            MasuPlots.LOGGER.info("RefundService: stashed {} bronze IOU for {} into VaultSavedData"
                    + " (inventory full or no coin source).", remaining, player.m_36316_().getName());
            return true;
        }

        // No hub level to persist into and nothing accepted the bronze.
        notify(player, "Could not deliver " + remaining + " bronze refund. Contact an admin.",
                ChatFormatting.RED);
        MasuPlots.LOGGER.error("RefundService: could not deliver {} bronze to {}"
                + " -- no coin source accepted and no hub level for the vault.",
                remaining, player.m_36316_().getName());
        // The remainder stays undelivered, and only this log and chat line record it.
        return false;
    }

    /** Saves an IOU pile into the player's vault; false when the hub level isn't up. */
    private static boolean stashInVault(UUID ownerId, MoneyAmount amount) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // Without a hub level there is nowhere to persist the pile, so the caller gets false.
        if (hubLevel == null) {
            return false;
        }
        VaultSavedData vaultData = VaultSavedData.get(hubLevel);
        vaultData.appendStacks(ownerId, buildIouStacks(amount));
        vaultData.m_77762_();
        return true;
    }

    /**
     * Build vault-storable stacks worth {@code amount} bronze, split at the
     * item's max stack size. Vault Hunters coins are split exactly via
     * {@link CoinArithmetic}; otherwise Lightman's coins of that value are used
     * when available; any remainder becomes a vanilla fallback item, one per
     * bronze.
     */
    static List<ItemStack> buildIouStacks(MoneyAmount amount) {
        List<ItemStack> out = new ArrayList<>();
        long remaining = amount.getBronzeUnits();
        // Vault Hunters coins win over Lightman's when both mods are loaded.
        if (VaultHuntersCompat.isLoaded()) {
            CoinArithmetic.Split split = CoinArithmetic.splitIntoCoins(
                    remaining, VaultHuntersCompat.registeredCoinTiers());
            for (CoinArithmetic.CoinCount coin : split.counts()) {
                appendStackChunks(out, VaultHuntersCompat.coinItem(coin.tier()), coin.count());
            }
            remaining = split.unexpressedRemainder();
        } else if (LightmansCompat.isLoaded()) {
            List<ItemStack> coins = LightmansCompat.coinsOfValue(remaining);
            // An empty list leaves the whole amount for the fallback item below.
            if (!coins.isEmpty()) {
                out.addAll(coins);
                remaining = 0;
            }
        }
        if (remaining > 0) {
            // One fallback item per bronze that no coin could express.
            appendStackChunks(out, Items.f_42616_, remaining);
        }
        return out;
    }

    private static void appendStackChunks(List<ItemStack> out, Item item, long total) {
        // Clamping to at least 1 guarantees the loop makes progress. Example: 150 with a max of 64
        // gives 64, 64, 22.
        int maxStack = Math.max(1, new ItemStack(item).m_41741_());
        long remaining = total;
        while (remaining > 0) {
            // The chunk is at most maxStack, an int, so the cast is lossless.
            int chunk = (int) Math.min(remaining, maxStack);
            out.add(new ItemStack(item, chunk));
            remaining -= chunk;
        }
    }

    private static void notify(ServerPlayer player, String message, ChatFormatting tone) {
        player.m_6352_(new TextComponent("[MasuPlots] " + message).m_130940_(tone), player.m_142081_());
    }
}
