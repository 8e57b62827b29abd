/*
 * Holds one plot's footprint, prices, owner, trusted players, upkeep lifecycle and owner settings,
 * and saves and loads them as a CompoundTag. Upkeep code reads the eight lifecycle fields as a
 * snapshot through toUpkeepLedger and writes the result back through applyUpkeepLedger.
 * clearOwnership resets the owner-side settings and applies Ledger.available(). toNbt writes every
 * field under a fixed key, leaving nullable ones out. fromNbt builds a plot through the
 * constructor and then overwrites each field from those keys. Footprint changes should go through
 * setShape, which drops the cached bounds and any home override the new shape no longer contains.
 */
package com.bralevo.masuplots.common.plot;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.economy.MoneyAmount;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.phys.AABB;

/**
 * A single plot: its {@link PlotShape} footprint, pricing, ownership, upkeep lifecycle state
 * and owner settings, with an NBT round-trip.
 */
public final class Plot {
    /**
     * Identity of the plot; fromNbt reads it back under "PlotId" before anything else, because the
     * constructor needs it.
     */
    private final UUID plotId;
    private String displayName;
    private PlotShape shape;

    /**
     * Asking price in bronze, starting at 0; clearOwnership leaves it in place, unlike
     * paidPriceBronze.
     */
    private long priceBronze;
    /** The price actually paid at purchase time, in bronze; reset to 0 when ownership is cleared. */
    private long paidPriceBronze;
    /**
     * Upkeep charge per cycle in bronze; like the price, it survives clearOwnership.
     */
    private long upkeepBronze;
    /**
     * In this class only the constructor (0) and fromNbt assign the interval; there is no setter.
     */
    private int upkeepIntervalDays;

    /**
     * Starts as AVAILABLE; after construction only applyUpkeepLedger and fromNbt change it.
     */
    private PlotState state;
    /**
     * Null means unowned; the "Owner" key is written only when this is set.
     */
    private UUID owner;
    /**
     * The getter hands out this live set, so callers that add or remove entries change the plot
     * directly; clearOwnership empties it in place.
     */
    private final Set<UUID> trustedPlayers;

    // Lifecycle timestamps, epoch millis.
    private long purchasedAtEpochMillis;
    /**
     * Part of the upkeep ledger snapshot, but it also has its own setter for direct adjustment.
     */
    private long nextUpkeepDueEpochMillis;
    /** Outstanding upkeep debt, in bronze. */
    private long accumulatedDebtBronze;
    /**
     * Carried through the ledger snapshot; 0 after construction.
     */
    private long vacationPausedUntilEpochMillis;

    /** Upkeep cycles paid in advance. */
    private int prePaidCycles;

    /**
     * Bitmask read and written through PlotFlags; clearOwnership resets it to 0.
     */
    private int flags;
    /**
     * Nullable; clearOwnership does not touch it, so it outlives the owner.
     */
    private UUID factorySnapshotId;
    /**
     * Nullable; cleared with ownership and also by setShape when the new shape no longer contains
     * it.
     */
    private BlockPos homeOverride;
    /** Hologram position override; null when unset. */
    private BlockPos hologramOverride;
    /** Whether the hologram is shown; stored separately from {@link #hologramOverride}. */
    private boolean hologramEnabled;

    /** Cached owner name for display; empty when unknown. */
    private String ownerName;

    // Ends of the grace, frozen and repossession windows, epoch millis.
    private long graceEndsAtEpochMillis;
    /**
     * These window ends change only through applyUpkeepLedger and fromNbt.
     */
    private long frozenEndsAtEpochMillis;
    private long repossessionWindowEndsAtEpochMillis;

    // Owner-controlled shop listing fields; cleared with ownership.
    private boolean shopOpen;
    /**
     * Stored non-null by the constructor and setter; getShopMessage still maps null to empty.
     */
    private String shopMessage;
    /** Auto-pay setting; defaults on. */
    private boolean autoPay;
    /** Arrival-greeting title; empty means the plot name gets shown instead. */
    private String greetingTitle;
    /** Arrival-greeting subtitle; empty means no second line. */
    private String greetingSubtitle;

    /** Lazily computed bounds of {@link #shape}; reset when the shape changes. */
    private transient AABB cachedAabb;

    /**
     * Sets only identity, name and shape; paid price, timestamps, debt and prepaid cycles keep
     * Java's 0, and the snapshot and override positions stay null. fromNbt relies on these
     * defaults for keys it does not find.
     */
    public Plot(UUID plotId, String displayName, PlotShape shape) {
        this.plotId = plotId;
        this.displayName = displayName;
        this.shape = shape;
        this.priceBronze = 0L;
        this.upkeepBronze = 0L;
        this.upkeepIntervalDays = 0;
        this.state = PlotState.AVAILABLE;
        this.owner = null;
        this.trustedPlayers = new HashSet<>();
        this.flags = 0;
        this.shopOpen = false;
        this.shopMessage = "";
        this.autoPay = true;
        this.greetingTitle = "";
        this.greetingSubtitle = "";
        this.hologramEnabled = false;
        this.ownerName = "";
    }

    public UUID getPlotId() { return plotId; }
    public String getDisplayName() { return displayName; }
    public PlotShape getShape() { return shape; }
    public long getPriceBronze() { return priceBronze; }
    public void setPriceBronze(long priceBronze) { this.priceBronze = priceBronze; }
    /** Price as typed {@link MoneyAmount}. */
    public MoneyAmount getPriceMoney() { return MoneyAmount.ofBronze(priceBronze); }

    public long getPaidPriceBronze() { return paidPriceBronze; }
    public void setPaidPriceBronze(long paidPriceBronze) { this.paidPriceBronze = paidPriceBronze; }

    public long getUpkeepBronze() { return upkeepBronze; }
    public void setUpkeepBronze(long upkeepBronze) { this.upkeepBronze = upkeepBronze; }
    public MoneyAmount getUpkeepMoney() { return MoneyAmount.ofBronze(upkeepBronze); }

    public int getUpkeepIntervalDays() { return upkeepIntervalDays; }
    public PlotState getState() { return state; }
    public UUID getOwner() { return owner; }
    public void setOwner(UUID owner) { this.owner = owner; }
    /**
     * Returns the backing set itself, not a copy.
     */
    public Set<UUID> getTrustedPlayers() { return trustedPlayers; }

    public long getPurchasedAtEpochMillis() { return purchasedAtEpochMillis; }
    public void setPurchasedAtEpochMillis(long value) { this.purchasedAtEpochMillis = value; }
    public long getNextUpkeepDueEpochMillis() { return nextUpkeepDueEpochMillis; }
    public void setNextUpkeepDueEpochMillis(long value) { this.nextUpkeepDueEpochMillis = value; }
    public long getAccumulatedDebtBronze() { return accumulatedDebtBronze; }
    public long getVacationPausedUntilEpochMillis() { return vacationPausedUntilEpochMillis; }
    public int getPrePaidCycles() { return prePaidCycles; }

    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    /**
     * With flags 0, setFlag(PlotFlags.FLAG_MOBS, true) makes flags 2 and hasFlag(FLAG_MOBS) true;
     * passing false clears only that bit.
     */
    public boolean hasFlag(int flag) { return PlotFlags.has(flags, flag); }
    public void setFlag(int flag, boolean enabled) { this.flags = PlotFlags.set(flags, flag, enabled); }

    public UUID getFactorySnapshotId() { return factorySnapshotId; }
    public void setFactorySnapshotId(UUID id) { this.factorySnapshotId = id; }
    public BlockPos getHomeOverride() { return homeOverride; }
    public void setHomeOverride(BlockPos pos) { this.homeOverride = pos; }
    public BlockPos getHologramOverride() { return hologramOverride; }
    public void setHologramOverride(BlockPos pos) { this.hologramOverride = pos; }
    public boolean isHologramEnabled() { return hologramEnabled; }
    public void setHologramEnabled(boolean enabled) { this.hologramEnabled = enabled; }

    /**
     * Never returns null, whichever path stored the field.
     */
    public String getOwnerName() { return ownerName == null ? "" : ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName == null ? "" : ownerName; }

    public long getGraceEndsAtEpochMillis() { return graceEndsAtEpochMillis; }
    public long getFrozenEndsAtEpochMillis() { return frozenEndsAtEpochMillis; }
    public long getRepossessionWindowEndsAtEpochMillis() { return repossessionWindowEndsAtEpochMillis; }

    /** Owner opt-in shop flag; see {@link #isListedAsShop()}. */
    public boolean isShopOpen() { return shopOpen; }
    public void setShopOpen(boolean shopOpen) { this.shopOpen = shopOpen; }
    public String getShopMessage() { return shopMessage == null ? "" : shopMessage; }
    public void setShopMessage(String shopMessage) {
        this.shopMessage = shopMessage == null ? "" : shopMessage;
    }

    public boolean isAutoPay() { return autoPay; }
    public void setAutoPay(boolean autoPay) { this.autoPay = autoPay; }

    /** Arrival-greeting title as stored, possibly empty (plot name shows instead). */
    public String getGreetingTitle() { return greetingTitle; }
    /** Arrival-greeting subtitle as stored, possibly empty. */
    public String getGreetingSubtitle() { return greetingSubtitle; }

    /** Sets the arrival greeting; a null title or subtitle is stored as empty. */
    public void setGreeting(String title, String subtitle) {
        this.greetingTitle = title == null ? "" : title;
        this.greetingSubtitle = subtitle == null ? "" : subtitle;
    }

    /**
     * Whether this plot is listed as a shop: it must be OWNED or in GRACE, have its shop open,
     * and carry a non-blank shop message.
     */
    public boolean isListedAsShop() {
        // Example: an OWNED plot with the shop open and the message "  " is not listed, because
        // the trimmed message is empty.
        if (state != PlotState.OWNED && state != PlotState.GRACE) {
            return false;
        }
        if (!shopOpen) {
            return false;
        }
        // getShopMessage is used rather than the field so a null message counts as blank instead
        // of throwing.
        return !getShopMessage().trim().isEmpty();
    }

    /** Project the lifecycle fields this plot owns into an {@link UpkeepTimeline.Ledger} snapshot. */
    public UpkeepTimeline.Ledger toUpkeepLedger() {
        // Arguments are positional and must stay in the Ledger record's component order; swapping
        // two long timestamps would still compile.
        return new UpkeepTimeline.Ledger(
                state,
                nextUpkeepDueEpochMillis,
                graceEndsAtEpochMillis,
                frozenEndsAtEpochMillis,
                repossessionWindowEndsAtEpochMillis,
                accumulatedDebtBronze,
                prePaidCycles,
                vacationPausedUntilEpochMillis);
    }

    /** Apply an {@link UpkeepTimeline.Ledger} snapshot back to the inline lifecycle fields. */
    public void applyUpkeepLedger(UpkeepTimeline.Ledger ledger) {
        // Overwrites all eight lifecycle fields at once, mirroring toUpkeepLedger, so a snapshot
        // taken and applied unchanged leaves the plot as it was.
        this.state = ledger.state();
        this.nextUpkeepDueEpochMillis = ledger.nextUpkeepDueMillis();
        this.graceEndsAtEpochMillis = ledger.graceEndsMillis();
        this.frozenEndsAtEpochMillis = ledger.frozenEndsMillis();
        this.repossessionWindowEndsAtEpochMillis = ledger.repossessionEndsMillis();
        this.accumulatedDebtBronze = ledger.debtBronze();
        this.prePaidCycles = ledger.prePaidCycles();
        this.vacationPausedUntilEpochMillis = ledger.vacationPausedUntilMillis();
    }

    /**
     * Resets owner-side data only; shape, name, price, upkeep and interval, purchase time, factory
     * snapshot and the hologram settings are left as they were.
     */
    public void clearOwnership() {
        this.owner = null;
        this.ownerName = "";
        this.trustedPlayers.clear();
        this.flags = 0;
        this.homeOverride = null;
        this.paidPriceBronze = 0L;
        this.shopOpen = false;
        this.shopMessage = "";
        this.autoPay = true;
        // Routed through setGreeting so both greeting fields end up empty strings, never null.
        setGreeting("", "");
        // Applied last, replacing state, every lifecycle timestamp, debt and prepaid cycles with
        // the values in Ledger.available().
        applyUpkeepLedger(UpkeepTimeline.Ledger.available());
    }

    /**
     * Computed on first use and kept until setShape clears it, so later calls do not recompute the
     * bounds.
     */
    public AABB getCachedAabb() {
        if (cachedAabb == null) {
            cachedAabb = shape.computeAabb();
        }
        return cachedAabb;
    }

    /** Replace this plot's footprint, dropping the cached AABB and any home override now outside the new footprint. */
    public void setShape(PlotShape newShape) {
        // The cache is cleared first so the next getCachedAabb call reflects the new shape.
        this.shape = newShape;
        this.cachedAabb = null;
        // The override is tested with its X, Y and Z against the new shape and kept only if
        // contained.
        if (homeOverride != null
                && !newShape.contains(homeOverride.m_123341_(), homeOverride.m_123342_(), homeOverride.m_123343_())) {
            this.homeOverride = null;
        }
    }

    /** Resolve home position: {@code homeOverride} if present, else the footprint centroid at the shape's ground surface height. */
    public BlockPos resolveHomePosition() {
        if (homeOverride != null) {
            return homeOverride;
        }
        // Element 0 is used as X and element 1 as Z; floor rounds negatives down, so a centroid X
        // of -3.5 becomes -4, where a plain int cast would give -3.
        double[] centroid = shape.computeCentroid();
        return new BlockPos((int) Math.floor(centroid[0]), shape.groundSurfaceY(), (int) Math.floor(centroid[1]));
    }

    // -------------------------------------------------------------------------------
    // NBT round-trip
    // -------------------------------------------------------------------------------

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // Keys here must match the ones fromNbt reads; nullable fields are written only when set,
        // so loading checks for them first.
        tag.m_128362_("PlotId", plotId);
        // A null display name is saved as an empty string.
        tag.m_128359_("DisplayName", displayName == null ? "" : displayName);
        tag.m_128365_("Shape", shape.toNbt());
        tag.m_128356_("PriceBronze", priceBronze);
        tag.m_128356_("PaidPriceBronze", paidPriceBronze);
        tag.m_128356_("UpkeepBronze", upkeepBronze);
        tag.m_128405_("UpkeepIntervalDays", upkeepIntervalDays);
        // Saved by enum constant name and turned back into a state by PlotState.fromName on load.
        tag.m_128359_("State", state.name());
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        // Each trusted UUID is written as its string form; fromNbt parses these back one by one.
        ListTag trustedList = new ListTag();
        for (UUID trustedId : trustedPlayers) {
            trustedList.add(StringTag.m_129297_(trustedId.toString()));
        }
        tag.m_128365_("Trusted", trustedList);
        tag.m_128356_("PurchasedAt", purchasedAtEpochMillis);
        tag.m_128356_("NextUpkeepDue", nextUpkeepDueEpochMillis);
        tag.m_128356_("AccumulatedDebt", accumulatedDebtBronze);
        tag.m_128356_("VacationPausedUntil", vacationPausedUntilEpochMillis);
        tag.m_128405_("PrePaidCycles", prePaidCycles);
        tag.m_128405_("Flags", flags);
        if (factorySnapshotId != null) {
            tag.m_128362_("FactorySnapshot", factorySnapshotId);
        }
        // Saved as three separate int keys and left out entirely when there is no override.
        if (homeOverride != null) {
            tag.m_128405_("HomeX", homeOverride.m_123341_());
            tag.m_128405_("HomeY", homeOverride.m_123342_());
            tag.m_128405_("HomeZ", homeOverride.m_123343_());
        }
        if (hologramOverride != null) {
            tag.m_128405_("HologramX", hologramOverride.m_123341_());
            tag.m_128405_("HologramY", hologramOverride.m_123342_());
            tag.m_128405_("HologramZ", hologramOverride.m_123343_());
        }
        tag.m_128356_("GraceEndsAt", graceEndsAtEpochMillis);
        tag.m_128356_("FrozenEndsAt", frozenEndsAtEpochMillis);
        tag.m_128356_("RepoWindowEndsAt", repossessionWindowEndsAtEpochMillis);
        tag.m_128379_("ShopOpen", shopOpen);
        tag.m_128359_("ShopMessage", shopMessage == null ? "" : shopMessage);
        tag.m_128379_("AutoPay", autoPay);
        // No null guard is needed; only the constructor and setGreeting assign these, and both
        // store non-null text.
        tag.m_128359_("GreetingTitle", greetingTitle);
        tag.m_128359_("GreetingSubtitle", greetingSubtitle);
        tag.m_128379_("HologramEnabled", hologramEnabled);
        tag.m_128359_("OwnerName", ownerName == null ? "" : ownerName);
        return tag;
    }

    public static Plot fromNbt(CompoundTag tag) {
        // Identity, name and shape are read first because the constructor requires them;
        // everything else overwrites the defaults afterwards.
        UUID plotId = tag.m_128342_("PlotId");
        String displayName = tag.m_128461_("DisplayName");
        PlotShape shape = PlotShape.fromNbt(tag.m_128469_("Shape"));
        Plot plot = new Plot(plotId, displayName, shape);
        plot.priceBronze = tag.m_128454_("PriceBronze");
        plot.paidPriceBronze = tag.m_128454_("PaidPriceBronze");
        plot.upkeepBronze = tag.m_128454_("UpkeepBronze");
        plot.upkeepIntervalDays = tag.m_128451_("UpkeepIntervalDays");
        // Restores the state from the name written by toNbt.
        plot.state = PlotState.fromName(tag.m_128461_("State"));
        if (tag.m_128403_("Owner")) {
            plot.owner = tag.m_128342_("Owner");
        }
        // Entries are parsed one at a time so a malformed UUID is logged and skipped instead of
        // failing the whole plot load.
        ListTag trustedList = tag.m_128437_("Trusted", 8);
        for (int trustedIndex = 0; trustedIndex < trustedList.size(); trustedIndex++) {
            try {
                plot.trustedPlayers.add(UUID.fromString(trustedList.m_128778_(trustedIndex)));
            } catch (IllegalArgumentException invalidUuid) {
                MasuPlots.LOGGER.warn(
                        "Plot: skipping invalid trusted UUID '{}'", trustedList.m_128778_(trustedIndex), invalidUuid);
            }
        }
        plot.purchasedAtEpochMillis = tag.m_128454_("PurchasedAt");
        plot.nextUpkeepDueEpochMillis = tag.m_128454_("NextUpkeepDue");
        plot.accumulatedDebtBronze = tag.m_128454_("AccumulatedDebt");
        plot.vacationPausedUntilEpochMillis = tag.m_128454_("VacationPausedUntil");
        plot.prePaidCycles = tag.m_128451_("PrePaidCycles");
        plot.flags = tag.m_128451_("Flags");
        if (tag.m_128403_("FactorySnapshot")) {
            plot.factorySnapshotId = tag.m_128342_("FactorySnapshot");
        }
        // The override is restored only when the check passes for all three keys; otherwise it
        // stays null from the constructor.
        if (tag.m_128441_("HomeX") && tag.m_128441_("HomeY") && tag.m_128441_("HomeZ")) {
            plot.homeOverride = new BlockPos(
                    tag.m_128451_("HomeX"),
                    tag.m_128451_("HomeY"),
                    tag.m_128451_("HomeZ"));
        }
        if (tag.m_128441_("HologramX") && tag.m_128441_("HologramY") && tag.m_128441_("HologramZ")) {
            plot.hologramOverride = new BlockPos(
                    tag.m_128451_("HologramX"),
                    tag.m_128451_("HologramY"),
                    tag.m_128451_("HologramZ"));
        }
        plot.graceEndsAtEpochMillis = tag.m_128454_("GraceEndsAt");
        plot.frozenEndsAtEpochMillis = tag.m_128454_("FrozenEndsAt");
        plot.repossessionWindowEndsAtEpochMillis = tag.m_128454_("RepoWindowEndsAt");
        // The shop message and owner name are assigned directly rather than through their setters;
        // their getters still substitute empty for null.
        plot.shopOpen = tag.m_128471_("ShopOpen");
        plot.shopMessage = tag.m_128461_("ShopMessage");
        // A missing AutoPay key defaults to on, matching fresh plots.
        plot.autoPay = !tag.m_128441_("AutoPay") || tag.m_128471_("AutoPay");
        // Greeting text is cleaned and cut to its length limits on load.
        plot.setGreeting(PlotGreeting.storedTitle(tag.m_128461_("GreetingTitle")),
                PlotGreeting.storedSubtitle(tag.m_128461_("GreetingSubtitle")));
        // A missing key here leaves the hologram disabled, the same as on a fresh plot.
        plot.hologramEnabled = tag.m_128471_("HologramEnabled");
        plot.ownerName = tag.m_128461_("OwnerName");
        return plot;
    }
}
