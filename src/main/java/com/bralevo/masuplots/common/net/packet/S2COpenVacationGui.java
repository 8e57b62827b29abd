package com.bralevo.masuplots.common.net.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server-&gt;client: opens the {@code /vacation} GUI with the player's plots and the
 * maximum number of vacation days.
 *
 * <p>Each {@link VacationPlotEntry} carries the plot's display name, the epoch millis its
 * current vacation pauses until, and its state.</p>
 */
public final class S2COpenVacationGui {

    private final List<VacationPlotEntry> plots;
    private final int maxDays;

    /**
     * The list is copied and wrapped read-only, and null becomes an empty list.
     */
    public S2COpenVacationGui(List<VacationPlotEntry> plots, int maxDays) {
        this.plots = plots == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(plots));
        this.maxDays = maxDays;
    }

    public List<VacationPlotEntry> getPlots() { return plots; }
    public int getMaxDays() { return maxDays; }

    /**
     * maxDays goes first, then the entry count. Decode reads them in the same order.
     */
    public static void encode(S2COpenVacationGui pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.maxDays);
        buf.m_130130_(pkt.plots.size());
        for (VacationPlotEntry entry : pkt.plots) entry.encode(buf);
    }

    public static S2COpenVacationGui decode(FriendlyByteBuf buf) {
        int maxDays = buf.m_130242_();
        int count = buf.m_130242_();
        List<VacationPlotEntry> plots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) plots.add(VacationPlotEntry.decode(buf));
        return new S2COpenVacationGui(plots, maxDays);
    }

    /**
     * One plot row in the picker. A missing name becomes empty and a missing state
     * becomes {@code OWNED}.
     */
    public static final class VacationPlotEntry {
        public final UUID plotId;
        public final String plotName;
        public final long currentVacationPausedUntilEpochMillis;
        public final String plotState;

        public VacationPlotEntry(UUID plotId, String plotName,
                                 long currentVacationPausedUntilEpochMillis, String plotState) {
            this.plotId = plotId;
            this.plotName = plotName == null ? "" : plotName;
            this.currentVacationPausedUntilEpochMillis =
                    currentVacationPausedUntilEpochMillis;
            this.plotState = plotState == null ? "OWNED" : plotState;
        }

        /**
         * Field order must match decode: id, name, paused-until millis, state.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(plotId);
            buf.m_130070_(plotName);
            buf.writeLong(currentVacationPausedUntilEpochMillis);
            buf.m_130070_(plotState);
        }

        public static VacationPlotEntry decode(FriendlyByteBuf buf) {
            UUID plotId = buf.m_130259_();
            String plotName = buf.m_130277_();
            long pausedUntil = buf.readLong();
            String state = buf.m_130277_();
            return new VacationPlotEntry(plotId, plotName, pausedUntil, state);
        }
    }
}
