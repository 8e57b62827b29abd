package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.CoinTier;
import com.bralevo.masuplots.common.integration.VaultHuntersCompat;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Coin rendering for the kit's rows: group breakdowns and names over the pure
 * {@link CoinGroups} arithmetic.  At most {@link CoinGroups#MAX_ROW_GROUPS} groups a row (the
 * tail folding into "and more"); the full breakdown lives in the detail tooltip.
 *
 * <p>Tier names map Vault Hunters coin item ids to the mod's own translation keys
 * ({@code coin_bronze} ... {@code coin_iridium}); an unknown tier falls back to its bare item
 * id rather than inventing a name.</p>
 */
public final class KitCoins {

    /** VH coin item id -> the mod's own display key. */
    private static final Map<String, String> NAME_KEYS = Map.of(
            "the_vault:vault_bronze", "gui.masuplots.common.coin_bronze",
            "the_vault:vault_silver", "gui.masuplots.common.coin_silver",
            "the_vault:vault_gold", "gui.masuplots.common.coin_gold",
            "the_vault:vault_platinum", "gui.masuplots.common.coin_platinum",
            "the_vault:vault_palladium", "gui.masuplots.common.coin_palladium",
            "the_vault:vault_iridium", "gui.masuplots.common.coin_iridium");

    /** The tier the pile icon shows. */
    private static final CoinTier PILE_TIER = CoinArithmetic.VAULT_HUNTERS_TIERS.get(2);

    private static final int PILE_STACK_SIZE = 16;

    private KitCoins() {}

    /** The registered tier set, or the built-in Vault Hunters tiers when compat found none. */
    public static List<CoinTier> tiers() {
        List<CoinTier> registered = VaultHuntersCompat.registeredCoinTiers();
        // The fallback keeps the list non-empty, as CoinGroups requires, as long as the built-in
        // list is non-empty.
        return registered.isEmpty() ? CoinArithmetic.VAULT_HUNTERS_TIERS : registered;
    }

    /** A row's groups (capped plus the "and more" marker). */
    public static List<CoinGroups.Group> rowGroups(long bronze) {
        return CoinGroups.forRow(bronze, tiers());
    }

    /** Every group - the detail tooltip and the spelled-out text fallback. */
    public static List<CoinGroups.Group> detailGroups(long bronze) {
        return CoinGroups.all(bronze, tiers());
    }

    /** The human name for a tier's item; the whole item id when the tier is unknown. */
    public static String name(CoinTier tier) {
        String key = NAME_KEYS.get(tier.itemId());
        // An unmapped tier shows its raw item id. A mapped key resolves to text at call time, in
        // the current language.
        return key == null ? tier.itemId() : new TranslatableComponent(key).getString();
    }

    /** The text fallback's spelled-out line, groups joined by {@code ", "}. */
    public static String spelled(long bronze) {
        // tiers() is read once per call, so a change in the registered tiers shows on the next
        // call.
        return CoinGroups.spelled(bronze, tiers(), KitCoins::name, ", ");
    }

    /** The coin pile icon: a stack of the pile tier's coin, or a vanilla item when that tier
     *  is not registered. */
    public static ItemStack pileIcon() {
        // Tests the registered tiers only, not tiers(). With the built-in fallback active the
        // vanilla item shows, and coinItem is reached only for a registered tier.
        if (!VaultHuntersCompat.registeredCoinTiers().contains(PILE_TIER)) {
            return new ItemStack(Items.f_42587_);
        }
        // PILE_TIER is index 2 of the built-in list, so that list needs at least three tiers or
        // class initialisation fails.
        return new ItemStack(VaultHuntersCompat.coinItem(PILE_TIER), PILE_STACK_SIZE);
    }

}
