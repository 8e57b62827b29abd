package com.bralevo.masuplots.common.integration;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.CoinTier;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.RefundService;
import com.bralevo.masuplots.common.inventory.PlayerInventoryInsertion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Vault Hunters coin integration, active only when "the_vault" is loaded.
 *
 * Two coin sources are supported:
 *
 *   1. Coin pouches ({@code the_vault:coin_pouch}) in the player's inventory,
 *      whose bronze count lives in the stack's {@code "Inventory"} NBT compound
 *      under {@code BronzeStackSize}.
 *
 *   2. Bare coins in the player's inventory, withdrawn by breaking higher tiers
 *      down as needed and returning change, and deposited back as coin stacks.
 */
public final class VaultHuntersCompat {

    /**
     * The pouch is matched by registry key and the menu by class name, so no the_vault class is
     * referenced at compile time.
     */
    private static final ResourceLocation COIN_POUCH_ID =
            new ResourceLocation("the_vault", "coin_pouch");

    // The pouch menu class; closeCoinPouchScreen matches it by name.
    private static final String COIN_POUCH_MENU_CLASS =
            "iskallia.vault.container.inventory.CoinPouchContainer";

    // NBT compound on the pouch stack holding the stack-size fields.
    private static final String POUCH_INVENTORY_TAG = "Inventory";

    // Per-coin-type stack-size keys inside the pouch's NBT compound.
    private static final String POUCH_BRONZE_KEY = "BronzeStackSize";
    private static final String POUCH_SILVER_KEY = "SilverStackSize";
    private static final String POUCH_GOLD_KEY = "GoldStackSize";
    private static final String POUCH_PLATINUM_KEY = "PlatinumStackSize";

    // Value (in bronze units) of each higher coin relative to bronze.
    private static final long POUCH_SILVER_VALUE = 9L;
    private static final long POUCH_GOLD_VALUE = 81L;
    private static final long POUCH_PLATINUM_VALUE = 729L;

    private static boolean detectedLoaded = false;

    private VaultHuntersCompat() {}

    public static void initialize() {
        detectedLoaded = ModList.get().isLoaded("the_vault");
        if (!detectedLoaded) {
            MasuPlots.LOGGER.info("VaultHuntersCompat: the_vault not detected; "
                    + "VH coin sources disabled.");
        } else {
            MasuPlots.LOGGER.info("VaultHuntersCompat: the_vault detected; "
                    + "coin pouch + inventory coin paths enabled.");
        }
    }

    /** True iff "the_vault" is present on the current modset. */
    public static boolean isLoaded() {
        return detectedLoaded;
    }

    // ------------------------------------------------------------------
    // Bare-inventory coins
    // ------------------------------------------------------------------

    /**
     * The coin tiers usable on THIS server: the subset of
     * {@code CoinArithmetic.VAULT_HUNTERS_TIERS} whose item ids resolve in the
     * Forge registry. Empty when the_vault is absent. Recomputed on every call.
     */
    public static java.util.List<CoinTier> registeredCoinTiers() {
        // Returns an immutable empty list here. The list built below is recomputed on every call.
        if (!detectedLoaded) {
            return java.util.List.of();
        }
        java.util.List<CoinTier> registered = new java.util.ArrayList<>();
        for (CoinTier tier : CoinArithmetic.VAULT_HUNTERS_TIERS) {
            if (ForgeRegistries.ITEMS.containsKey(new ResourceLocation(tier.itemId()))) {
                registered.add(tier);
            }
        }
        return registered;
    }

    /**
     * The {@link Item} this server's registry holds under a tier's id.
     *
     * @throws IllegalStateException if the id is not registered
     */
    public static Item coinItem(CoinTier tier) {
        // Callers pass tiers from registeredCoinTiers, which already passed this registry check.
        ResourceLocation id = new ResourceLocation(tier.itemId());
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            throw new IllegalStateException("Coin tier " + tier.itemId()
                    + " is not registered");
        }
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /**
     * Reads the equivalent bronze value of every coin held in the player's
     * inventory (all registered tiers, summed). Does NOT mutate anything.
     */
    public static MoneyAmount readInventoryCoinBalance(ServerPlayer player) {
        if (!detectedLoaded || player == null) {
            return MoneyAmount.ZERO;
        }
        return MoneyAmount.ofBronze(CoinArithmetic.totalValue(
                collectInventoryHoldings(player.m_150109_(), registeredCoinTiers())));
    }

    /**
     * Takes {@code requested} bronze-equivalent coins from the player's
     * inventory, breaking higher tiers down as needed; change is returned via
     * {@link #depositCoinsIntoInventory}, and whatever does not fit goes to
     * {@link RefundService}. If the inventory cannot cover {@code requested},
     * nothing is touched and {@link MoneyAmount#ZERO} is returned.
     *
     * @return the requested amount on success, or
     *         {@link MoneyAmount#ZERO} on insufficient funds.
     */
    public static MoneyAmount tryWithdrawFromInventoryCoins(ServerPlayer player,
                                                            MoneyAmount requested) {
        // A zero request also returns ZERO, the same value an uncovered request returns.
        if (!detectedLoaded || player == null || requested.isZero()) {
            return MoneyAmount.ZERO;
        }
        Inventory inventory = player.m_150109_();
        List<CoinTier> tiers = registeredCoinTiers();
        List<CoinArithmetic.CoinHolding> holdings =
                collectInventoryHoldings(inventory, tiers);
        CoinArithmetic.WithdrawalPlan plan =
                CoinArithmetic.planWithdrawal(
                        holdings, requested.getBronzeUnits());
        // The plan is checked before any slot changes, so an uncovered request leaves the
        // inventory exactly as it was.
        if (!plan.isCovered()) {
            // Not enough coins: nothing is taken.
            return MoneyAmount.ZERO;
        }
        // coinsTaken is indexed in the same order as holdings, which follows the order of tiers.
        for (int i = 0; i < holdings.size(); i++) {
            long take = plan.coinsTaken().get(i);
            if (take > 0L) {
                removeCoins(inventory, coinItem(holdings.get(i).tier()), take);
            }
        }
        inventory.m_6596_();
        // If covering 50 takes coins worth 81, changeDue is 31. It is returned as coins first, and
        // anything that does not fit is refunded.
        if (plan.changeDue() > 0L) {
            // Return change as coins; any part that does not fit is refunded.
            long deposited = depositCoinsIntoInventory(
                    player, MoneyAmount.ofBronze(plan.changeDue())).getBronzeUnits();
            // For example, with 27 of 31 deposited, 4 goes to RefundService.
            if (deposited < plan.changeDue()) {
                RefundService.refund(player,
                        MoneyAmount.ofBronze(plan.changeDue() - deposited));
            }
        }
        // A success always reports the full request, even when part of the change went to
        // RefundService.
        return requested;
    }

    /**
     * Deposits {@code amount} worth of coins into the player's inventory,
     * split into the registered tiers. Best-effort on a full inventory: the
     * return value is how much actually landed.
     *
     * @return the equivalent bronze actually placed in the inventory
     */
    public static MoneyAmount depositCoinsIntoInventory(ServerPlayer player, MoneyAmount amount) {
        if (!detectedLoaded || player == null || amount.isZero()) {
            return MoneyAmount.ZERO;
        }
        long deposited = 0L;
        for (CoinArithmetic.CoinCount coin :
                CoinArithmetic.splitIntoCoins(amount.getBronzeUnits(), registeredCoinTiers()).counts()) {
            long remaining = coin.count();
            Item item = coinItem(coin.tier());
            // Clamped to at least 1, so take is never 0 and the loop below always makes progress.
            int maxStack = Math.max(1, new ItemStack(item).m_41741_());
            while (remaining > 0L) {
                int take = (int) Math.min(remaining, maxStack);
                ItemStack toInsert = new ItemStack(item, take);
                ItemStack remainder = PlayerInventoryInsertion.insertReturningRemainder(player, toInsert);
                int placed = take - remainder.m_41613_();
                // Only coins that actually landed are counted. For example, 3 gold at 81 each adds
                // 243.
                deposited += placed * coin.tier().bronzeValue();
                // A partial insert ends this tier, but the remaining tiers are still tried.
                if (placed < take) {
                    // Inventory is full for this coin; stop with this tier.
                    break;
                }
                remaining -= take;
            }
        }
        return MoneyAmount.ofBronze(deposited);
    }

    /**
     * Walks the player's inventory once per tier, summing the stack
     * counts of every coin item that matches that tier's item.
     */
    private static List<CoinArithmetic.CoinHolding> collectInventoryHoldings(
            Inventory inventory, List<CoinTier> tiers) {
        List<CoinArithmetic.CoinHolding> held = new ArrayList<>(tiers.size());
        for (CoinTier tier : tiers) {
            Item item = coinItem(tier);
            long count = 0L;
            // Every slot is scanned once per tier, so the cost is tiers times slots.
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (!stack.m_41619_() && stack.m_150930_(item)) {
                    count += stack.m_41613_();
                }
            }
            held.add(new CoinArithmetic.CoinHolding(tier, count));
        }
        return held;
    }

    /**
     * Removes exactly {@code coinsToTake} items of {@code item} from the
     * inventory, walking slot-by-slot. Running out mid-walk throws.
     */
    private static void removeCoins(Inventory inventory, Item item, long coinsToTake) {
        long remaining = coinsToTake;
        // Slots are drained in index order, and the walk stops as soon as remaining reaches 0.
        for (int slot = 0; slot < inventory.m_6643_() && remaining > 0L; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                // The cast fits in an int because take is never more than this stack's count.
                int take = (int) Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
            }
        }
        if (remaining > 0L) {
            // The withdrawal plan and the physical inventory disagree.
            throw new IllegalStateException("Planned " + coinsToTake + " "
                    + item.getRegistryName() + " but the inventory held "
                    + (coinsToTake - remaining));
        }
    }

    // ------------------------------------------------------------------
    // Coin-pouch paths
    // ------------------------------------------------------------------

    /**
     * Closes the player's open menu if it is, or extends, the coin pouch
     * container. A no-op when no pouch container is open.
     */
    private static void closeCoinPouchScreen(ServerPlayer player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == player.f_36095_) {
            return;
        }
        // The superclass chain is walked, so menus that extend the pouch container are closed too.
        Class<?> menuClass = menu.getClass();
        while (menuClass != null) {
            if (COIN_POUCH_MENU_CLASS.equals(menuClass.getName())) {
                player.m_6915_();
                return;
            }
            menuClass = menuClass.getSuperclass();
        }
    }

    /** True iff {@code stack} is a {@code the_vault:coin_pouch}. */
    private static boolean isCoinPouchStack(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return COIN_POUCH_ID.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /**
     * Reads the bronze count of a single pouch stack. Returns 0 when the
     * NBT has no bronze field.
     */
    private static long readPouchBronze(ItemStack pouchStack) {
        CompoundTag nbt = pouchStack.m_41698_(POUCH_INVENTORY_TAG);
        // A negative stored count is clamped to 0.
        return nbt.m_128441_(POUCH_BRONZE_KEY) ? Math.max(0, nbt.m_128451_(POUCH_BRONZE_KEY)) : 0L;
    }

    /**
     * Sum the bronze held in every coin pouch in the player's inventory.
     */
    public static MoneyAmount readCoinPouchBalance(ServerPlayer player) {
        if (!detectedLoaded || player == null) {
            return MoneyAmount.ZERO;
        }
        Inventory inventory = player.m_150109_();
        long total = 0L;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!isCoinPouchStack(stack)) {
                continue;
            }
            long bronze = readPouchBronze(stack);
            if (bronze > 0L) {
                total = CoinArithmetic.saturatingAdd(total, bronze);
            }
        }
        return MoneyAmount.ofBronze(total);
    }

    /**
     * Withdraws up to {@code requested}'s bronze units from coin pouches held in
     * the player's inventory.
     */
    public static MoneyAmount tryWithdrawFromCoinPouch(ServerPlayer player, MoneyAmount requested) {
        if (!detectedLoaded || player == null || requested.isZero()) {
            return MoneyAmount.ZERO;
        }

        // Close any open pouch GUI before mutating NBT.
        closeCoinPouchScreen(player);

        long remainingBronze = requested.getBronzeUnits();
        long withdrawnBronze = 0L;

        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_() && remainingBronze > 0L; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!isCoinPouchStack(stack)) {
                continue;
            }
            // A single pouch never gives more than remainingBronze, so remainingBronze never goes
            // below 0 and pouches drain in slot order.
            long pouchBronze = withdrawFromSinglePouch(stack, remainingBronze);
            withdrawnBronze += pouchBronze;
            remainingBronze -= pouchBronze;
        }

        // The inventory is only marked changed when some bronze was actually taken.
        if (withdrawnBronze > 0L) {
            inventory.m_6596_();
        }
        return MoneyAmount.ofBronze(withdrawnBronze);
    }

    /**
     * Mutates a single pouch stack's {@code Inventory} NBT to reflect a
     * withdrawal up to {@code bronzeRequested} bronze units.
     *
     * @return how much bronze was actually withdrawn from this single pouch.
     */
    private static long withdrawFromSinglePouch(ItemStack pouchStack, long bronzeRequested) {
        long currentBronze = readPouchBronze(pouchStack);
        long takenBronze = Math.min(currentBronze, bronzeRequested);
        if (takenBronze <= 0L) {
            return 0L;
        }

        long newBronze = currentBronze - takenBronze;

        CompoundTag nbt = pouchStack.m_41698_(POUCH_INVENTORY_TAG);
        // The cast fits because newBronze is never more than currentBronze, which was read from an
        // int field.
        nbt.m_128405_(POUCH_BRONZE_KEY, (int) newBronze);
        // Each field holds the whole remaining balance in that coin, rounded down. For example,
        // 100 bronze gives silver 11, gold 1 and platinum 0.
        nbt.m_128405_(POUCH_SILVER_KEY, (int) (newBronze / POUCH_SILVER_VALUE));
        nbt.m_128405_(POUCH_GOLD_KEY, (int) (newBronze / POUCH_GOLD_VALUE));
        nbt.m_128405_(POUCH_PLATINUM_KEY, (int) (newBronze / POUCH_PLATINUM_VALUE));

        return takenBronze;
    }

}
