package com.bralevo.masuplots.server.upkeep;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.economy.PaymentResolver;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.S2CUpkeepNotice;
import com.bralevo.masuplots.common.persistence.PlotSavedData;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.upkeep.UpkeepReminders;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Owner-facing upkeep reminders, pushed to the client ahead of upkeep coming due.
 *
 * <p>A plot reminds its owner at most once per billing.
 *
 * <p>The rules - what counts as "due soon", when a warning is owed, how the
 * entries sort - are in {@link UpkeepReminders}. This class only gathers plot
 * data and puts it on the wire.
 */
public final class UpkeepReminderService {
    /** A summary entry and the reminder it is sorted by. */
    private record SummaryLine(
            S2CUpkeepNotice.Entry entry,
            UpkeepReminders.Reminder reminder) {}

    /** {@link UpkeepReminders#billingMillis} already warned about, per plot. */
    private final Map<UUID, Long> remindedBillingByPlotId = new HashMap<>();

    /** Server stopped: forget all reminder state. */
    public void clear() {
        remindedBillingByPlotId.clear();
    }

    /**
     * Sends a one-time reminder if {@code plot} is about to be billed and has
     * not already been warned about this billing. A no-op for unowned plots
     * and offline owners.
     */
    public void remindIfDue(Plot plot, MinecraftServer server, long nowMillis) {
        if (plot.getOwner() == null) return;

        UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
        // 0 stands for "never reminded". The map lives only in memory, so after clear() or a
        // restart the same billing can be reminded again.
        long remindedFor = remindedBillingByPlotId.getOrDefault(plot.getPlotId(), 0L);
        if (!UpkeepReminders.shouldRemind(ledger, plot.getUpkeepBronze(), nowMillis,
                warningMillis(), remindedFor)) {
            return;
        }

        ServerPlayer owner = server.m_6846_().m_11259_(plot.getOwner());
        if (owner == null) return;

        // Recorded only once the owner is known to be online, so an offline owner is reminded on a
        // later run while the warning still applies.
        remindedBillingByPlotId.put(plot.getPlotId(), UpkeepReminders.billingMillis(ledger));
        UpkeepReminders.Reminder reminder = UpkeepReminders.dueSoon(ledger, plot.getUpkeepBronze());
        send(owner, S2CUpkeepNotice.Kind.REMINDER, List.of(entryFor(plot, reminder, nowMillis)));
    }

    /**
     * Sends the login summary: every plot of {@code owner} that has a login
     * status, most urgent first. Nothing is sent while upkeep is disabled.
     */
    public void sendLoginSummary(ServerPlayer owner) {
        if (!MasuPlotsConfig.UPKEEP_ENABLED.get()) return;
        ServerLevel hubLevel = MasuPlots.getInstance().getHubLevel();
        if (hubLevel == null) return;
        long now = System.currentTimeMillis();

        List<SummaryLine> lines = new ArrayList<>();
        for (Plot plot : PlotSavedData.get(hubLevel).getAllPlots()) {
            // equals against a null owner is false, so unowned plots are skipped.
            if (!owner.m_142081_().equals(plot.getOwner())) continue;
            UpkeepTimeline.Ledger ledger = plot.toUpkeepLedger();
            Optional<UpkeepReminders.Reminder> status = UpkeepReminders.loginStatus(
                    ledger, plot.getUpkeepBronze(), now, warningMillis());
            if (status.isEmpty()) continue;

            // The summary is itself a reminder, so do not warn again later.
            if (status.get().status() == UpkeepReminders.Status.DUE_SOON) {
                remindedBillingByPlotId.put(plot.getPlotId(), UpkeepReminders.billingMillis(ledger));
            }
            lines.add(new SummaryLine(entryFor(plot, status.get(), now), status.get()));
        }
        if (lines.isEmpty()) return;   // nothing to report: stay quiet

        // List.sort is stable, so entries of equal urgency keep the plot iteration order.
        lines.sort(Comparator.comparing(SummaryLine::reminder, UpkeepReminders.MOST_URGENT_FIRST));
        send(owner, S2CUpkeepNotice.Kind.LOGIN_SUMMARY,
                lines.stream().map(SummaryLine::entry).toList());
    }

    private static S2CUpkeepNotice.Entry entryFor(Plot plot,
            UpkeepReminders.Reminder reminder, long nowMillis) {
        return new S2CUpkeepNotice.Entry(plot.getPlotId(), plot.getDisplayName(),
                reminder.status(), reminder.remainingMillis(nowMillis),
                reminder.amountBronze(), plot.isAutoPay());
    }

    private static void send(ServerPlayer owner, S2CUpkeepNotice.Kind kind,
            List<S2CUpkeepNotice.Entry> entries) {
        // The balance is read when the notice is built and travels in the packet.
        long balanceBronze = PaymentResolver.totalAvailable(owner).getBronzeUnits();

        MasuPlotsChannel.sendToPlayer(owner, new S2CUpkeepNotice(kind, balanceBronze, entries));
    }

    private static long warningMillis() {
        // Recomputed from config on each call.
        return UpkeepReminders.warningMillis(MasuPlotsConfig.WARNING_HOURS_BEFORE_DUE.get());
    }
}
