package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.MinecartHopper;

/**
 * Tracks the home plot of storage minecarts in their persistent data.
 *
 * <p>A cart is stamped with the plot it stands on when first seen (or the hub when outside any
 * plot), and keeps that home for its lifetime. A hopper minecart marked lost has no home region and
 * pulls nothing.
 */
public final class StorageMinecartHome {
    /**
     * Existing carts carry these exact keys. Renaming them would leave every stamped cart looking
     * unstamped.
     */
    private static final String HOME_TAG = "masuplots:HomePlot";
    private static final String LOST_TAG = "masuplots:HomeLost";

    private StorageMinecartHome() {}

    /** Stamps the cart's home from its current position, unless it already has one. */
    public static void stampIfAbsent(AbstractMinecartContainer minecart) {
        CompoundTag persistentData = minecart.getPersistentData();
        // An existing home is never overwritten here, even a malformed one. readStamp repairs
        // those.
        if (persistentData.m_128441_(HOME_TAG)) {
            return;
        }
        // No plot at the cart's block position stamps the hub marker.
        Plot plot = BlockProtection.findPlotAt(minecart.m_142538_());
        persistentData.m_128359_(HOME_TAG, StorageMinecartStamp.homeValue(plot == null ? null : plot.getPlotId()));
    }

    /** Marks the cart as having lost its home. */
    public static void markLost(MinecartHopper minecart) {
        minecart.getPersistentData().m_128379_(LOST_TAG, true);
    }

    /** The plot the cart's contents belong to, or null for the hub or an unknown plot. */
    public static Plot homePlot(AbstractMinecartContainer minecart) {
        // The lost flag is ignored here, so a lost cart still reports its stamped plot.
        UUID homePlotId = readStamp(minecart).homePlotId();
        return homePlotId == null ? null : findPlot(homePlotId);
    }

    /** The region that speaks for this cart's suction. Null means it has none and must not pull. */
    public static UUID homeOwnerKey(MinecartHopper minecart) {
        StorageMinecartStamp stamp = readStamp(minecart);
        if (stamp.lost()) {
            return null;
        }
        // The hub home and an unknown plot id both pass null to ownerKeyOf.
        return BlockProtection.ownerKeyOf(stamp.homePlotId() == null ? null : findPlot(stamp.homePlotId()));
    }

    private static StorageMinecartStamp readStamp(AbstractMinecartContainer minecart) {
        // Stamping first means the tag is always present before it is parsed.
        stampIfAbsent(minecart);
        CompoundTag persistentData = minecart.getPersistentData();
        String home = persistentData.m_128461_(HOME_TAG);
        StorageMinecartStamp stamp = StorageMinecartStamp.read(home, persistentData.m_128471_(LOST_TAG));
        if (stamp.malformed()) {
            // A malformed tag is logged and reset to the hub, and the cart is marked lost.
            MasuPlots.LOGGER.warn("Storage minecart {} at {} has a malformed {} tag '{}'; it now belongs to the hub and pulls nothing.",
                    minecart.m_142081_(), minecart.m_142538_(), HOME_TAG, home);
            // The tag is rewritten, so the warning appears once per malformed value. Later reads
            // see the hub with LOST_TAG set.
            persistentData.m_128359_(HOME_TAG, StorageMinecartStamp.HUB_HOME);
            persistentData.m_128379_(LOST_TAG, true);
        }
        return stamp;
    }

    private static Plot findPlot(UUID plotId) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // With no hub level, every lookup yields null, exactly like an unknown plot id.
        if (hubLevel == null) {
            return null;
        }
        return PlotSavedData.get(hubLevel).getPlotById(plotId);
    }
}
