package com.bralevo.masuplots.server.cross;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.cross.CrossProxyPayloads;
import com.bralevo.masuplots.common.cross.PlotSummary;
import com.bralevo.masuplots.common.cross.PublishGate;
import com.bralevo.masuplots.common.cross.WareBudget;
import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.cross.WareIds;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.persistence.PublishedWaresCache;
import com.bralevo.masuplots.common.plot.Plot;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Trade-hub-side snapshot loop. Every {@link #PUBLISH_INTERVAL_TICKS} the publisher builds a
 * fresh snapshot of plot summaries and ware entries by walking the hub level's
 * {@link PlotSavedData} and each plot's Lightman's Currency traders, diffs it against the previous
 * snapshot, and ships a {@link com.bralevo.masuplots.common.cross.CrossProxyPayloads.PlotsDelta}
 * + {@link com.bralevo.masuplots.common.cross.CrossProxyPayloads.WaresDelta} pair to the connected
 * proxy when {@link PublishGate} allows it.
 */
public final class SnapshotPublisher {

    /**
     * The interval is 600 ticks, which is 30 seconds at the standard 20 ticks per second.
     */
    private static final int PUBLISH_INTERVAL_TICKS = 30 * 20;
    private static final int MAX_WARES_PER_SNAPSHOT = 2048;

    private int tickCounter = 0;
    private boolean seededFromCache = false;
    private boolean lightmansScanDisabled = false;

    private final Map<UUID, PlotSummary> lastPublishedPlots = new HashMap<>();
    private final Map<String, WareEntry> lastPublishedWares = new HashMap<>();
    private boolean firstPublishSinceReset = true;

    private volatile List<PlotSummary> latestPlots = new ArrayList<>();
    private volatile List<WareEntry> latestWares = new ArrayList<>();
    private volatile long latestSnapshotEpochMillis = 0L;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks are counted once per server tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (!MasuPlotsConfig.ENABLED.get() || !MasuPlotsConfig.IS_TRADE_HUB.get()) return;

        tickCounter++;
        if (tickCounter < PUBLISH_INTERVAL_TICKS) return;
        tickCounter = 0;

        runSnapshotCycle();
    }

    /**
     * One snapshot cycle: walks plots, emits diffs, ships them when the proxy link allows. Invoked
     * from {@link #onServerTick} every {@link #PUBLISH_INTERVAL_TICKS} ticks.
     */
    public void runSnapshotCycle() {
        MasuPlots mod = MasuPlots.getInstance();
        ServerLevel hubLevel = mod.getHubLevel();
        if (hubLevel == null) return;
        PlotSavedData data = PlotSavedData.get(hubLevel);
        if (data == null) return;
        String hubDim = MasuPlotsConfig.HUB_DIMENSION_KEY.get();

        Collection<Plot> plots = data.getAllPlots();
        PublishedWaresCache warehouse = PublishedWaresCache.get(hubLevel);

        // After a restart, the first diff compares against wares persisted on disk. Wares that
        // vanished meanwhile are sent as removals instead of being forgotten.
        seedFromCacheOnce(warehouse);

        // A reconnect re-arms the full-sync path.
        if (CrossProxyClient.consumeReconnectFlag()) firstPublishSinceReset = true;

        Map<UUID, PlotSummary> currentPlots = new HashMap<>();
        Map<String, WareEntry> currentWares = new HashMap<>();
        int totalWareCount = 0;
        boolean capReached = false;
        int skippedPlotCount = 0;

        for (Plot plot : plots) {
            PlotSummary summary = buildPlotSummary(plot, hubDim);
            currentPlots.put(plot.getPlotId(), summary);

            // Unlisted plots still publish a summary but contribute no wares. None of their
            // earlier wares are carried forward, so the diff reports those as removed.
            if (!plot.isListedAsShop()) continue;
            AABB aabb = plot.getCachedAabb();
            if (lightmansScanDisabled || !areAllAabbChunksLoaded(hubLevel, aabb)) {
                // Carry forward existing wares for the skipped plot rather than dropping them, so
                // the proxy still sees the most recent known inventory.
                carryForwardPlotWares(plot.getPlotId(), currentWares);
                // Carried-forward wares still count toward MAX_WARES_PER_SNAPSHOT.
                totalWareCount += countWaresForPlot(plot.getPlotId(), currentWares);
                continue;
            }

            // Stage this plot's wares in a buffer and commit them only once the scan finishes. A
            // LinkageError (incompatible Lightman's Currency jar) can surface mid-scan, and without
            // staging it would leave a partial set in currentWares. The compare below would then read
            // the missing ones as removed.
            List<WareEntry> plotStage = scanPlotWares(hubLevel, plot, aabb);
            if (plotStage == null) {
                carryForwardPlotWares(plot.getPlotId(), currentWares);
                totalWareCount += countWaresForPlot(plot.getPlotId(), currentWares);
                continue;
            }

            // A plot's wares are taken all or none. For example, with 2000 counted and a plot of
            // 60, 2060 > 2048 skips this plot, but later smaller plots may still fit.
            if (totalWareCount + plotStage.size() > MAX_WARES_PER_SNAPSHOT) {
                capReached = true;
                skippedPlotCount++;
                carryForwardPlotWares(plot.getPlotId(), currentWares);
                totalWareCount += countWaresForPlot(plot.getPlotId(), currentWares);
                continue;
            }

            for (WareEntry staged : plotStage) {
                currentWares.put(staged.getWareId(), staged);
            }
            totalWareCount += plotStage.size();
        }

        if (capReached) {
            MasuPlots.LOGGER.warn(
                    "SnapshotPublisher: ware count exceeded cap ({}); {} plot(s) skipped this cycle (their previous wares carried forward).",
                    MAX_WARES_PER_SNAPSHOT, skippedPlotCount);
        }

        List<PlotSummary> plotsAdd = new ArrayList<>();
        for (PlotSummary cur : currentPlots.values()) {
            PlotSummary prev = lastPublishedPlots.get(cur.getPlotId());
            // Only entries whose equals() differs from the baseline are resent.
            if (prev == null || !prev.equals(cur)) plotsAdd.add(cur);
        }
        List<UUID> plotsRemove = new ArrayList<>();
        for (UUID id : lastPublishedPlots.keySet()) {
            if (!currentPlots.containsKey(id)) plotsRemove.add(id);
        }

        List<WareEntry> waresAdd = new ArrayList<>();
        for (WareEntry cur : currentWares.values()) {
            WareEntry prev = lastPublishedWares.get(cur.getWareId());
            if (prev == null || !prev.equals(cur)) waresAdd.add(cur);
        }
        List<String> waresRemove = new ArrayList<>();
        for (String id : lastPublishedWares.keySet()) {
            if (!currentWares.containsKey(id)) waresRemove.add(id);
        }

        // Refresh local snapshot views so local lookups reflect the cycle we just did, regardless
        // of whether the proxy link is up.
        latestPlots = new ArrayList<>(currentPlots.values());
        latestWares = new ArrayList<>(currentWares.values());
        latestSnapshotEpochMillis = System.currentTimeMillis();

        if (!waresAdd.isEmpty() || !waresRemove.isEmpty()) {
            // The disk cache is rewritten only when the ware set changed. Plot-only changes leave
            // it untouched.
            warehouse.replaceWith(currentWares.values());
        }

        boolean fullSync = firstPublishSinceReset;
        if (fullSync) {
            // A full sync sends every entry and no removals, because the receiver clears its state
            // when the flag is set.
            plotsAdd = new ArrayList<>(currentPlots.values());
            plotsRemove = new ArrayList<>();
            waresAdd = new ArrayList<>(currentWares.values());
            waresRemove = new ArrayList<>();
        }

        // Promote current to "last published" baseline regardless of send-success; the next cycle
        // diffs against this state.
        lastPublishedPlots.clear();
        // The baseline holds what was scanned or carried forward, not what the proxy confirmed. A
        // send the gate drops is not retried as a diff.
        lastPublishedPlots.putAll(currentPlots);
        lastPublishedWares.clear();
        lastPublishedWares.putAll(currentWares);

        // Gate on link + one-per-reconnect; the gate decides whether full sync stays armed.
        PublishGate.Decision gate = PublishGate.decide(CrossProxyClient.isLinked(), fullSync);
        // This is assigned before the send check, so a gated-off cycle can keep full sync armed
        // for the next one.
        firstPublishSinceReset = gate.fullSyncArmedAfter();
        if (!gate.send()) return;

        // Skip empty plot deltas unless this is a full sync.
        if (fullSync || !plotsAdd.isEmpty() || !plotsRemove.isEmpty()) {
            // The full-sync plot delta is sent even when empty, so the receiver still clears stale
            // plots.
            CrossProxyClient.sendPlotsDelta(new CrossProxyPayloads.PlotsDelta(plotsAdd, plotsRemove, fullSync));
        }
        // The ware delta is split across as many frames as needed. Removals and the fullSync flag
        // go only with the first frame.
        sendWaresInFrames(waresAdd, waresRemove, fullSync);
    }

    /**
     * If the last published snapshot is older than {@code maxAgeMillis}, synchronously re-run a
     * snapshot cycle and update {@link #latestPlots}/{@link #latestWares}.
     */
    public void refreshIfOlderThan(long maxAgeMillis) {
        // latestSnapshotEpochMillis starts at 0, so the first call runs a cycle for any realistic
        // maxAgeMillis.
        if ((System.currentTimeMillis() - latestSnapshotEpochMillis) < maxAgeMillis) return;
        // This resets the counter so the tick loop doesn't run another cycle right after this one.
        tickCounter = 0; // restart the tick interval
        runSnapshotCycle();
    }

    /** Seeds {@link #lastPublishedWares} from the disk cache exactly once. */
    private void seedFromCacheOnce(PublishedWaresCache warehouse) {
        if (seededFromCache) return;
        // The flag is set before reading, so the cache is read at most once until reset().
        seededFromCache = true;
        for (WareEntry w : warehouse.getWares()) {
            lastPublishedWares.put(w.getWareId(), w);
        }
    }

    /**
     * Scans one listed plot's Lightman's-Currency traders into a staging list. Returns the list on
     * success, or {@code null} if the scan was interrupted (a {@link LinkageError} from a
     * mismatched Lightman's Currency build), in which case nothing is committed and the plot's
     * previously published wares are preserved via carry-forward. Disables the Lightman scan for
     * the rest of the session so it isn't retried every cycle.
     */
    private List<WareEntry> scanPlotWares(ServerLevel hubLevel, Plot plot, AABB aabb) {
        List<WareEntry> plotStage = new ArrayList<>();
        try {
            // The filter keeps only traders whose canonical position lies inside the plot's shape.
            // Being inside its bounding box is not enough.
            LightmansCompat.forEachTraderBE(hubLevel, aabb,
                    canonical -> plot.getShape().contains(canonical.m_123341_(), canonical.m_123342_(), canonical.m_123343_()),
                    be -> plotStage.addAll(readTraderWares(be, plot)));
            return plotStage;
        } catch (LinkageError incompatibleLightmans) {
            // Later cycles go straight to carry-forward for every listed plot.
            lightmansScanDisabled = true;
            MasuPlots.LOGGER.error(
                    "SnapshotPublisher: this Lightman's Currency build does not match the API MasuPlots was built against; wares keep their last published state until the server restarts.",
                    incompatibleLightmans);
            return null;
        }
    }

    private static void sendWaresInFrames(List<WareEntry> addedOrUpdated, List<String> removed, boolean fullSync) {
        // Frame size is measured as the UTF-8 byte length of each ware's JSON.
        List<List<WareEntry>> frames = WareBudget.splitIntoFrames(addedOrUpdated,
                w -> w.toJson().toString().getBytes(StandardCharsets.UTF_8).length,
                WareBudget.PROXY_FRAME_BUDGET_BYTES);
        for (int frameIdx = 0; frameIdx < frames.size(); frameIdx++) {
            boolean isFirst = frameIdx == 0;
            List<WareEntry> frameAdded = frames.get(frameIdx);
            // Only frame 0 carries removals and the full-sync flag, so the receiver clears once
            // and later frames just add.
            List<String> frameRemoved = isFirst ? removed : List.of();
            boolean frameFullSync = isFirst ? fullSync : false;
            CrossProxyClient.sendWaresDelta(
                    new CrossProxyPayloads.WaresDelta(frameAdded, frameRemoved, frameFullSync));
        }
    }

    private static boolean areAllAabbChunksLoaded(ServerLevel level, AABB aabb) {
        // Flooring before the shift keeps negative coordinates in the right chunk. For example,
        // -16.5 floors to -17, and -17 >> 4 = -2, whereas a plain int cast gives -16 >> 4 = -1.
        int cxMin = (int) Math.floor(aabb.f_82288_) >> 4;
        int cxMax = (int) Math.floor(aabb.f_82291_) >> 4;
        int czMin = (int) Math.floor(aabb.f_82290_) >> 4;
        int czMax = (int) Math.floor(aabb.f_82293_) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                if (!level.m_7232_(cx, cz)) return false;
            }
        }
        return true;
    }

    /**
     * Copies into {@code sink} the previously-published wares that belong to {@code plotId}. Used
     * when a plot is skipped this cycle (cap reached / chunk unloaded / mid-scan LinkageError) so
     * their wares aren't accidentally treated as "removed" by the diff.
     */
    private void carryForwardPlotWares(UUID plotId, Map<String, WareEntry> sink) {
        for (WareEntry prev : lastPublishedWares.values()) {
            // equals() is called on plotId, so wares with a null plot id never match.
            if (plotId.equals(prev.getPlotId())) {
                sink.put(prev.getWareId(), prev);
            }
        }
    }

    private static int countWaresForPlot(UUID plotId, Map<String, WareEntry> source) {
        int count = 0;
        for (WareEntry w : source.values()) {
            if (plotId.equals(w.getPlotId())) count++;
        }
        return count;
    }

    /** Resets internal diff state. */
    public void reset() {
        this.tickCounter = 0;
        this.lastPublishedPlots.clear();
        this.lastPublishedWares.clear();
        this.latestPlots = new ArrayList<>();
        this.latestWares = new ArrayList<>();
        this.latestSnapshotEpochMillis = 0L;
        this.firstPublishSinceReset = true;
        // Clearing these lets the next cycle reseed from disk and try the Lightman scan again.
        this.seededFromCache = false;
        this.lightmansScanDisabled = false;
    }

    public List<PlotSummary> snapshotPlots() { return latestPlots; }

    public List<WareEntry> snapshotWares() { return latestWares; }

    /* -- Helpers -- */

    private static PlotSummary buildPlotSummary(Plot plot, String hubDimension) {
        BlockPos pos = plot.resolveHomePosition();
        return new PlotSummary(
                plot.getPlotId(),
                plot.getDisplayName(),
                plot.getOwner(),
                plot.getOwnerName(),
                plot.getPriceBronze(),
                plot.getState().name(),
                plot.isShopOpen(),
                plot.getShopMessage(),
                pos,
                hubDimension);
    }

    private static List<WareEntry> readTraderWares(BlockEntity be, Plot plot) {
        BlockPos canonical = LightmansCompat.getTraderCanonicalPos(be);
        // A trader without a canonical position contributes no wares, since the ware id depends on
        // it.
        if (canonical == null) return Collections.emptyList();
        UUID traderOwner = LightmansCompat.getTraderOwnerUuid(be);
        // Wares are attributed to the plot owner, not the trader's own owner.
        UUID listingOwner = plot.getOwner();

        List<LightmansCompat.TraderTradeInfo> trades = LightmansCompat.readItemTrades(be);
        if (trades.isEmpty()) return Collections.emptyList();

        List<WareEntry> out = new ArrayList<>(trades.size());
        for (LightmansCompat.TraderTradeInfo t : trades) {
            // Empty sell stacks are not listed.
            if (t.sellItem == null || t.sellItem.m_41619_()) continue;
            // The bundle size is clamped to at least 1.
            int bundleSize = Math.max(1, t.sellItem.m_41613_());
            int tradesAvailable = t.stock;
            int units = t.stock * bundleSize;

            ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(t.sellItem.m_41720_());
            // Items with no registry key are dropped, because the entry needs one.
            if (itemKey == null) continue;
            String displayName = stripFormatting(t.sellItem.m_41786_());
            String nbtBase64 = null;
            if (t.sellItem.m_41782_()) {
                CompoundTag tag = t.sellItem.m_41783_();
                // Item NBT is passed through WareBudget.keepNbtWithinBudget before it is stored.
                nbtBase64 = WareBudget.keepNbtWithinBudget(WareEntry.encodeItemNbt(tag));
            }

            WareEntry.TradeSlot sell1 = encodeStackToSlot(t.sellItem1);
            WareEntry.TradeSlot barter0 = null;
            WareEntry.TradeSlot barter1 = null;
            if (t.kind == WareEntry.TradeKind.BARTER) {
                barter0 = encodeStackToSlot(t.barterItem0);
                barter1 = encodeStackToSlot(t.barterItem1);
            }

            // The id comes from the plot, trader position and trade index, so the same trade keeps
            // its id across cycles, which the diff relies on.
            String wareId = WareIds.computeWareId(plot.getPlotId(), canonical, t.tradeIndex);
            out.add(new WareEntry(
                    wareId,
                    itemKey,
                    nbtBase64,
                    displayName,
                    bundleSize,
                    t.bronzeCost,
                    t.priceDisplay,
                    units,
                    tradesAvailable,
                    t.kind,
                    listingOwner,
                    plot.getPlotId(),
                    canonical,
                    sell1,
                    barter0,
                    barter1));
        }
        return out;
    }

    private static WareEntry.TradeSlot encodeStackToSlot(ItemStack stack) {
        // A null or empty stack yields no slot, the same as an unregistered item.
        if (stack == null || stack.m_41619_()) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return null;
        String nbt = null;
        if (stack.m_41782_()) nbt = WareBudget.keepNbtWithinBudget(WareEntry.encodeItemNbt(stack.m_41783_()));
        return new WareEntry.TradeSlot(
                key,
                Math.max(1, stack.m_41613_()),
                nbt,
                stripFormatting(stack.m_41786_()));
    }

    private static String stripFormatting(Component component) {
        // A null component becomes an empty string; otherwise only the plain text of the component
        // is kept.
        return component == null ? "" : component.getString();
    }
}
