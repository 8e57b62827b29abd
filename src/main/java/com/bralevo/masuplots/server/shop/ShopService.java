package com.bralevo.masuplots.server.shop;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side shop operations on plots.
 *
 * <ul>
 *   <li>{@link #setShop(ServerPlayer, UUID, String, boolean)} applies an owner
 *       edit after pre-flights against state.</li>
 *   <li>{@link #forceCloseOnStateTransition(Plot)} closes a shop but keeps
 *       its message.</li>
 *   <li>{@link #hardClear(Plot)} is what the sale flow uses.</li>
 * </ul>
 */
public final class ShopService {

    /** Maximum length of an owner-authored shop message. */
    public static final int MAX_MESSAGE_LENGTH = 180;

    private ShopService() {}

    /** Every plot currently listed as a shop. Hub-side only. */
    public static List<Plot> listOpenShops(ServerLevel hubLevel) {
        // Returns a new list, empty when no plot is listed.
        List<Plot> result = new ArrayList<>();
        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        for (Plot plot : savedData.getAllPlots()) {
            if (plot.isListedAsShop()) result.add(plot);
        }
        return result;
    }

    /**
     * Owner edits their shop. Applies sanitization and the OWNED/GRACE gate
     * for opening; returns true on success, false otherwise.
     */
    public static boolean setShop(ServerPlayer owner, UUID plotId, String message, boolean open) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) {
            ChatNotice.send(owner, "Hub world unavailable.", ChatFormatting.RED);
            return false;
        }
        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        Plot plot = savedData.getPlotById(plotId);
        // A null owner never equals the caller's id, so unowned plots are refused here.
        if (plot == null || !owner.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(owner, "Plot not found or not owned by you.", ChatFormatting.YELLOW);
            return false;
        }

        String safeMessage = sanitizeMessage(message);
        // Warns only when the raw input is over the cap and sanitizing changed it. A short message
        // that only lost control characters is not logged.
        if (message != null && !safeMessage.equals(message)
                && message.length() > MAX_MESSAGE_LENGTH) {
            MasuPlots.LOGGER.warn(
                "ShopService: truncated over-length shop message from {} (was {} chars)",
                owner.m_36316_().getName(), message.length());
        }

        // Closing skips both the state gate and the empty-message check, so an owner can close in
        // any state.
        if (open) {
            // A shop may only be opened on OWNED or GRACE plots.
            if (plot.getState() != PlotState.OWNED
                    && plot.getState() != PlotState.GRACE) {
                ChatNotice.send(owner,
                    "Shop can only be opened on OWNED or GRACE plots.",
                    ChatFormatting.YELLOW);
                return false;
            }
            // A whitespace-only message counts as empty.
            if (safeMessage.trim().isEmpty()) {
                ChatNotice.send(owner,
                    "Set a shop message before opening your shop.",
                    ChatFormatting.YELLOW);
                // Still persist the message, but leave the shop closed.
                plot.setShopMessage(safeMessage);
                // Forced closed so that a shop that was open stays closed once its message is
                // emptied.
                plot.setShopOpen(false);
                savedData.markChanged();
                PlotSyncBroadcaster.broadcastPlotUpdated(plot);
                return false;
            }
        }

        // Shared save path for closing and for a valid open: persist, mark dirty, then sync.
        plot.setShopMessage(safeMessage);
        plot.setShopOpen(open);
        savedData.markChanged();
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        return true;
    }

    /**
     * Closes the shop on a state transition. Safe to call on any plot,
     * idempotent, does not broadcast (the caller is expected to).
     */
    public static void forceCloseOnStateTransition(Plot plot) {
        // Neither marks data changed nor broadcasts. The caller must do both.
        if (plot == null) return;
        if (plot.isShopOpen()) {
            plot.setShopOpen(false);
            // The shop message is kept.
        }
    }

    /**
     * Closes the shop and wipes its message. Used by
     * {@code TransferService.acceptTransfer} and the admin close.
     */
    public static void hardClear(Plot plot) {
        // Like forceCloseOnStateTransition, this does not mark changed or broadcast;
        // closeShopByAdmin and acceptTransfer do that after calling it.
        if (plot == null) return;
        plot.setShopOpen(false);
        plot.setShopMessage("");
    }

    /**
     * Admin force-close + message-wipe. Logs at WARN with the admin name so
     * moderation actions are auditable.
     */
    public static boolean closeShopByAdmin(ServerPlayer admin, UUID plotId) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) {
            ChatNotice.send(admin, "Hub world unavailable.", ChatFormatting.RED);
            return false;
        }
        PlotSavedData savedData = PlotSavedData.get(hubLevel);
        Plot plot = savedData.getPlotById(plotId);
        if (plot == null) {
            ChatNotice.send(admin, "Plot not found.", ChatFormatting.YELLOW);
            return false;
        }
        // A listing exists if the shop is open or a message is kept, so a closed shop that kept
        // its message can still be wiped.
        if (!plot.isShopOpen() && plot.getShopMessage().isEmpty()) {
            ChatNotice.send(admin, "Plot has no shop listing.", ChatFormatting.GRAY);
            return false;
        }

        String ownerLabel = plot.getOwner() == null ? "<no owner>" : plot.getOwner().toString().substring(0, 8);
        // Logged before hardClear so the prior message is still available to record.
        MasuPlots.LOGGER.warn(
            "ADMIN ACTION: {} force-closed shop on plot {} (owner={}). Prior message: \"{}\"",
            admin.m_36316_().getName(), plot.getPlotId(),
            ownerLabel, plot.getShopMessage()
        );

        hardClear(plot);
        savedData.markChanged();
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);

        ChatNotice.send(admin,
            "Shop closed and message cleared on " + plot.getDisplayName() + ".",
            ChatFormatting.GREEN);
        // Also tell the owner if they're online.
        if (plot.getOwner() != null) {
            // The owner is told only when a server is reachable and the owner is online.
            ServerPlayer online = admin.m_20194_() == null ? null
                : admin.m_20194_().m_6846_().m_11259_(plot.getOwner());
            if (online != null) {
                ChatNotice.send(online,
                    "Your shop listing on " + plot.getDisplayName()
                    + " was closed by an admin.",
                    ChatFormatting.YELLOW);
            }
        }
        return true;
    }

    /** Strip control characters, collapse blank lines and truncate to MAX_MESSAGE_LENGTH. */
    static String sanitizeMessage(String raw) {
        // Null becomes "". Control characters other than \n (including \r and tabs) are removed
        // before collapsing, e.g. "a\r\n\r\nb" becomes "a\n\nb", then "a\nb".
        if (raw == null) return "";
        // Drop ASCII control characters but preserve newlines
        // (owners may want multi-line descriptions).
        String stripped = raw
            .replaceAll("[\\p{Cntrl}&&[^\\n]]", "")
            // Collapse runs of newlines into one.
            .replaceAll("\\n{2,}", "\n");
        // Hard cap — MAX_MESSAGE_LENGTH is measured on the post-sanitize string.
        if (stripped.length() > MAX_MESSAGE_LENGTH) {
            // Keeps the first MAX_MESSAGE_LENGTH chars, e.g. a 200-char result keeps 180.
            stripped = stripped.substring(0, MAX_MESSAGE_LENGTH);
        }
        return stripped;
    }
}
