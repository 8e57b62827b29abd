/*
 * Carries the full upkeep and settings view of one plot from server to client. The constructor
 * normalises its input so encode can write every field without null checks. Null strings become ""
 * (state becomes "AVAILABLE"), a null home position becomes BlockPos.f_121853_, a null trusted
 * list becomes empty, and the outgoing-offer time is clamped. encode and decode walk the same
 * fixed field sequence, including a counted list of trusted players whose entries encode
 * themselves. The last four strings carry explicit length limits on both sides. Adding, removing
 * or reordering a field means changing encode, decode and the constructor call in decode together.
 */
package com.bralevo.masuplots.common.net.packet;

import com.bralevo.masuplots.common.plot.PlotGreeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Immutable snapshot: every field is final and is set once, in the constructor.
 */
public final class S2COpenPlotDetail {

    /** UTF-8 worst case: 4 bytes per character. */
    private static final int UTF8_MAX_BYTES_PER_CHAR = 4;
    /** Maximum player name length in characters. */
    private static final int PLAYER_NAME_MAX_LENGTH = 16;

    // Identity
    private final UUID plotId;
    private final String displayName;
    // State and upkeep
    private final String state;
    private final long priceBronze;
    private final long upkeepBronze;
    private final long accumulatedDebtBronze;
    private final int prePaidCycles;
    private final long nextUpkeepDueEpochMillis;
    private final long graceEndsAtEpochMillis;
    private final long frozenEndsAtEpochMillis;
    private final long repossessionWindowEndsAtEpochMillis;
    // Footprint and home position
    private final int footprintWidth;
    /**
     * Exposed through getFootprintL, not through a getter named after depth.
     */
    private final int footprintDepth;
    private final int heightBlocks;
    private final int floorCount;
    private final BlockPos homePos;
    // Settings
    private final int flags;
    /**
     * Written and read as fixed four-byte ints (writeInt/readInt), unlike the counts and sizes
     * around them.
     */
    private final int availableFlags;
    private final boolean hostileSpawningOff;
    private final List<TrustedPlayerEntry> trustedPlayers;
    /**
     * Sent separately from trustedPlayers; nothing here compares it with the list's size.
     */
    private final int trustedCap;
    private final long balanceBronze;
    private final boolean shopOpen;
    private final String shopMessage;
    private final boolean autoPay;
    private final String greetingTitle;
    private final String greetingSubtitle;
    /**
     * An empty string means there is no outgoing offer, and the constructor then forces
     * outgoingOfferMillisLeft to 0.
     */
    private final String outgoingOfferRecipient;
    private final long outgoingOfferMillisLeft;

    public S2COpenPlotDetail(UUID plotId,
                             String displayName,
                             String state,
                             long priceBronze,
                             long upkeepBronze,
                             long accumulatedDebtBronze,
                             int prePaidCycles,
                             long nextUpkeepDueEpochMillis,
                             long graceEndsAtEpochMillis,
                             long frozenEndsAtEpochMillis,
                             long repossessionWindowEndsAtEpochMillis,
                             int footprintWidth,
                             int footprintDepth,
                             int heightBlocks,
                             int floorCount,
                             BlockPos homePos,
                             int flags,
                             int availableFlags,
                             boolean hostileSpawningOff,
                             List<TrustedPlayerEntry> trustedPlayers,
                             int trustedCap,
                             long balanceBronze,
                             boolean shopOpen,
                             String shopMessage,
                             boolean autoPay,
                             String greetingTitle,
                             String greetingSubtitle,
                             String outgoingOfferRecipient,
                             long outgoingOfferMillisLeft) {
        this.plotId = plotId;
        this.displayName = displayName == null ? "" : displayName;
        this.state = state == null ? "AVAILABLE" : state;
        this.priceBronze = priceBronze;
        this.upkeepBronze = upkeepBronze;
        this.accumulatedDebtBronze = accumulatedDebtBronze;
        this.prePaidCycles = prePaidCycles;
        this.nextUpkeepDueEpochMillis = nextUpkeepDueEpochMillis;
        this.graceEndsAtEpochMillis = graceEndsAtEpochMillis;
        this.frozenEndsAtEpochMillis = frozenEndsAtEpochMillis;
        this.repossessionWindowEndsAtEpochMillis = repossessionWindowEndsAtEpochMillis;
        this.footprintWidth = footprintWidth;
        this.footprintDepth = footprintDepth;
        this.heightBlocks = heightBlocks;
        this.floorCount = floorCount;
        // Replacing null here matters because encode writes homePos with no null check of its own.
        this.homePos = homePos == null ? BlockPos.f_121853_ : homePos;
        this.flags = flags;
        this.availableFlags = availableFlags;
        this.hostileSpawningOff = hostileSpawningOff;
        // Copied and wrapped unmodifiable, so the trusted count encode writes always matches the
        // entries it iterates.
        this.trustedPlayers = trustedPlayers == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(trustedPlayers));
        this.trustedCap = trustedCap;
        this.balanceBronze = balanceBronze;
        this.shopOpen = shopOpen;
        this.shopMessage = shopMessage == null ? "" : shopMessage;
        this.autoPay = autoPay;
        this.greetingTitle = greetingTitle == null ? "" : greetingTitle;
        this.greetingSubtitle = greetingSubtitle == null ? "" : greetingSubtitle;
        this.outgoingOfferRecipient = outgoingOfferRecipient == null ? "" : outgoingOfferRecipient;
        // The time left counts only when there is a recipient. An empty recipient gives 0 whatever
        // was passed in; otherwise negative values clamp to 0. Examples: recipient "" with 5000
        // gives 0; a named recipient with -200 gives 0; with 5000 it stays 5000.
        this.outgoingOfferMillisLeft = this.outgoingOfferRecipient.isEmpty()
                ? 0L : Math.max(0L, outgoingOfferMillisLeft);
    }

    public UUID getPlotId() { return plotId; }
    public String getDisplayName() { return displayName; }
    public String getState() { return state; }
    public long getPriceBronze() { return priceBronze; }
    public long getUpkeepBronze() { return upkeepBronze; }
    public long getAccumulatedDebtBronze() { return accumulatedDebtBronze; }
    public int getPrePaidCycles() { return prePaidCycles; }
    public long getNextUpkeepDueEpochMillis() { return nextUpkeepDueEpochMillis; }
    public long getGraceEndsAtEpochMillis() { return graceEndsAtEpochMillis; }
    public long getFrozenEndsAtEpochMillis() { return frozenEndsAtEpochMillis; }
    public long getRepossessionWindowEndsAtEpochMillis() { return repossessionWindowEndsAtEpochMillis; }
    /**
     * The getter suffixes W and L map to footprintWidth and footprintDepth respectively.
     */
    public int getFootprintW() { return footprintWidth; }
    public int getFootprintL() { return footprintDepth; }
    public int getHeightBlocks() { return heightBlocks; }
    public int getFloorCount() { return floorCount; }
    public BlockPos getHomePos() { return homePos; }
    public int getFlags() { return flags; }
    public int getAvailableFlags() { return availableFlags; }
    public boolean isHostileSpawningOff() { return hostileSpawningOff; }
    public List<TrustedPlayerEntry> getTrustedPlayers() { return trustedPlayers; }
    public int getTrustedCap() { return trustedCap; }
    public long getBalanceBronze() { return balanceBronze; }
    public boolean isShopOpen() { return shopOpen; }
    public String getShopMessage() { return shopMessage; }
    public boolean isAutoPay() { return autoPay; }
    public String getGreetingTitle() { return greetingTitle; }
    public String getGreetingSubtitle() { return greetingSubtitle; }
    public String getOutgoingOfferRecipient() { return outgoingOfferRecipient; }
    public long getOutgoingOfferMillisLeft() { return outgoingOfferMillisLeft; }

    /**
     * Fields go out in the same order as the constructor's parameters. The trusted list is written
     * as a count followed by that many entries, between hostileSpawningOff and trustedCap.
     */
    public static void encode(S2COpenPlotDetail packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.plotId);
        buffer.m_130070_(packet.displayName);
        buffer.m_130070_(packet.state);
        buffer.writeLong(packet.priceBronze);
        buffer.writeLong(packet.upkeepBronze);
        buffer.writeLong(packet.accumulatedDebtBronze);
        // The int fields written with m_130130_ (prePaidCycles, the four footprint values, the
        // list count and trustedCap) are read back with m_130242_. Each long here pairs writeLong
        // with readLong.
        buffer.m_130130_(packet.prePaidCycles);
        buffer.writeLong(packet.nextUpkeepDueEpochMillis);
        buffer.writeLong(packet.graceEndsAtEpochMillis);
        buffer.writeLong(packet.frozenEndsAtEpochMillis);
        buffer.writeLong(packet.repossessionWindowEndsAtEpochMillis);
        buffer.m_130130_(packet.footprintWidth);
        buffer.m_130130_(packet.footprintDepth);
        buffer.m_130130_(packet.heightBlocks);
        buffer.m_130130_(packet.floorCount);
        // homePos has already had its null replaced by the constructor. decode reads it with
        // m_130135_ at the same position.
        buffer.m_130064_(packet.homePos);
        buffer.writeInt(packet.flags);
        buffer.writeInt(packet.availableFlags);
        buffer.writeBoolean(packet.hostileSpawningOff);
        buffer.m_130130_(packet.trustedPlayers.size());
        for (TrustedPlayerEntry t : packet.trustedPlayers) {
            t.encode(buffer);
        }
        buffer.m_130130_(packet.trustedCap);
        buffer.writeLong(packet.balanceBronze);
        buffer.writeBoolean(packet.shopOpen);
        // Each string limit here is four times the limit decode passes for the same field:
        // 1024/256, 64/16, 136/34.
        buffer.m_130072_(packet.shopMessage, C2SSetShop.MAX_WIRE_MESSAGE_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
        buffer.writeBoolean(packet.autoPay);
        buffer.m_130072_(packet.greetingTitle, PlotGreeting.TITLE_MAX_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
        buffer.m_130072_(packet.greetingSubtitle, PlotGreeting.SUBTITLE_MAX_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
        buffer.m_130072_(packet.outgoingOfferRecipient,
                PLAYER_NAME_MAX_LENGTH * UTF8_MAX_BYTES_PER_CHAR);
        // The final value in the packet; decode reads it last with m_130258_.
        buffer.m_130103_(packet.outgoingOfferMillisLeft);
    }

    /**
     * Reads everything into locals in the same sequence encode writes it, then hands it all to the
     * constructor. That means decoded values go through the same clamp on outgoingOfferMillisLeft.
     */
    public static S2COpenPlotDetail decode(FriendlyByteBuf buffer) {
        UUID plotId = buffer.m_130259_();
        String displayName = buffer.m_130277_();
        String state = buffer.m_130277_();
        long priceBronze = buffer.readLong();
        long upkeepBronze = buffer.readLong();
        long accumulatedDebtBronze = buffer.readLong();
        int prePaidCycles = buffer.m_130242_();
        long nextUpkeepDueEpochMillis = buffer.readLong();
        long graceEndsAtEpochMillis = buffer.readLong();
        long frozenEndsAtEpochMillis = buffer.readLong();
        long repossessionWindowEndsAtEpochMillis = buffer.readLong();
        int footprintWidth = buffer.m_130242_();
        int footprintDepth = buffer.m_130242_();
        int heightBlocks = buffer.m_130242_();
        int floorCount = buffer.m_130242_();
        BlockPos homePos = buffer.m_130135_();
        int flags = buffer.readInt();
        int availableFlags = buffer.readInt();
        boolean hostileSpawningOff = buffer.readBoolean();
        int trustedCount = buffer.m_130242_();
        // trustedCount both sizes the list and drives the loop; a count of 0 gives an empty list
        // and moves straight on to trustedCap.
        List<TrustedPlayerEntry> trusted = new ArrayList<>(trustedCount);
        for (int i = 0; i < trustedCount; i++) {
            trusted.add(TrustedPlayerEntry.decode(buffer));
        }
        int trustedCap = buffer.m_130242_();
        long balanceBronze = buffer.readLong();
        boolean shopOpen = buffer.readBoolean();
        String shopMessage = buffer.m_130136_(C2SSetShop.MAX_WIRE_MESSAGE_LENGTH);
        boolean autoPay = buffer.readBoolean();
        String greetingTitle = buffer.m_130136_(PlotGreeting.TITLE_MAX_LENGTH);
        String greetingSubtitle = buffer.m_130136_(PlotGreeting.SUBTITLE_MAX_LENGTH);
        // Reads the recipient before the time left. The constructor then zeroes the time left when
        // this string arrives empty.
        String outgoingOfferRecipient = buffer.m_130136_(PLAYER_NAME_MAX_LENGTH);
        long outgoingOfferMillisLeft = buffer.m_130258_();
        return new S2COpenPlotDetail(
                plotId, displayName, state, priceBronze, upkeepBronze, accumulatedDebtBronze,
                prePaidCycles, nextUpkeepDueEpochMillis, graceEndsAtEpochMillis,
                frozenEndsAtEpochMillis, repossessionWindowEndsAtEpochMillis,
                footprintWidth, footprintDepth, heightBlocks, floorCount, homePos,
                flags, availableFlags, hostileSpawningOff, trusted, trustedCap,
                balanceBronze, shopOpen, shopMessage, autoPay,
                greetingTitle, greetingSubtitle, outgoingOfferRecipient, outgoingOfferMillisLeft
        );
    }

    /**
     * A trusted player as a UUID and a name. A null name becomes "" so encode always has a string
     * to write.
     */
    public static final class TrustedPlayerEntry {
        public final UUID playerId;
        public final String playerName;

        public TrustedPlayerEntry(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName == null ? "" : playerName;
        }

        /**
         * Writes the UUID, then the name. decode reads the same two values in that order as
         * left-to-right constructor arguments.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(playerId);
            buffer.m_130070_(playerName);
        }

        public static TrustedPlayerEntry decode(FriendlyByteBuf buffer) {
            return new TrustedPlayerEntry(
                    buffer.m_130259_(),
                    buffer.m_130277_()
            );
        }
    }
}
