/*
 * Carries the server's snapshot for a player's own-plots screen: the plots they own, the transfer
 * offers waiting for them, and a vault stack count. encode writes each list as a count followed by
 * each entry's own encode, then writes the vault count. decode reads the same layout back in the
 * same order and rebuilds the packet through the constructor, so any change to one side must be
 * made on the other too. Each nested entry class pairs an instance encode with a static decode
 * that reads its fields in the order they were written. Their constructors replace null strings
 * with defaults, so every string field has a value when it is encoded.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class S2COpenMyPlots {

    private final List<OwnedPlotEntry> ownedPlots;
    private final List<TransferOfferEntry> incomingOffers;
    /**
     * Written after both lists, so it is the last value decode reads.
     */
    private final int vaultStackCount;

    public S2COpenMyPlots(List<OwnedPlotEntry> ownedPlots,
                          List<TransferOfferEntry> incomingOffers,
                          int vaultStackCount) {
        // The caller's list is copied into a new ArrayList before being wrapped, so later edits to
        // the caller's list do not change what this packet encodes. A null list becomes an empty
        // list, which encodes as a count of 0 and decodes back to an empty list.
        this.ownedPlots = ownedPlots == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(ownedPlots));
        this.incomingOffers = incomingOffers == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(incomingOffers));
        this.vaultStackCount = vaultStackCount;
    }

    /**
     * The list getters return unmodifiable lists; calling add or remove on them throws
     * UnsupportedOperationException.
     */
    public List<OwnedPlotEntry> getOwnedPlots() { return ownedPlots; }
    public List<TransferOfferEntry> getIncomingOffers() { return incomingOffers; }
    public int getVaultStackCount() { return vaultStackCount; }

    /**
     * The layout is: plot count, each plot, offer count, each offer, then the vault count. For
     * example, two plots and no offers write count 2, two plot records, count 0, then the vault
     * count. decode reads this layout field by field, so reordering anything here needs the same
     * change there.
     */
    public static void encode(S2COpenMyPlots packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.ownedPlots.size());
        for (OwnedPlotEntry e : packet.ownedPlots) {
            e.encode(buffer);
        }
        buffer.m_130130_(packet.incomingOffers.size());
        for (TransferOfferEntry t : packet.incomingOffers) {
            t.encode(buffer);
        }
        buffer.m_130130_(packet.vaultStackCount);
    }

    public static S2COpenMyPlots decode(FriendlyByteBuf buffer) {
        // Each count says how many entry decodes follow. A count of 0 leaves that list empty and
        // moves straight on to the next count.
        int plotCount = buffer.m_130242_();
        List<OwnedPlotEntry> plots = new ArrayList<>(plotCount);
        for (int i = 0; i < plotCount; i++) {
            plots.add(OwnedPlotEntry.decode(buffer));
        }
        int offerCount = buffer.m_130242_();
        List<TransferOfferEntry> offers = new ArrayList<>(offerCount);
        for (int i = 0; i < offerCount; i++) {
            offers.add(TransferOfferEntry.decode(buffer));
        }
        int vaultStacks = buffer.m_130242_();
        // Going through the constructor copies the freshly built lists again and makes them
        // unmodifiable.
        return new S2COpenMyPlots(plots, offers, vaultStacks);
    }

    /**
     * One owned plot's values, all final: a UUID, two strings, amounts as longs, one int, and
     * several epoch-millisecond longs.
     */
    public static final class OwnedPlotEntry {
        public final UUID plotId;
        public final String displayName;
        /** Plot state name; defaults to "AVAILABLE" when absent. */
        public final String state;
        public final long upkeepBronze;
        public final long accumulatedDebtBronze;
        public final int prePaidCycles;
        public final long graceEndsAtEpochMillis;
        public final long frozenEndsAtEpochMillis;
        public final long repossessionWindowEndsAtEpochMillis;
        public final long nextUpkeepDueEpochMillis;
        public final long reclaimPriceBronze;

        public OwnedPlotEntry(UUID plotId,
                              String displayName,
                              String state,
                              long upkeepBronze,
                              long accumulatedDebtBronze,
                              int prePaidCycles,
                              long graceEndsAtEpochMillis,
                              long frozenEndsAtEpochMillis,
                              long repossessionWindowEndsAtEpochMillis,
                              long nextUpkeepDueEpochMillis,
                              long reclaimPriceBronze) {
            this.plotId = plotId;
            // The null name becomes "" and the null state becomes "AVAILABLE", so encode's string
            // writes always get a value. plotId is stored exactly as given.
            this.displayName = displayName == null ? "" : displayName;
            this.state = state == null ? "AVAILABLE" : state;
            this.upkeepBronze = upkeepBronze;
            this.accumulatedDebtBronze = accumulatedDebtBronze;
            this.prePaidCycles = prePaidCycles;
            this.graceEndsAtEpochMillis = graceEndsAtEpochMillis;
            this.frozenEndsAtEpochMillis = frozenEndsAtEpochMillis;
            this.repossessionWindowEndsAtEpochMillis = repossessionWindowEndsAtEpochMillis;
            this.nextUpkeepDueEpochMillis = nextUpkeepDueEpochMillis;
            this.reclaimPriceBronze = reclaimPriceBronze;
        }

        /**
         * Writes eleven fields in a fixed order: UUID, two strings, two longs, prePaidCycles
         * through the same buffer method used for list counts, then five longs. decode below must
         * use matching reads in this exact order.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(plotId);
            buffer.m_130070_(displayName);
            buffer.m_130070_(state);
            buffer.writeLong(upkeepBronze);
            buffer.writeLong(accumulatedDebtBronze);
            buffer.m_130130_(prePaidCycles);
            buffer.writeLong(graceEndsAtEpochMillis);
            buffer.writeLong(frozenEndsAtEpochMillis);
            buffer.writeLong(repossessionWindowEndsAtEpochMillis);
            buffer.writeLong(nextUpkeepDueEpochMillis);
            buffer.writeLong(reclaimPriceBronze);
        }

        /**
         * Java evaluates constructor arguments left to right, so the reads happen in the order
         * encode wrote them. The argument list must therefore keep encode's field order.
         */
        public static OwnedPlotEntry decode(FriendlyByteBuf buffer) {
            return new OwnedPlotEntry(
                    buffer.m_130259_(),
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.m_130242_(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong()
            );
        }
    }

    /**
     * One pending transfer offer: a plot UUID, two names, and two longs. A null name becomes "",
     * just as in OwnedPlotEntry.
     */
    public static final class TransferOfferEntry {
        public final UUID plotId;
        public final String plotDisplayName;
        public final String fromPlayerName;
        public final long upkeepBronze;
        public final long expiresAtEpochMillis;

        public TransferOfferEntry(UUID plotId,
                                  String plotDisplayName,
                                  String fromPlayerName,
                                  long upkeepBronze,
                                  long expiresAtEpochMillis) {
            this.plotId = plotId;
            this.plotDisplayName = plotDisplayName == null ? "" : plotDisplayName;
            this.fromPlayerName = fromPlayerName == null ? "" : fromPlayerName;
            this.upkeepBronze = upkeepBronze;
            this.expiresAtEpochMillis = expiresAtEpochMillis;
        }

        /**
         * Writes the UUID, the plot name, the sender name, then two longs. decode reads the same
         * sequence as left-to-right constructor arguments.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(plotId);
            buffer.m_130070_(plotDisplayName);
            buffer.m_130070_(fromPlayerName);
            buffer.writeLong(upkeepBronze);
            buffer.writeLong(expiresAtEpochMillis);
        }

        public static TransferOfferEntry decode(FriendlyByteBuf buffer) {
            return new TransferOfferEntry(
                    buffer.m_130259_(),
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.readLong(),
                    buffer.readLong()
            );
        }
    }
}
