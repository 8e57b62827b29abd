package com.bralevo.masuplots.server.plot;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.persistence.ContainerCapture;
import com.bralevo.masuplots.common.persistence.FactorySnapshot;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotResetRules;
import com.bralevo.masuplots.common.plot.PlotVolume;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The rebuild reset: the player's additions are removed block by block — their contents
 * drained and their drops collected — and the factory is stamped back from its snapshot.
 *
 * <p>Drops are computed through the loot tables with a synthetic Silk Touch pickaxe as
 * the harvest tool; the drop items are never spawned in the world.
 */
final class FactoryRestore {

    /** setBlock flags: send to clients (2), skip neighbour shape updates (16), suppress drops (32). */
    private static final int QUIET_FLAGS = 2 | 16 | 32;

    /** The synthetic harvest tool used for loot-table drops. */
    private static final ItemStack SILK_TOUCH_PICKAXE = createSilkTouchPickaxe();

    private FactoryRestore() {}

    /**
     * Removes every block the player added inside the region, collecting contents and
     * drops into {@code drops}. Positions that were written are added to
     * {@code changedPositions}.
     */
    static void clearPlayerAdditions(ServerLevel level, Plot plot, PlotRegion region,
                                     FactorySnapshot snapshot, List<ItemStack> drops,
                                     Set<BlockPos> changedPositions) {
        // An array because the lambda below can only capture effectively final locals.
        int[] counts = new int[2]; // removed, failed
        PlotVolume.forEachPosition(region, cursor -> {
            BlockState current = level.m_8055_(cursor);
            if (current.m_60795_()) return;
            // Everything stored or looked up below uses this position, never cursor itself.
            BlockPos immutable = cursor.m_7949_();

            BlockState factoryState = snapshot.factoryStateAt(immutable);
            // factoryState may be null and is then passed on as a null block.
            boolean playerPlaced = PlotResetRules.isPlayerAddition(
                    factoryState == null ? null : factoryState.m_60734_(),
                    current.m_60734_());

            // Contents are drained from factory blocks too, not only from additions; trader
            // storage only where drainsTrader allows it.
            BlockEntity blockEntity = level.m_7702_(immutable);
            if (blockEntity != null && BlockContentsDrain.drain(level, immutable, current, blockEntity, drops,
                    PlotResetRules.drainsTrader(playerPlaced), playerPlaced)) {
                // A true result keeps the block in place even when the player placed it; only the
                // position is recorded.
                changedPositions.add(immutable);
                return;
            }

            if (!playerPlaced) return;

            // Re-read: draining may have changed the block state.
            current = level.m_8055_(immutable);
            // Trader blocks are flagged instead of yielding loot, but they are still replaced with
            // air below.
            if (LightmansCompat.isLcTraderBlock(current)) {
                LightmansCompat.flagLcTrader(level, immutable, current);
            } else {
                // The block entity is read again here, after draining, rather than reusing the
                // earlier one.
                drops.addAll(dropsOf(level, immutable, current, level.m_7702_(immutable)));
            }
            // Quiet write: no drops and no neighbour updates; neighbour work runs later in
            // updateNeighbours.
            if (level.m_7731_(immutable, Blocks.f_50016_.m_49966_(), QUIET_FLAGS)) {
                changedPositions.add(immutable);
            } else {
                counts[1]++;
            }
            // Counts every attempted removal, failed writes included.
            counts[0]++;
        });
        MasuPlots.LOGGER.info("Reset of plot '{}': removed {} player blocks{}.",
                plot.getDisplayName(), counts[0],
                counts[1] > 0 ? ", " + counts[1] + " could not be removed" : "");
    }

    /**
     * Stamps the factory back: every block differing from its captured state is written
     * quietly, and its captured block-entity data is loaded.
     */
    static void restoreFactoryBlocks(ServerLevel level, Plot plot, PlotRegion region,
                                     FactorySnapshot snapshot, Set<BlockPos> changedPositions) {
        int failed = 0;
        for (FactorySnapshot.Entry entry : snapshot.entries()) {
            BlockPos position = entry.position();
            // Snapshot entries outside the region are skipped.
            if (!region.contains(position.m_123341_(), position.m_123342_(), position.m_123343_())) continue;
            BlockState factoryState = entry.state();
            // A book pile is not restored; the block of its fluid state is placed instead.
            if (ContainerCapture.isBookPile(factoryState)) {
                factoryState = factoryState.m_60819_().m_76188_();
            }
            // A block already in its captured state is not written and not added to
            // changedPositions.
            if (!level.m_8055_(position).equals(factoryState)) {
                if (level.m_7731_(position, factoryState, QUIET_FLAGS)) {
                    changedPositions.add(position);
                } else {
                    failed++;
                    // A failed write also skips loading the captured tag.
                    continue;
                }
            }
            // Loading the tag also repairs contents where the block itself already matches.
            if (entry.blockEntityTag() == null) continue;
            BlockEntity blockEntity = level.m_7702_(position);
            if (blockEntity == null) continue;
            blockEntity.m_142466_(entry.blockEntityTag());
            blockEntity.m_6596_();
            // Old and new state are the same here, since only block-entity data changed; flag 2 as
            // in QUIET_FLAGS.
            level.m_7260_(position, factoryState, factoryState, 2);
        }
        if (failed > 0) {
            MasuPlots.LOGGER.warn("Reset of plot '{}': {} factory blocks could not be placed.",
                    plot.getDisplayName(), failed);
        }
    }

    /**
     * Updates the neighbour shapes around every changed position and notifies the
     * neighbours of the change.
     */
    static void updateNeighbours(ServerLevel level, Set<BlockPos> changedPositions) {
        // Runs once after all writes, so neighbours react to the final layout rather than to
        // intermediate states.
        for (BlockPos position : changedPositions) {
            BlockState state = level.m_8055_(position);
            state.m_60701_(level, position, 2);
            state.m_60758_(level, position, 2);
            level.m_6289_(position, state.m_60734_());
        }
    }

    static Set<BlockPos> newChangedPositionSet() {
        // Insertion order keeps updates in write order, and a position written twice is updated
        // only once.
        return new LinkedHashSet<>();
    }

    /** Loot-table drops, falling back to the block's item form when the loot is empty. */
    private static List<ItemStack> dropsOf(ServerLevel level, BlockPos position,
                                           BlockState state, BlockEntity blockEntity) {
        // The shared Silk Touch pickaxe is the tool; no entity is passed as the breaker.
        List<ItemStack> loot = Block.m_49874_(state, level, position, blockEntity, null,
                SILK_TOUCH_PICKAXE);
        if (!loot.isEmpty()) {
            return loot;
        }
        Item itemForm = state.m_60734_().m_5456_();
        // Reached only when the loot is empty; the item form is used depending on isSecondaryHalf
        // and on itemForm not being Items.f_41852_.
        return PlotResetRules.usesItemFormWhenLootIsEmpty(
                isSecondaryHalf(state), itemForm != Items.f_41852_)
                ? List.of(new ItemStack(itemForm))
                : List.of();
    }

    /**
     * Whether the state is the upper half of a double block or the foot of a bed.
     */
    private static boolean isSecondaryHalf(BlockState state) {
        // The half property is checked first; the bed part is consulted only for states without
        // it.
        if (state.m_61138_(BlockStateProperties.f_61401_)) {
            return state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER;
        }
        if (state.m_61138_(BlockStateProperties.f_61391_)) {
            return state.m_61143_(BlockStateProperties.f_61391_) == BedPart.FOOT;
        }
        return false;
    }

    private static ItemStack createSilkTouchPickaxe() {
        ItemStack pickaxe = new ItemStack(Items.f_42395_);
        pickaxe.m_41663_(Enchantments.f_44985_, 1);
        return pickaxe;
    }
}
