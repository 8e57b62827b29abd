package com.bralevo.masuplots.server.plot;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.FactorySnapshot;
import com.bralevo.masuplots.common.persistence.SnapshotStore;
import com.bralevo.masuplots.common.persistence.VaultSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotResetRules;
import com.bralevo.masuplots.common.plot.PlotVolume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Moves a plot's contents out of the world into the owner's vault, and resets a plot to its
 * factory snapshot. A plot without a usable snapshot is drained instead of reset.
 */
public final class PlotVaultCapture {

    /** How {@link #resetToFactory} ended. */
    public enum ResetOutcome {
        RESTORED,
        /**
         * Both of the other outcomes drain contents only and leave the blocks as they are.
         */
        NO_SNAPSHOT,
        SNAPSHOT_UNREADABLE
    }

    /**
     * What {@link #resetToFactory} did.
     *
     * @param outcome              whether the blocks were restored, or why not
     * @param stacksMovedToVault   stacks moved into the vault; zero when there was no owner
     */
    public record ResetResult(ResetOutcome outcome, int stacksMovedToVault) {

        /** True when the plot was returned to its factory state. */
        public boolean restored() {
            return this.outcome == ResetOutcome.RESTORED;
        }
    }

    private PlotVaultCapture() {
    }

    /**
     * Drains the plot's contents into its owner's vault and never touches the blocks.
     *
     * @param plot the plot whose inventories to drain
     * @param ownerId the owner receiving the contents, or {@code null} to drain nothing
     * @return the number of stacks moved into the vault
     */
    public static int drainContentsToVault(Plot plot, @Nullable UUID ownerId) {
        if (ownerId == null) {
            // Without an owner there is nowhere to put the contents.
            return 0;
        }

        // An unreadable snapshot is logged and comes back as null, and the drain then runs as if
        // there were no snapshot.
        return drainContentsToVault(plot, PlotRegion.whole(plot.getShape()), ownerId, readSnapshotOrNull(plot));
    }

    /**
     * {@link #drainContentsToVault} restricted to a region.
     */
    private static int drainContentsToVault(Plot plot, PlotRegion region, @Nullable UUID ownerId,
            @Nullable FactorySnapshot snapshot) {
        if (ownerId == null) {
            // Without an owner there is nowhere to put the contents.
            return 0;
        }

        // Throws when the hub level is not loaded. This is reached only with an owner, so the
        // no-owner case needs no level.
        ServerLevel hubLevel = requireHubLevel();

        List<ItemStack> bucket = new ArrayList<>();
        try {
            drainContents(hubLevel, region, snapshot, bucket);
        } finally {
            // Whatever was emptied gets stored, including after a partial failure.
            VaultSavedData.get(hubLevel).appendStacks(ownerId, bucket);
        }

        if (!bucket.isEmpty()) {
            MasuPlots.LOGGER.info("Moved {} stacks from plot '{}' into the vault of {}.",
                    bucket.size(), plot.getDisplayName(), ownerId);
        }
        // Counts stacks, not items.
        return bucket.size();
    }

    /**
     * Drains the plot's contents into the vault and puts the blocks back as the factory snapshot
     * has them.
     *
     * <p>Two cases fall back to draining only and leave the blocks as they are:</p>
     * <ul>
     *   <li>The plot has no snapshot at all.</li>
     *   <li>The snapshot is referenced but unreadable.</li>
     * </ul>
     */
    public static ResetResult resetToFactory(Plot plot, @Nullable UUID vaultOwnerForDrops) {
        return resetRegionToFactory(plot, PlotRegion.whole(plot.getShape()), vaultOwnerForDrops);
    }

    /**
     * {@link #resetToFactory} restricted to a region.
     */
    public static ResetResult resetRegionToFactory(Plot plot, PlotRegion region, @Nullable UUID vaultOwnerForDrops) {
        // Checking the id first keeps a missing snapshot apart from an unreadable one.
        if (plot.getFactorySnapshotId() == null) {
            MasuPlots.LOGGER.error("Plot '{}' has no factory snapshot; drained its inventories but left its blocks.",
                    plot.getDisplayName());
            return new ResetResult(ResetOutcome.NO_SNAPSHOT, drainContentsToVault(plot, region, vaultOwnerForDrops, null));
        }

        // On null, readSnapshotOrNull has already logged the cause.
        FactorySnapshot snapshot = readSnapshotOrNull(plot);
        if (snapshot == null) {
            return new ResetResult(ResetOutcome.SNAPSHOT_UNREADABLE,
                    drainContentsToVault(plot, region, vaultOwnerForDrops, null));
        }

        ServerLevel hubLevel = requireHubLevel();

        List<ItemStack> bucket = new ArrayList<>();
        // Collects every position changed by clearing and restoring, so neighbours are updated
        // once, after all changes.
        Set<BlockPos> changedPositions = FactoryRestore.newChangedPositionSet();
        try {
            // Entities first, then every block a player added, compared against the snapshot.
            EntityContentsDrain.drainEntitiesInRegion(hubLevel, region, true, bucket);
            FactoryRestore.clearPlayerAdditions(hubLevel, plot, region, snapshot, bucket, changedPositions);
        } finally {
            // Without an owner the drained stacks are not stored.
            if (vaultOwnerForDrops != null) {
                VaultSavedData.get(hubLevel).appendStacks(vaultOwnerForDrops, bucket);
            }
        }

        // Runs only if clearing finished. If clearing throws, the drops are stored and the blocks
        // are left unrestored.
        FactoryRestore.restoreFactoryBlocks(hubLevel, plot, region, snapshot, changedPositions);
        FactoryRestore.updateNeighbours(hubLevel, changedPositions);

        // Without an owner the drained stacks are discarded, so 12 stacks drained with no owner
        // reports 0.
        int stacksMoved = vaultOwnerForDrops == null ? 0 : bucket.size();
        MasuPlots.LOGGER.info("Reset plot '{}' to factory snapshot {}; {} stacks to the vault of {}.",
                plot.getDisplayName(), snapshot.snapshotId(), stacksMoved, vaultOwnerForDrops);
        return new ResetResult(ResetOutcome.RESTORED, stacksMoved);
    }

    private static void drainContents(ServerLevel hubLevel, PlotRegion region, @Nullable FactorySnapshot snapshot,
            List<ItemStack> bucket) {
        // The entities are drained first, then the block entities.
        EntityContentsDrain.drainEntitiesInRegion(hubLevel, region, false, bucket);

        PlotVolume.forEachPosition(region, cursor -> {
            BlockEntity blockEntity = hubLevel.m_7702_(cursor);
            // Most blocks have none; the bulk of the volume costs a single lookup here.
            if (blockEntity == null) {
                return;
            }

            BlockPos position = cursor.m_7949_();
            BlockState state = hubLevel.m_8055_(position);
            // Without a snapshot there is no factory state to compare against.
            BlockState factoryState = snapshot == null ? null : snapshot.factoryStateAt(position);
            boolean playerAddition = PlotResetRules.isPlayerAddition(
                    factoryState == null ? null : factoryState.m_60734_(), state.m_60734_());
            BlockContentsDrain.drain(hubLevel, position, state, blockEntity, bucket,
                    PlotResetRules.drainsTrader(playerAddition), false);
        });
    }

    /** @return the snapshot, or {@code null} when the plot has none or it is unreadable */
    @Nullable
    private static FactorySnapshot readSnapshotOrNull(Plot plot) {
        UUID snapshotId = plot.getFactorySnapshotId();
        if (snapshotId == null) {
            return null;
        }
        SnapshotStore snapshotStore = MasuPlots.getInstance().getSnapshotStore();
        if (snapshotStore == null) {
            // Throws rather than returning null, so a missing store is not mistaken for an
            // unreadable snapshot.
            throw new IllegalStateException("Snapshot store is not initialised; the server has not started");
        }

        try {
            return snapshotStore.read(snapshotId);
        } catch (SnapshotStore.SnapshotUnreadableException unreadable) {
            // There are two placeholders and a trailing exception, so SLF4J logs the exception
            // with its stack trace.
            MasuPlots.LOGGER.error("Factory snapshot of plot '{}' is unreadable; "
                            + "its blocks will not be cleared or restored.",
                    plot.getDisplayName(), unreadable);
            return null;
        }
    }

    private static ServerLevel requireHubLevel() {
        final ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) {
            throw new IllegalStateException("The hub level is not loaded");
        }
        return hubLevel;
    }
}
