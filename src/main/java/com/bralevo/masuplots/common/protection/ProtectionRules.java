package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.common.plot.PlotState;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Pure decision logic for entity and vehicle protection, kept out of the event handlers so it is
 * unit-testable without a running game.
 */
public final class ProtectionRules {

    /** The kind of entity a rule is about. */
    public enum EntityCategory {
        // Another player.
        PLAYER,
        // Hostile mobs.
        HOSTILE,
        // Armor stands, item frames, paintings, and other placed entities.
        DECORATION,
        // Minecarts and boats.
        VEHICLE,
        // Peaceful and neutral mobs.
        CREATURE
    }

    private ProtectionRules() {}

    /**
     * Whether an actor may harm an entity of this category. Actors with modify rights always may;
     * otherwise players and hostiles may always be harmed, decorations never, and vehicles and
     * creatures only outside plots.
     */
    public static boolean mayHarmEntity(EntityCategory category, boolean insidePlot, boolean actorCanModify) {
        // Modify rights override both the category and the position.
        if (actorCanModify) {
            return true;
        }
        switch (category) {
            case PLAYER:
            case HOSTILE:
                return true;
            case DECORATION:
                return false;
            case VEHICLE:
            case CREATURE:
                return !insidePlot;
        }
        // Unreachable for the five current constants. A constant added without a case reaches this
        // throw at runtime.
        throw new IncompatibleClassChangeError();
    }

    /**
     * A storage minecart's contents belong to its home plot, not to the position it is standing on,
     * so its home wins whenever there is one.
     */
    public static <P> P decidingPlot(P standingPlot, P storageMinecartHomePlot) {
        // Returns null only when both arguments are null.
        return storageMinecartHomePlot != null ? storageMinecartHomePlot : standingPlot;
    }

    /**
     * Whether an actor may interact with an entity of this category. Actors with modify rights and
     * interactions with players are always allowed; otherwise nothing inside a plot, and no
     * decorations anywhere.
     */
    public static boolean mayInteractWithEntity(EntityCategory category, boolean insidePlot, boolean actorCanModify) {
        if (actorCanModify) {
            return true;
        }
        // Players are checked before position, so they stay interactable inside plots.
        if (category == EntityCategory.PLAYER) {
            return true;
        }
        if (insidePlot) {
            return false;
        }
        // Outside plots, everything except decorations may be used.
        return category != EntityCategory.DECORATION;
    }

    /** Facts about damage to a player that decide whether it is cancelled. */
    public record PlayerDamage(
            boolean bypassesInvulnerability,
            boolean safeOutsideOwnedPlots,
            PlotPresence victimPresence,
            boolean victimHasStake,
            boolean attackerIsOtherPlayer,
            boolean attackerHasStake,
            boolean attackerInsideSamePlot,
            boolean plotAllowsPvp) {
    }

    /** Where the damaged player stands. */
    public enum PlotPresence {
        OUTSIDE_PLOTS,
        UNOWNED_PLOT,
        OWNED_PLOT
    }

    /**
     * Decides whether damage to a player is cancelled.
     *
     * <p>Damage that bypasses invulnerability is never cancelled. Outside owned plots it is cancelled
     * only when {@code safeOutsideOwnedPlots} is set. Inside an owned plot, a victim without a stake
     * there is always protected; a stakeholder is protected from other players unless the plot allows
     * PvP and the attacker is a stakeholder standing in the same plot.
     */
    public static boolean shouldCancelPlayerDamage(PlayerDamage damage) {
        if (damage.bypassesInvulnerability()) {
            return false;
        }
        // UNOWNED_PLOT is treated the same as standing outside any plot.
        if (damage.victimPresence() != PlotPresence.OWNED_PLOT) {
            return damage.safeOutsideOwnedPlots();
        }
        if (!damage.victimHasStake()) {
            return true;
        }
        // Damage to a stakeholder that is not dealt by another player goes through.
        if (!damage.attackerIsOtherPlayer()) {
            return false;
        }
        // All three must hold. On a PvP plot, a stakeholder attacking from outside that plot is
        // still cancelled.
        boolean consentingPvp = damage.plotAllowsPvp()
                && damage.attackerHasStake()
                && damage.attackerInsideSamePlot();
        return !consentingPvp;
    }

    /**
     * Key for the hub region, where there is no owner. The all-zero UUID is not a value
     * UUID#randomUUID can produce.
     */
    public static final UUID HUB_OWNER_KEY = new UUID(0L, 0L);

    /**
     * The region that decides protection at a position: the owner for owned or grace plots with an
     * owner, the plot id otherwise. All plots of one owner thus share one region.
     */
    public static UUID ownerKey(PlotState state, UUID owner, UUID plotId) {
        // An OWNED or GRACE plot with a null owner falls back to its plot id, as do plots in every
        // other state.
        boolean owned = (state == PlotState.OWNED || state == PlotState.GRACE) && owner != null;
        return owned ? owner : plotId;
    }

    /** Fluids may only flow within one region. */
    public static <K> boolean mayFluidFlow(K fromOwnerKey, K toOwnerKey) {
        // Objects.equals makes two null keys equal, so flow between two null-keyed positions is
        // allowed.
        return Objects.equals(fromOwnerKey, toOwnerKey);
    }

    /**
     * One position below a falling block.
     *
     * @param ownerKey the region at this position, see {@link #ownerKey}
     * @param solid    whether the block at this position ends the fall
     */
    public record FallStep<K>(K ownerKey, boolean solid) {}

    /**
     * True when the falling block would enter another region before reaching a solid block.
     */
    public static <K> boolean fallingBlockMustStop(K currentOwnerKey, List<FallStep<K>> pathBelow) {
        // Steps run from the nearest position downward. With current region A: [A air, B air]
        // gives true, [A air, B solid] gives false, and an empty path gives false.
        for (FallStep<K> step : pathBelow) {
            if (step.solid()) {
                // A solid block ends the fall before any region change below it.
                return false;
            }
            // A solid step returns before this check, so a region change at the landing block
            // itself never stops the fall.
            if (!Objects.equals(currentOwnerKey, step.ownerKey())) {
                return true;
            }
        }
        return false;
    }

    /** A hopper may only pull from a source in its own region. */
    public static <K> boolean mayHopperPullFrom(K hopperOwnerKey, K sourceOwnerKey) {
        return Objects.equals(hopperOwnerKey, sourceOwnerKey);
    }

    /**
     * A hopper minecart may only pull while it has a home, stands in its home region, and the source
     * is in that region too.
     */
    public static <K> boolean mayHopperMinecartPull(K homeOwnerKey, K minecartOwnerKey, K sourceOwnerKey) {
        // A null home always refuses. Example: home A, cart in A, source in B gives false.
        return homeOwnerKey != null
                && Objects.equals(homeOwnerKey, minecartOwnerKey)
                && mayHopperPullFrom(minecartOwnerKey, sourceOwnerKey);
    }

    /** True when a hopper minecart with a home stands outside its home region. */
    public static <K> boolean hopperMinecartLeftHome(K homeOwnerKey, K minecartOwnerKey) {
        // A null home never counts as having left, so lost carts are not reported here.
        return homeOwnerKey != null && !Objects.equals(homeOwnerKey, minecartOwnerKey);
    }

    /** True when every key equals the expected key; true for an empty collection. */
    public static <K> boolean allOwnedBy(K expectedOwnerKey, Collection<K> ownerKeys) {
        // Keys are compared with Objects.equals, so a null expected key matches only null entries.
        for (K ownerKey : ownerKeys) {
            if (!Objects.equals(expectedOwnerKey, ownerKey)) {
                return false;
            }
        }
        return true;
    }
}
