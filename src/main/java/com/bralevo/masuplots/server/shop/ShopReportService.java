package com.bralevo.masuplots.server.shop;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.cross.PlotSummary;
import com.bralevo.masuplots.common.persistence.PlayerShopFavorites;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.server.notification.ChatNotice;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player-facing shop report workflow.
 *
 * <p>Flow:</p>
 * <ol>
 *   <li>Checks that the target is currently a listed shop and that the
 *       reporter is not on cooldown.</li>
 *   <li>Records the report for the cooldown.</li>
 *   <li>Logs the report at INFO level.</li>
 *   <li>Notifies admins, including the {@code /plot admin closeshop} command
 *       for the plot.</li>
 * </ol>
 */
public final class ShopReportService {

    private ShopReportService() {}

    /**
     * Snapshot of the fields a report needs, built from either a live Plot or a PlotSummary.
     * listedAsShop is fixed when the record is built, so reportShop checks that snapshot.
     */
    public record ReportTarget(UUID plotId, String displayName,
                               UUID ownerId, String ownerName,
                               String shopMessage, boolean listedAsShop) {

        public static ReportTarget of(Plot plot) {
            return new ReportTarget(
                plot.getPlotId(),
                plot.getDisplayName(),
                plot.getOwner(),
                plot.getOwnerName(),
                plot.getShopMessage(),
                plot.isListedAsShop()
            );
        }

        public static ReportTarget of(PlotSummary summary) {
            return new ReportTarget(
                summary.getPlotId(),
                summary.getName(),
                summary.getOwnerUuid(),
                summary.getOwnerName(),
                summary.getShopMessage(),
                summary.isListedAsShop()
            );
        }

        /**
         * An empty name counts as missing. The fallback is the first 8 characters of the UUID
         * string, e.g. "123e4567-e89b-..." gives "123e4567"; a null id gives "<no owner>".
         */
        String ownerLabel() {
            if (ownerName != null && !ownerName.isEmpty()) return ownerName;
            return ownerId == null ? "<no owner>" : ownerId.toString().substring(0, 8);
        }
    }

    /**
     * Submit a report. Returns false without side-effects if the target is no
     * longer a listed shop, or if the reporter is on cooldown.
     */
    public static boolean reportShop(ServerPlayer reporter,
                                     ReportTarget target,
                                     PlayerShopFavorites cooldownStore) {
        if (!target.listedAsShop()) {
            ChatNotice.send(reporter, "That plot is no longer listed as a shop.",
                ChatFormatting.YELLOW);
            return false;
        }

        // The cooldown is read before it is recorded, so a refused attempt does not restart it.
        long remainingMillis = cooldownStore.getReportCooldownRemainingMillis(reporter.m_142081_());
        if (remainingMillis > 0) {
            ChatNotice.send(reporter,
                "You can report again in " + formatDuration(remainingMillis) + ".",
                ChatFormatting.YELLOW);
            return false;
        }

        // Recorded before logging and notifying. Past this point the method always returns true.
        cooldownStore.recordReport(reporter.m_142081_());

        String reporterName = reporter.m_36316_().getName();
        MasuPlots.LOGGER.info(
            "SHOP REPORT: {} reported plot \"{}\" (id={}, owner={}). Shop message: \"{}\"",
            reporterName, target.displayName(), target.plotId(),
            target.ownerLabel(), target.shopMessage()
        );

        // Admin broadcast. The chat copy shows the first 8 chars of the plot id
        // for /plot admin closeshop; the log line above has the full UUID.
        String closeHint = MasuPlotsConfig.IS_TRADE_HUB.get()
            ? "Use /plot admin closeshop " + target.plotId().toString().substring(0, 8) + " to close."
            : "Close it on the trade hub with /plot admin closeshop "
                + target.plotId().toString().substring(0, 8) + ".";
        MinecraftServer server = reporter.m_20194_();
        // With no server, admins get no notice, but the cooldown is already set and the reporter
        // is still told it succeeded.
        if (server != null) {
            ChatNotice.sendToAdmins(server,
                reporterName + " reported shop \"" + target.displayName() + "\""
                    + " (run by " + target.ownerLabel() + "). "
                    + "Message: \"" + target.shopMessage() + "\". "
                    + closeHint,
                ChatFormatting.GOLD);
        }

        ChatNotice.send(reporter,
            "Report submitted. Admins notified.",
            ChatFormatting.GREEN);
        return true;
    }

    /**
     * Truncates toward zero: 125_999 ms is 125 s, giving "2m 5s"; 999 ms gives "0s". Under a
     * minute, only seconds are shown.
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L;
        long remainingSeconds = seconds % 60L;
        if (minutes > 0) return minutes + "m " + remainingSeconds + "s";
        return remainingSeconds + "s";
    }
}
