/*
 * Bridges this mod to the Lightman's Currency mod, letting the rest of the code read and move
 * coins in a player's equipped wallet, empty a trader block's stored items, money and upgrades
 * into a list, and read a trader's item trades into plain snapshots. initialize must run first:
 * until it records that the mod is loaded, every public method returns a neutral value (false,
 * zero, empty list, null or nothing) without touching the mod. Each public method checks that flag
 * and its null arguments, then forwards to the nested Impl class. Only Impl refers to the currency
 * mod's types, and the JVM resolves a nested class only on first use, so those types are never
 * loaded when the mod is absent.
 */
package com.bralevo.masuplots.common.integration;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.economy.RefundService;

import io.github.lightman314.lightmanscurrency.common.blockentity.TraderBlockEntity;
import io.github.lightman314.lightmanscurrency.common.blocks.traderblocks.interfaces.ITraderBlock;
import io.github.lightman314.lightmanscurrency.common.capability.IWalletHandler;
import io.github.lightman314.lightmanscurrency.common.capability.WalletCapability;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import io.github.lightman314.lightmanscurrency.common.menus.wallet.WalletMenuBase;
import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.money.MoneyUtil;
import io.github.lightman314.lightmanscurrency.common.ownership.OwnerData;
import io.github.lightman314.lightmanscurrency.common.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.common.traders.TraderData;
import io.github.lightman314.lightmanscurrency.common.traders.item.ItemTraderData;
import io.github.lightman314.lightmanscurrency.common.traders.item.TraderItemStorage;
import io.github.lightman314.lightmanscurrency.common.traders.item.tradedata.ItemTradeData;
import io.github.lightman314.lightmanscurrency.common.traders.slot_machine.SlotMachineTraderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class LightmansCompat {

    /**
     * Set only by initialize, so every facade call made before it reports the mod as missing.
     */
    private static boolean detectedLoaded = false;

    private LightmansCompat() {}

    /**
     * Meant to run once during setup, before any other method here, because each of them reads the
     * flag this sets.
     */
    public static void initialize() {
        detectedLoaded = ModList.get().isLoaded("lightmanscurrency");
        if (!detectedLoaded) {
            MasuPlots.LOGGER.info("LightmansCompat: lightmanscurrency not detected; wallet payments disabled.");
        } else {
            MasuPlots.LOGGER.info("LightmansCompat: lightmanscurrency detected; wallet payment path enabled.");
        }
    }

    public static boolean isLoaded() {
        return detectedLoaded;
    }

    // ---- Wallet / payment API ----

    public static boolean playerHasWalletEquipped(ServerPlayer player) {
        // A player with no handler or a non-wallet item in the slot also yields false, through
        // Impl.
        if (!detectedLoaded || player == null) return false;
        return Impl.playerHasWalletEquipped(player);
    }

    public static MoneyAmount readWalletBalance(ServerPlayer player) {
        if (!detectedLoaded || player == null) return MoneyAmount.ZERO;
        return Impl.readWalletBalance(player);
    }

    public static MoneyAmount tryWithdrawFromWallet(ServerPlayer player, MoneyAmount requested) {
        // A zero request returns ZERO before Impl runs, so no wallet is read or rewritten.
        if (!detectedLoaded || player == null || requested.isZero()) return MoneyAmount.ZERO;
        return Impl.tryWithdrawFromWallet(player, requested);
    }

    public static MoneyAmount tryDepositIntoWallet(ServerPlayer player, MoneyAmount amount) {
        // Returns the bronze amount actually accepted, which can be less than amount when the
        // wallet has no room.
        if (!detectedLoaded || player == null || amount.isZero()) return MoneyAmount.ZERO;
        return Impl.tryDepositIntoWallet(player, amount);
    }

	public static List<ItemStack> coinsOfValue(long bronze) {
		// A non-positive value never reaches the currency mod's coin breakdown.
		if (!detectedLoaded || bronze <= 0) return Collections.emptyList();
		return Impl.coinsOfValue(bronze);
	}

    // ---- Virtual trader inventory drain ----

    public static int drainTraderStorage(BlockEntity be, List<ItemStack> bucket, boolean addBlockItem) {
        // Returns how many stacks were produced; a null bucket still empties the trader but throws
        // the stacks away.
        if (!detectedLoaded || be == null) return 0;
        return Impl.drainTraderStorage(be, bucket, addBlockItem);
    }

    // ---- Trader detection ----

    public static boolean isLcTraderBlock(BlockState state) {
        if (!detectedLoaded || state == null) return false;
        return Impl.isLcTraderBlock(state);
    }

    public static void flagLcTrader(Level level, BlockPos pos, BlockState state) {
        // All three arguments must be non-null, because Impl resolves the block entity from state,
        // level and pos.
        if (!detectedLoaded || level == null || pos == null || state == null) return;
        Impl.flagLcTrader(level, pos, state);
    }

	  // ---- Public trader snapshot ----

	  /** Immutable snapshot of a single item trade. */
	  public static final class TraderTradeInfo {
		    /**
		     * Index in the trader's own trade list; skipped trades leave gaps, so these values
		     * need not be consecutive.
		     */
		    public final int tradeIndex;
		    public final ItemStack sellItem;
		    public final ItemStack sellItem1;
		    public final ItemStack barterItem0;
		    public final ItemStack barterItem1;
		    /**
		     * Whole price in bronze units; stays 0 for barters, which carry no coin cost.
		     */
		    public final long bronzeCost;
		    public final String priceDisplay;
		    public final WareEntry.TradeKind kind;
		    /**
		     * Stock as reported by the trader, already clamped to zero or more.
		     */
		    public final int stock;

		    /**
		     * Null stacks become the shared empty stack, a null label becomes "", a null kind
		     * defaults to SALE, and negative stock is clamped to 0, so readers never need null
		     * checks.
		     */
		    public TraderTradeInfo(int tradeIndex, ItemStack sellItem, ItemStack sellItem1,
		                           ItemStack barterItem0, ItemStack barterItem1, long bronzeCost,
		                           String priceDisplay, WareEntry.TradeKind kind, int stock) {
		        this.tradeIndex = tradeIndex;
		        this.sellItem = sellItem == null ? ItemStack.f_41583_ : sellItem;
		        this.sellItem1 = sellItem1 == null ? ItemStack.f_41583_ : sellItem1;
		        this.barterItem0 = barterItem0 == null ? ItemStack.f_41583_ : barterItem0;
		        this.barterItem1 = barterItem1 == null ? ItemStack.f_41583_ : barterItem1;
		        this.bronzeCost = bronzeCost;
		        this.priceDisplay = priceDisplay == null ? "" : priceDisplay;
		        this.kind = kind == null ? WareEntry.TradeKind.SALE : kind;
		        this.stock = Math.max(0, stock);
		    }
	  }

	  /**
	   * canonicalPositionFilter is called for each candidate trader and must not be null when any
	   * trader lies in range.
	   */
	  public static void forEachTraderBE(Level level, AABB aabb, Predicate<BlockPos> canonicalPositionFilter,
	                                     Consumer<BlockEntity> visitor) {
		    if (!detectedLoaded || level == null || aabb == null || visitor == null) return;
		    Impl.forEachTraderBE(level, aabb, canonicalPositionFilter, visitor);
	  }

	  public static List<TraderTradeInfo> readItemTrades(BlockEntity be) {
		    if (!detectedLoaded || be == null) return Collections.emptyList();
		    return Impl.readItemTrades(be);
	  }

	  public static BlockPos getTraderCanonicalPos(BlockEntity be) {
		    if (!detectedLoaded || be == null) return null;
        return Impl.getTraderCanonicalPos(be);
	  }

	  public static UUID getTraderOwnerUuid(BlockEntity be) {
		    if (!detectedLoaded || be == null) return null;
        return Impl.getTraderOwnerUuid(be);
	  }

    /**
     * Holds every reference to the currency mod's classes, so it is reached only after a facade
     * method has checked that the mod is loaded.
     */
    private static final class Impl {

		static boolean playerHasWalletEquipped(ServerPlayer player) {
			return !getEquippedWalletStack(player).m_41619_();
		}

		static MoneyAmount readWalletBalance(ServerPlayer player) {
			ItemStack walletStack = getEquippedWalletStack(player);
			if (walletStack.m_41619_()) return MoneyAmount.ZERO;
			long total = 0;
			// Adds up MoneyUtil.getValue for each wallet slot, skipping empty and non-positive
			// entries; the saturating add caps an enormous total rather than letting it wrap
			// negative.
			for (ItemStack stack : WalletItem.getWalletInventory(walletStack)) {
				if (stack.m_41619_()) continue;
				long value = MoneyUtil.getValue(stack);
				if (value <= 0) continue;
				total = CoinArithmetic.saturatingAdd(total, value);
			}
			return MoneyAmount.ofBronze(total);
		}

		/**
		 * Either takes the whole request or nothing: a full payment returns requested, an
		 * untouched wallet returns ZERO, and a partial take throws.
		 */
		static MoneyAmount tryWithdrawFromWallet(ServerPlayer player, MoneyAmount requested) {
			ItemStack walletStack = getEquippedWalletStack(player);
			if (walletStack.m_41619_()) return MoneyAmount.ZERO;
			long requestedUnits = requested.getBronzeUnits();
			NonNullList<ItemStack> inventory = WalletItem.getWalletInventory(walletStack);
			// takeObjectsOfValue mutates `inventory` in place and returns the unpaid remainder;
			// a negative result means change is owed back to the player.
			long leftover = MoneyUtil.takeObjectsOfValue(requestedUnits, inventory, false);
			// takeObjectsOfValue returned the whole request unpaid, so nothing left the wallet and
			// nothing needs saving.
			if (leftover == requestedUnits) return MoneyAmount.ZERO;
			// A positive remainder smaller than the request means only part of the price was
			// taken; this throws instead of saving a half-paid wallet.
			if (leftover > 0) {
				throw new IllegalStateException(
					"Lightman's took a partial payment ("
					+ (requestedUnits - leftover)
					+ " of "
					+ requestedUnits
					+ ") from "
					+ player.m_6302_() + "'s wallet");
			}
			// The changed inventory is written back and saved before change is paid, so the
			// deposit below works on the wallet that already reflects the withdrawal.
			WalletItem.putWalletInventory(walletStack, inventory);
			storeWallet(player, walletStack);
			// Example: a 75-bronze request paid with a 100-bronze coin returns -25, so 25 bronze
			// of change is owed back.
			long overpaidUnits = -leftover;
			if (overpaidUnits > 0) {
				// If the wallet takes only 10 of that 25 in change, the remaining 15 goes to
				// RefundService, so overpayment is never lost.
				long deposited = tryDepositIntoWallet(player, MoneyAmount.ofBronze(overpaidUnits)).getBronzeUnits();
				if (deposited < overpaidUnits) {
					RefundService.refund(player, MoneyAmount.ofBronze(overpaidUnits - deposited));
				}
			}
			return requested;
		}

		static MoneyAmount tryDepositIntoWallet(ServerPlayer player, MoneyAmount amount) {
			ItemStack walletStack = getEquippedWalletStack(player);
			if (walletStack.m_41619_()) return MoneyAmount.ZERO;
			long depositedBronze = 0L;
			// Splits amount into the currency mod's coin stacks and offers each one to the wallet
			// in turn.
			for (ItemStack coinStack : MoneyUtil.getCoinsOfValue(amount.getBronzeUnits())) {
				long unit = MoneyUtil.getValue(coinStack.m_41720_());
				int requested = coinStack.m_41613_();
				ItemStack remainder = WalletItem.PickupCoin(walletStack, coinStack);
				// The coins accepted are the stack size minus whatever came back; e.g. 3 coins
				// worth 100 with 1 returned adds 2 × 100 = 200 bronze.
				int accepted = requested - (remainder.m_41619_() ? 0 : remainder.m_41613_());
				depositedBronze = CoinArithmetic.saturatingAdd(depositedBronze,
					CoinArithmetic.saturatingMultiply(unit, accepted));
			}
			// The wallet is saved and the open menu refreshed only when some coin was actually
			// accepted.
			if (depositedBronze > 0L) {
				storeWallet(player, walletStack);
			}
			return MoneyAmount.ofBronze(depositedBronze);
		}

		/**
		 * Return LC's canonical coin {@link ItemStack}s for {@code bronze} using LC's
		 * multi-denomination breakdown, or an empty list if the coins do not add up
		 * to exactly {@code bronze}.
		 */
		static List<ItemStack> coinsOfValue(long bronze) {
			List<ItemStack> coins = MoneyUtil.getCoinsOfValue(bronze);
			long sum = 0L;
			for (ItemStack coinStack : coins) {
				// Uses a saturating sum, so an overflowing breakdown caps instead of wrapping
				// negative before the exactness check.
				sum = CoinArithmetic.saturatingAdd(sum, MoneyUtil.getValue(coinStack));
			}
			if (sum != bronze) return Collections.emptyList();
			return coins;
		}

		/**
		 * Puts the wallet back into the handler when there is one, then calls
		 * WalletMenuBase.OnWalletUpdated for the player even when there is no handler.
		 */
		private static void storeWallet(ServerPlayer player, ItemStack walletStack) {
			IWalletHandler walletHandler = WalletCapability.lazyGetWalletHandler(player);
			if (walletHandler != null) {
				walletHandler.setWallet(walletStack);
			}
			WalletMenuBase.OnWalletUpdated(player);
		}

        /**
         * Gives back the shared empty stack when there is no handler, no stored stack, or an item
         * that is not a wallet, so callers need only one emptiness check.
         */
        private static ItemStack getEquippedWalletStack(ServerPlayer player) {
            IWalletHandler walletHandler = WalletCapability.lazyGetWalletHandler(player);
            if (walletHandler == null) return ItemStack.f_41583_;
            ItemStack stack = walletHandler.getWallet();
            if (stack == null) return ItemStack.f_41583_;
            if (!WalletItem.isWallet(stack.m_41720_())) return ItemStack.f_41583_;
            return stack;
        }

		/**
		 * Empties a trader in three stages (stored items, stored coins, then upgrades) and counts
		 * each stack added, not each item.
		 */
		static int drainTraderStorage(BlockEntity be, List<ItemStack> bucket, boolean addBlockItem) {
			if (!(be instanceof TraderBlockEntity<?> traderBe)) return 0;
			TraderData rawData = traderBe.getRawTraderData();
			if (rawData == null) return 0;
			// Flags the trader as a legitimate break before anything is emptied.
			traderBe.flagAsLegitBreak();
			// Adds the trader's own block as a drop only on request, so callers that handle the
			// block drop themselves don't get a second copy.
			if (addBlockItem && bucket != null) {
				BlockState beState = be.m_58900_();
				if (beState != null && beState.m_60734_() instanceof ITraderBlock traderBlock) {
					ItemStack blockItem = traderBlock.getDropBlockItem(be.m_58904_(), be.m_58899_(), beState);
					if (blockItem != null && !blockItem.m_41619_()) {
						bucket.add(blockItem);
					}
				}
			}
			int drained = 0;
			TraderItemStorage storage = null;
			if (rawData instanceof ItemTraderData itemData) {
				storage = itemData.getStorage();
			} else if (rawData instanceof SlotMachineTraderData slotData) {
				storage = slotData.getStorage();
			}
			if (storage != null) {
			List<ItemStack> liveContents = storage.getContents();
			if (liveContents != null && !liveContents.isEmpty()) {
				// Copies come from getSplitContents, which is read only when the live contents
				// list has entries; the live list itself is then cleared and the storage marked
				// dirty so the emptied state is saved.
				List<ItemStack> splitContents = storage.getSplitContents();
				for (ItemStack split : splitContents) {
					if (split == null || split.m_41619_()) continue;
					if (bucket != null) bucket.add(split.m_41777_());
					drained++;
				}
				liveContents.clear();
				if (rawData instanceof ItemTraderData itemData) {
					itemData.markStorageDirty();
				} else if (rawData instanceof SlotMachineTraderData slotData) {
					slotData.markStorageDirty();
				}
			}
		}
		// Turns the stored coin value back into coin stacks, one per denomination, and then clears
		// the trader's money.
		CoinValue stored = rawData.getInternalStoredMoney();
			if (stored != null && stored.hasAny()) {
				for (CoinValue.CoinValuePair entry : stored.getEntries()) {
					if (entry == null || entry.coin == null || entry.amount <= 0) continue;
					ItemStack stack = new ItemStack(entry.coin, entry.amount);
					int maxStackSz = stack.m_41741_();
					// An amount above one stack's limit is cut into pieces of maxStackSz; e.g. 150
					// coins with a limit of 64 gives 64, 64 and then 22.
					while (stack.m_41613_() > maxStackSz) {
						ItemStack chunk = stack.m_41620_(maxStackSz);
						if (bucket != null) bucket.add(chunk);
						drained++;
					}
					if (!stack.m_41619_()) {
						if (bucket != null) bucket.add(stack);
						drained++;
					}
				}
				// Money is cleared only after every denomination has been turned into stacks.
				rawData.clearStoredMoney();
			}
		// Copies each non-empty upgrade slot into the bucket and empties the slot, so an upgrade
		// can't come out twice.
		Container upgrades = rawData.getUpgrades();
			if (upgrades != null) {
				boolean upgradesHadItems = false;
				for (int slot = 0; slot < upgrades.m_6643_(); slot++) {
					ItemStack upgradeStack = upgrades.m_8020_(slot);
					if (!upgradeStack.m_41619_()) {
						if (bucket != null) bucket.add(upgradeStack.m_41777_());
						upgrades.m_6836_(slot, ItemStack.f_41583_);
						upgradesHadItems = true;
						drained++;
					}
				}
			// The upgrades container is marked changed only when at least one slot was emptied.
			if (upgradesHadItems) upgrades.m_6596_();
		}
			// The count includes the block item only when it was added and the bucket is non-null.
			return drained;
		}

        static boolean isLcTraderBlock(BlockState state) {
            return state.m_60734_() instanceof ITraderBlock;
        }

		static void forEachTraderBE(Level level, AABB aabb, Predicate<BlockPos> canonicalPositionFilter,
		                            Consumer<BlockEntity> visitor) {
			// Shifting the floored block coordinate right by 4 gives its 16-block chunk index,
			// rounding down for negatives: x = -17.5 floors to -18, and -18 >> 4 is -2.
			int minChunkX = ((int) Math.floor(aabb.f_82288_)) >> 4;
			int maxChunkX = ((int) Math.floor(aabb.f_82291_)) >> 4;
			int minChunkZ = ((int) Math.floor(aabb.f_82290_)) >> 4;
			int maxChunkZ = ((int) Math.floor(aabb.f_82293_)) >> 4;

			// Traders are keyed by canonical position, so several block entities reporting the
			// same position are visited only once, in scan order.
			Set<BlockPos> visitedCanonical = new HashSet<>();

			for (int cx = minChunkX; cx <= maxChunkX; cx++) {
				for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
					// Chunks for which m_7232_ is false are skipped.
					if (!level.m_7232_(cx, cz)) continue;
					LevelChunk chunk = level.m_6325_(cx, cz);

					// The block entity map is copied first, so a visitor that changes the chunk's
					// block entities doesn't disturb this loop.
					List<BlockEntity> snapshot = new ArrayList<>(chunk.m_62954_().values());
					for (BlockEntity be : snapshot) {
						if (!(be instanceof TraderBlockEntity)) continue;
						TraderData rawData = ((TraderBlockEntity<?>) be).getRawTraderData();
						if (rawData == null) continue;
						BlockPos canonical = rawData.getPos();
						if (canonical == null) canonical = be.m_58899_();
						// The test uses the centre of the canonical block, so a trader whose
						// canonical block lies outside the box is skipped even if one of its block
						// entities lies inside.
						if (!aabb.m_82393_(canonical.m_123341_() + 0.5, canonical.m_123342_() + 0.5, canonical.m_123343_() + 0.5)) {
							continue;
						}
						if (!canonicalPositionFilter.test(canonical)) continue;
						// The filter runs before the position is recorded, so a rejected position
						// can still match again later but never reaches the visitor.
						if (!visitedCanonical.add(canonical)) continue;
						visitor.accept(be);
					}
				}
			}
		}

		/**
		 * Builds snapshots only for item traders; any other trader type, or one with no trades,
		 * gives an empty list.
		 */
		static List<TraderTradeInfo> readItemTrades(BlockEntity be) {
			if (!(be instanceof TraderBlockEntity<?> traderBe)) return Collections.emptyList();
			TraderData rawData = traderBe.getRawTraderData();
			if (!(rawData instanceof ItemTraderData itemData)) return Collections.emptyList();
			List<ItemTradeData> liveTrades = itemData.getTradeData();
			if (liveTrades == null || liveTrades.isEmpty()) return Collections.emptyList();
			// Loops over a copy of the trade list, and every stack placed in a snapshot is copied
			// too, so the snapshots never share objects with the live trader.
			List<ItemTradeData> trades = new ArrayList<>(liveTrades);

		List<TraderTradeInfo> out = new ArrayList<>(trades.size());
		for (int i = 0; i < trades.size(); i++) {
			ItemTradeData trade = trades.get(i);
			// A null trade, or one whose first sell item is missing or empty, is skipped; i still
			// advances, so tradeIndex keeps the trader's own numbering.
			if (trade == null) continue;
			ItemStack sellItem = trade.getSellItem(0);
			if (sellItem == null || sellItem.m_41619_()) continue;
				// The kind is checked as sale, then purchase, then barter; a trade that is none of
				// these is left out.
				WareEntry.TradeKind kind;
				if (trade.isSale()) kind = WareEntry.TradeKind.SALE;
				else if (trade.isPurchase()) kind = WareEntry.TradeKind.PURCHASE;
				else if (trade.isBarter()) kind = WareEntry.TradeKind.BARTER;
				else continue;
				ItemStack sellItem1 = trade.getSellItem(1);
				ItemStack barterItem0 = ItemStack.f_41583_;
				ItemStack barterItem1 = ItemStack.f_41583_;
				if (kind == WareEntry.TradeKind.BARTER) {
					barterItem0 = trade.getBarterItem(0);
					barterItem1 = trade.getBarterItem(1);
				}
				// Barters keep a zero cost and an empty price label; sales and purchases take both
				// from the trade's CoinValue.
				long bronzeCost = 0L;
				String priceDisplay = "";
				if (kind != WareEntry.TradeKind.BARTER) {
					CoinValue cost = trade.getCost();
					if (cost != null) {
						bronzeCost = cost.getValueNumber();
						priceDisplay = formatCoinValue(cost, bronzeCost);
					}
				}
					// A stockCount failure is logged at debug level and counted as zero stock, so
					// one broken trade can't stop the rest of the list from being read.
					int stock;
					try {
						stock = trade.stockCount(itemData);
					} catch (Throwable th) {
						MasuPlots.LOGGER.debug("LightmansCompat: stockCount failed for trade {}; treating stock as zero", i, th);
						stock = 0;
					}
					out.add(new TraderTradeInfo(i,
						sellItem.m_41777_(),
						sellItem1 == null ? ItemStack.f_41583_ : sellItem1.m_41777_(),
						barterItem0 == null ? ItemStack.f_41583_ : barterItem0.m_41777_(),
						barterItem1 == null ? ItemStack.f_41583_ : barterItem1.m_41777_(),
						bronzeCost,
						priceDisplay,
						kind,
						stock));
			}
			return out;
		}

        /**
         * Builds a label such as "2 Gold + 5 Iron" from the value's coin entries, returns "Free"
         * for free values, and falls back to "<bronze> bronze" when no usable entry is left.
         */
        private static String formatCoinValue(CoinValue value, long fallbackBronze) {
            if (value == null) return fallbackBronze + " bronze";
            if (value.isFree()) return "Free";
            List<CoinValue.CoinValuePair> entries = value.getEntries();
            if (entries == null || entries.isEmpty()) return fallbackBronze + " bronze";

            StringBuilder out = new StringBuilder();
            for (CoinValue.CoinValuePair entry : entries) {
                if (entry == null || entry.amount <= 0 || entry.coin == null) continue;
                if (out.length() > 0) out.append(" + ");
                out.append(entry.amount).append(' ').append(formatCoinName(entry.coin));
            }
            // If every entry was skipped as null or non-positive, the fallback bronze label is
            // used rather than an empty string.
            return out.length() == 0 ? (fallbackBronze + " bronze") : out.toString();
        }

        /**
         * Coin ids from the_vault with a "vault_" prefix and from lightmanscurrency with a "coin_"
         * prefix are reduced to their remaining path, so lightmanscurrency:coin_gold reads as
         * "Gold".
         */
        private static String formatCoinName(Item coin) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(coin);
            if (id != null) {
                String path = id.m_135815_();
                if ("the_vault".equals(id.m_135827_()) && path.startsWith("vault_")) {
                    return titleCaseCoinPath(path.substring("vault_".length()));
                }
                if ("lightmanscurrency".equals(id.m_135827_()) && path.startsWith("coin_")) {
                    return titleCaseCoinPath(path.substring("coin_".length()));
                }
            }
            // Any other coin falls back to the stack's display name, and to "bronze" when that
            // name is blank.
            String hoverName = new ItemStack(coin).m_41786_().getString();
            return hoverName == null || hoverName.isBlank() ? "bronze" : hoverName;
        }

        /**
         * Splits on underscores, drops empty parts, upper-cases the first letter of each part and
         * lower-cases the rest, so "ANCIENT__COIN" becomes "Ancient Coin".
         */
        private static String titleCaseCoinPath(String raw) {
            if (raw == null || raw.isBlank()) return "";
            StringBuilder out = new StringBuilder(raw.length());
            String[] parts = raw.split("_");
            for (String part : parts) {
                if (part.isEmpty()) continue;
                if (out.length() > 0) out.append(' ');
                out.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) out.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
            return out.toString();
        }

        /**
         * Uses the same fallback to the block entity's own position as forEachTraderBE, so
         * positions from both methods can be compared directly.
         */
        static BlockPos getTraderCanonicalPos(BlockEntity be) {
            if (!(be instanceof TraderBlockEntity<?> traderBe)) return null;
            TraderData rawData = traderBe.getRawTraderData();
            if (rawData == null) return be.m_58899_();
            BlockPos pos = rawData.getPos();
            return pos == null ? be.m_58899_() : pos;
        }

        /**
         * Returns null when the block entity is not a trader, or when the trader data, owner or
         * player reference is missing.
         */
        static UUID getTraderOwnerUuid(BlockEntity be) {
            if (!(be instanceof TraderBlockEntity<?> traderBe)) return null;
            TraderData rawData = traderBe.getRawTraderData();
            if (rawData == null) return null;
            OwnerData owner = rawData.getOwner();
            if (owner == null) return null;
            PlayerReference playerRef = owner.getPlayer();
            return playerRef == null ? null : playerRef.id;
        }

        /**
         * The block entity is found through the trader block's own getBlockEntity with the given
         * state, level and pos, not by a plain lookup at pos.
         */
        static void flagLcTrader(Level level, BlockPos pos, BlockState state) {
            if (!(state.m_60734_() instanceof ITraderBlock traderBlock)) return;
            BlockEntity resolvedBe = traderBlock.getBlockEntity(state, level, pos);
            if (resolvedBe instanceof TraderBlockEntity<?> traderBe) {
                traderBe.flagAsLegitBreak();
            }
        }
    }
}
