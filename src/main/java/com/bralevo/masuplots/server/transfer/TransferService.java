package com.bralevo.masuplots.server.transfer;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.TransferOffers;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.bralevo.masuplots.server.notification.ChatNotice;
import com.bralevo.masuplots.server.notification.PlotSyncBroadcaster;
import com.bralevo.masuplots.server.shop.ShopService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side plot-transfer workflow.
 *
 * <p>Flow: sender issues an offer via {@link #initiateTransfer}; the recipient
 * either calls {@link #acceptTransfer}/{@link #declineTransfer} or lets the
 * offer expire after {@value #TRANSFER_TIMEOUT_MILLIS} ms. Raw state lives in
 * {@link TransferOffers}; this class handles validation and notifications.</p>
 *
 * <p>Expiration is swept by a server-tick listener so an ignored offer does
 * not silently block the recipient's future offers.</p>
 */
public final class TransferService {

    /** Offer timeout: 60 seconds. */
    private static final long TRANSFER_TIMEOUT_MILLIS = 60_000L;

    /** How often (in ticks) we sweep expired offers. 20 ticks = 1 second. */
    private static final int SWEEP_INTERVAL_TICKS = 20;

    /**
     * All pending offers for this instance live only in this object; clear() drops them with no
     * notices.
     */
    private final TransferOffers offers = new TransferOffers();

    /**
     * Initiate a transfer offer from {@code sender} for plot {@code plotId} to
     * {@code recipient}. Returns false if it couldn't be placed (hub
     * unavailable, wrong owner, plot not found, upkeep unpaid, recipient
     * already has a pending offer, plot has its own pending offer, or
     * recipient is at the plot cap).
     */
    public boolean initiateTransfer(ServerPlayer sender, ServerPlayer recipient, UUID plotId) {
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        // Returns false without telling the sender.
        if (hubLevel == null) return false;
        PlotSavedData data = PlotSavedData.get(hubLevel);
        Plot plot = data.getPlotById(plotId);
        if (plot == null || !sender.m_142081_().equals(plot.getOwner())) {
            ChatNotice.send(sender, "You don't own that plot.", ChatFormatting.RED);
            return false;
        }
        // Only a plot with its upkeep paid may be transferred.
        if (!com.bralevo.masuplots.common.upkeep.UpkeepTimeline.isTransferable(plot.toUpkeepLedger())) {
            ChatNotice.send(sender,
                "Only a plot with its upkeep paid can be transferred.",
                ChatFormatting.YELLOW);
            return false;
        }

        String recipientName = recipient.m_36316_().getName();
        // One timestamp is used for the sweep, both live checks and the expiry, so they all agree.
        long now = System.currentTimeMillis();

        // Sweep first so an expired offer doesn't block re-offers.
        announceExpired(sender.f_8924_, now);

        // A recipient may hold at most one live offer, and a plot may be in at most one.
        Optional<TransferOffers.Offer> recipientSlot = offers.liveOfferFor(recipient.m_142081_(), now);
        if (recipientSlot.isPresent()) {
            ChatNotice.send(sender,
                recipientName + " already has a pending offer (expires in "
                + recipientSlot.get().secondsLeft(now) + " s).",
                ChatFormatting.YELLOW);
            return false;
        }
        Optional<TransferOffers.Offer> plotBusy = offers.liveOfferOnPlot(plotId, now);
        if (plotBusy.isPresent()) {
            ChatNotice.send(sender,
                plot.getDisplayName() + " already has an offer out.",
                ChatFormatting.YELLOW);
            return false;
        }

        // Enforce the plot cap against the recipient. Counts the recipient's
        // current ownership, not pending offers (pending offers can be rejected).
        if (recipientAtPlotCap(data, recipient)) {
            ChatNotice.send(sender,
                recipientName + " has reached the plot cap.",
                ChatFormatting.YELLOW);
            return false;
        }

        // Build and place the offer.
        TransferOffers.Offer offer = new TransferOffers.Offer(
            plotId, plot.getDisplayName(),
            sender.m_142081_(), sender.m_36316_().getName(),
            recipient.m_142081_(), recipientName,
            now + TRANSFER_TIMEOUT_MILLIS
        );
        offers.place(offer, now);

        // The "60s" in this text is written out by hand; change it together with
        // TRANSFER_TIMEOUT_MILLIS.
        ChatNotice.send(recipient,
            sender.m_36316_().getName() + " offers you plot " + plot.getDisplayName()
            + ". Press J and open the Offers tab to accept (60s).",
            ChatFormatting.AQUA);
        ChatNotice.send(sender, "Offer sent.", ChatFormatting.GRAY);
        return true;
    }

    /**
     * Sender-initiated cancel of an outstanding offer for the given plot.
     * Unilaterally clears the offer and notifies the recipient.
     */
    public boolean cancelOffer(ServerPlayer sender, Plot plot) {
        long now = System.currentTimeMillis();
        // Sweeping first means an already-expired offer is announced as expired, and this call
        // then reports no offer out.
        announceExpired(sender.f_8924_, now);
        Optional<TransferOffers.Offer> cancelled = offers.cancel(plot.getPlotId(), sender.m_142081_(), now);
        if (cancelled.isEmpty()) {
            ChatNotice.send(sender, plot.getDisplayName() + " has no offer out.", ChatFormatting.YELLOW);
            return false;
        }
        TransferOffers.Offer o = cancelled.get();
        ChatNotice.send(sender, "Offer for " + o.plotName() + " to " + o.recipientName() + " withdrawn.",
            ChatFormatting.GRAY);
        ServerPlayer recipient = sender.f_8924_.m_6846_().m_11259_(o.recipientId());
        if (recipient != null) {
            ChatNotice.send(recipient,
                o.senderName() + " withdrew the offer for " + o.plotName() + ".",
                ChatFormatting.YELLOW);
        }
        return true;
    }

    /** Accept a pending offer; transfers ownership if still valid. */
    public boolean acceptTransfer(ServerPlayer recipient) {
        // Sweep so a racing expiry can't silently win.
        announceExpired(recipient.f_8924_, System.currentTimeMillis());

        // take removes the offer before validation, so every rejection below uses it up; the
        // sender must offer again.
        Optional<TransferOffers.Offer> maybe = offers.take(recipient.m_142081_());
        if (maybe.isEmpty()) {
            ChatNotice.send(recipient, "No pending transfer.", ChatFormatting.YELLOW);
            return false;
        }
        TransferOffers.Offer offer = maybe.get();

        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return false;
        PlotSavedData data = PlotSavedData.get(hubLevel);
        Plot plot = data.getPlotById(offer.plotId());

        // Revalidated because the plot may have been deleted, changed owner, or fallen behind on
        // upkeep since the offer.
        if (plot == null
                || !offer.senderId().equals(plot.getOwner())
                || !com.bralevo.masuplots.common.upkeep.UpkeepTimeline.isTransferable(plot.toUpkeepLedger())) {
            // Tell the recipient that the offer is dead and let the sender know
            // the transfer did not go through.
            ChatNotice.send(recipient, "Original offer is no longer valid.", ChatFormatting.RED);
            tellSender(recipient.f_8924_, offer,
                recipient.m_36316_().getName() + " could not accept " + offer.plotName()
                + ": the plot can no longer be transferred.");
            return false;
        }

        // Enforce the plot cap at accept-time in case the recipient acquired
        // plots after the offer was sent. Reject without changing any
        // ownership state.
        if (recipientAtPlotCap(data, recipient)) {
            ChatNotice.send(recipient,
                "You have reached the plot cap ("
                    + MasuPlotsConfig.PLOT_CAP.get() + ").",
                ChatFormatting.YELLOW);
            tellSender(recipient.f_8924_, offer,
                recipient.m_36316_().getName() + " could not accept " + offer.plotName()
                + ": they have reached the plot cap.");
            return false;
        }

        // Reassign ownership.
        plot.setOwner(recipient.m_142081_());
        plot.setOwnerName(recipient.m_36316_().getName());
        // Reset the trust list to just the previous owner.
        plot.getTrustedPlayers().clear();
        plot.getTrustedPlayers().add(offer.senderId());
        // Reset the home override so the new owner lands on the default home.
        plot.setHomeOverride(null);
        // Wipe flags, restore autopay and clear the greeting left by the seller.
        plot.setFlags(0);
        plot.setAutoPay(true);
        plot.setGreeting("", "");
        // Close the shop and wipe its message.
        com.bralevo.masuplots.server.shop.ShopService.hardClear(plot);
        // Marked changed before the notices, and broadcast last.
        data.markChanged();

        ChatNotice.send(recipient, "You now own " + plot.getDisplayName() + ".", ChatFormatting.GREEN);
        tellSender(recipient.f_8924_, offer,
            recipient.m_36316_().getName() + " accepted " + plot.getDisplayName() + ".");
        PlotSyncBroadcaster.broadcastPlotUpdated(plot);
        return true;
    }

    /**
     * True when {@code recipient} already owns at or above the current
     * {@link MasuPlotsConfig#PLOT_CAP} and lacks the bypass permission.
     */
    private static boolean recipientAtPlotCap(PlotSavedData data, ServerPlayer recipient) {
        // A player with no plots counts as 0. At cap means count >= cap, e.g. cap 3 and owning 3
        // refuses a fourth. The bypass permission is consulted only when at cap.
        int count = data.countPlotsByOwner().getOrDefault(recipient.m_142081_(), 0);
        int cap = MasuPlotsConfig.PLOT_CAP.get();
        if (count < cap) return false;
        return !com.bralevo.masuplots.common.permission.PermissionHelper.hasPermission(
            recipient, com.bralevo.masuplots.common.permission.PermissionHelper.PLOT_CAP_BYPASS);
    }

    /** Decline a pending offer. */
    public void declineTransfer(ServerPlayer recipient) {
        announceExpired(recipient.f_8924_, System.currentTimeMillis());
        Optional<TransferOffers.Offer> maybe = offers.take(recipient.m_142081_());
        // No pending offer means no message at all.
        if (maybe.isEmpty()) return;
        ChatNotice.send(recipient, "Transfer declined.", ChatFormatting.GRAY);
        tellSender(recipient.f_8924_, maybe.get(),
            recipient.m_36316_().getName() + " declined your offer for "
            + maybe.get().plotName() + ".");
    }

    /** Query live offer destined for the recipient (without mutating the map). */
    public Optional<TransferOffers.Offer> liveOfferFor(ServerPlayer recipient) {
        // Read-only: neither sweeps nor announces expiry.
        return offers.liveOfferFor(recipient.m_142081_(), System.currentTimeMillis());
    }

    /** Query any live offer already issued for this plot. */
    public Optional<TransferOffers.Offer> liveOfferOnPlot(UUID plotId) {
        return offers.liveOfferOnPlot(plotId, System.currentTimeMillis());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent evt) {
        // Runs once per tick, in the END phase only.
        if (evt.phase != TickEvent.Phase.END) return;
        MinecraftServer server = MasuPlots.getServer();
        if (server == null) return;
        // Sweeps every SWEEP_INTERVAL_TICKS ticks, so announcements may lag expiry by up to that
        // interval. Entry points also sweep before acting.
        if ((server.m_129921_() % SWEEP_INTERVAL_TICKS) != 0) return;
        announceExpired(server, System.currentTimeMillis());
    }

    /**
     * Offline senders or recipients are not told; there is no later retry.
     */
    private void announceExpired(MinecraftServer server, long nowMillis) {
        for (TransferOffers.Offer expired : offers.sweepExpired(nowMillis)) {
            ServerPlayer sender = server.m_6846_().m_11259_(expired.senderId());
            if (sender != null) {
                ChatNotice.send(sender,
                    "Your offer for " + expired.plotName() + " to "
                    + expired.recipientName() + " expired.", ChatFormatting.YELLOW);
            }
            ServerPlayer recipient = server.m_6846_().m_11259_(expired.recipientId());
            if (recipient != null) {
                ChatNotice.send(recipient,
                    "The offer for " + expired.plotName() + " expired.",
                    ChatFormatting.YELLOW);
            }
        }
    }

    /** Drop all offers. */
    public void clear() {
        offers.clear();
    }

    /**
     * The message is dropped if the sender is offline.
     */
    private static void tellSender(MinecraftServer server, TransferOffers.Offer offer, String message) {
        ServerPlayer sender = server.m_6846_().m_11259_(offer.senderId());
        if (sender != null) ChatNotice.send(sender, message, ChatFormatting.YELLOW);
    }
}
