package com.bralevo.masuplots.common.net.packet;

import com.bralevo.masuplots.common.upkeep.UpkeepReminders;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server-&gt;client: an upkeep notice. Two kinds share one wire shape: a reminder and
 * the login summary. Each notice carries the Bronze balance and 1 to
 * {@value #MAX_ENTRIES} plot entries.
 */
public final class S2CUpkeepNotice {

    /** Hard cap on entries per notice - anything beyond this is a malformed packet. */
    private static final int MAX_ENTRIES = 1000;

    public enum Kind {
        /** An upkeep reminder. */
        REMINDER,
        /** The summary shown at login. */
        LOGIN_SUMMARY
    }

    /**
     * One plot line of the notice.
     *
     * @param plotName display name
     * @param status the plot's upkeep status
     * @param remainingMillis remaining time in milliseconds
     * @param amountBronze the amount in Bronze
     * @param autoPay whether the payment is automatic
     */
    public record Entry(UUID plotId, String plotName, UpkeepReminders.Status status,
                        long remainingMillis, long amountBronze, boolean autoPay) {

        /**
         * Field order must match decode: id, name, status, remaining time, amount, auto-pay flag.
         */
        private void encode(FriendlyByteBuf buf) {
            buf.m_130077_(this.plotId);
            buf.m_130070_(this.plotName);
            buf.m_130068_(this.status);
            buf.m_130103_(this.remainingMillis);
            buf.m_130103_(this.amountBronze);
            buf.writeBoolean(this.autoPay);
        }

        private static Entry decode(FriendlyByteBuf buf) {
            // Arguments are evaluated left to right, so the first long read is remainingMillis and
            // the second is amountBronze.
            return new Entry(buf.m_130259_(), buf.m_130277_(),
                    buf.m_130066_(UpkeepReminders.Status.class),
                    buf.m_130258_(), buf.m_130258_(), buf.readBoolean());
        }
    }

    private final Kind kind;
    /** The balance at send time. */
    private final long balanceBronze;
    private final List<Entry> entries;

    public S2CUpkeepNotice(Kind kind, long balanceBronze, List<Entry> entries) {
        // This check applies to notices built on the server as well. A null list throws
        // NullPointerException here, and List.copyOf rejects null entries.
        if (entries.isEmpty() || entries.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException(
                    "An upkeep notice carries 1 to " + MAX_ENTRIES + " entries, got " + entries.size());
        }
        this.kind = kind;
        this.balanceBronze = balanceBronze;
        this.entries = List.copyOf(entries);
    }

    public Kind getKind() { return this.kind; }
    public long getBalanceBronze() { return this.balanceBronze; }
    public List<Entry> getEntries() { return this.entries; }

    public static void encode(S2CUpkeepNotice pkt, FriendlyByteBuf buf) {
        // Kind, balance and count must precede the entries in this order, as decode reads them.
        buf.m_130068_(pkt.kind);
        buf.m_130103_(pkt.balanceBronze);
        buf.m_130130_(pkt.entries.size());
        for (Entry entry : pkt.entries) {
            entry.encode(buf);
        }
    }

    public static S2CUpkeepNotice decode(FriendlyByteBuf buf) {
        Kind kind = buf.m_130066_(Kind.class);
        long balanceBronze = buf.m_130258_();
        int entryCount = buf.m_130242_();
        // The range is checked before the list is sized, so a crafted count cannot force a large
        // allocation.
        if (entryCount < 1 || entryCount > MAX_ENTRIES) {
            throw new IllegalArgumentException("Upkeep notice entry count out of range: " + entryCount);
        }
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            entries.add(Entry.decode(buf));
        }
        return new S2CUpkeepNotice(kind, balanceBronze, entries);
    }
}
