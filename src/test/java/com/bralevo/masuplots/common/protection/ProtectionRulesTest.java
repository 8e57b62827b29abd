/*
 * Tests the rules in ProtectionRules, StorageMinecartStamp and TeleportRules by passing plain
 * values: categories and flags, owner keys as UUIDs, regions as strings and dimension ids as
 * strings. Each assertion pins one row of a rule's truth table.
 */
package com.bralevo.masuplots.common.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.protection.ProtectionRules.EntityCategory;
import com.bralevo.masuplots.common.protection.ProtectionRules.FallStep;
import com.bralevo.masuplots.common.protection.ProtectionRules.PlayerDamage;
import com.bralevo.masuplots.common.protection.ProtectionRules.PlotPresence;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The pure protection rules: entities, player damage, regions, falling blocks, teleports. */
class ProtectionRulesTest {
    /**
     * Two distinct random ids, so an owner key and a plot key differ.
     */
    static final UUID OWNER = UUID.randomUUID();
    static final UUID PLOT = UUID.randomUUID();

    @Test
    void entitiesMayBeHarmedAndUsedByCategoryAndPlace() {
        for (EntityCategory c : EntityCategory.values()) {
            assertTrue(ProtectionRules.mayHarmEntity(c, true, true), c.name());
            assertTrue(ProtectionRules.mayInteractWithEntity(c, true, true), c.name());
        }
        // With only the first flag true, players and hostiles may be harmed but vehicles not; with
        // neither flag, creatures may still be harmed and decorations not.
        assertTrue(ProtectionRules.mayHarmEntity(EntityCategory.PLAYER, true, false));
        assertTrue(ProtectionRules.mayHarmEntity(EntityCategory.HOSTILE, true, false));
        assertFalse(ProtectionRules.mayHarmEntity(EntityCategory.DECORATION, false, false));
        assertFalse(ProtectionRules.mayHarmEntity(EntityCategory.VEHICLE, true, false));
        assertTrue(ProtectionRules.mayHarmEntity(EntityCategory.CREATURE, false, false));

        // Interaction differs from harm: with the first flag alone players may be used and
        // creatures not; with neither flag vehicles may be used and decorations not.
        assertTrue(ProtectionRules.mayInteractWithEntity(EntityCategory.PLAYER, true, false));
        assertFalse(ProtectionRules.mayInteractWithEntity(EntityCategory.CREATURE, true, false));
        assertTrue(ProtectionRules.mayInteractWithEntity(EntityCategory.VEHICLE, false, false));
        assertFalse(ProtectionRules.mayInteractWithEntity(EntityCategory.DECORATION, false, false));

        // The home plot decides when one is given; the plot stood in is used when home is null.
        assertEquals("home", ProtectionRules.decidingPlot("standing", "home"));
        assertEquals("standing", ProtectionRules.decidingPlot("standing", null));
    }

    static PlayerDamage damage(boolean bypass, boolean safeOutside, PlotPresence presence, boolean victimStake,
                               boolean byPlayer, boolean attackerStake, boolean samePlot, boolean pvp) {
        return new PlayerDamage(bypass, safeOutside, presence, victimStake, byPlayer, attackerStake, samePlot, pvp);
    }

    @Test
    void playerDamageIsCancelledUnlessConsentingPvpOrOutsideUnprotected() {
        assertFalse(ProtectionRules.shouldCancelPlayerDamage(damage(true, true, PlotPresence.OWNED_PLOT, false, true, false, false, false)));
        // Outside plots, safeOutside true cancels; in an unowned plot with it false, a player's
        // hit lands.
        assertTrue(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OUTSIDE_PLOTS, false, false, false, false, false)));
        assertFalse(ProtectionRules.shouldCancelPlayerDamage(damage(false, false, PlotPresence.UNOWNED_PLOT, false, true, false, false, false)));
        // A visitor in an owned plot is always protected.
        assertTrue(ProtectionRules.shouldCancelPlayerDamage(damage(false, false, PlotPresence.OWNED_PLOT, false, false, false, false, false)));
        // A stakeholder takes non-player damage.
        assertFalse(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OWNED_PLOT, true, false, false, false, false)));
        // A hit between stakeholders lands when both have a stake, share the plot and pvp is on;
        // dropping any one of the three cancels it.
        assertFalse(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OWNED_PLOT, true, true, true, true, true)));
        assertTrue(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OWNED_PLOT, true, true, true, false, true)));
        assertTrue(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OWNED_PLOT, true, true, false, true, true)));
        assertTrue(ProtectionRules.shouldCancelPlayerDamage(damage(false, true, PlotPresence.OWNED_PLOT, true, true, true, true, false)));
    }

    @Test
    void regionsAreKeyedByOwnerAndSharedByAllTheirPlots() {
        // OWNED and GRACE plots key by owner, so all of an owner's plots form one region; a frozen
        // plot, or one with no owner, keys by its own id.
        assertEquals(OWNER, ProtectionRules.ownerKey(PlotState.OWNED, OWNER, PLOT));
        assertEquals(OWNER, ProtectionRules.ownerKey(PlotState.GRACE, OWNER, PLOT));
        assertEquals(PLOT, ProtectionRules.ownerKey(PlotState.FROZEN, OWNER, PLOT));
        assertEquals(PLOT, ProtectionRules.ownerKey(PlotState.OWNED, null, PLOT));

        assertTrue(ProtectionRules.mayFluidFlow(OWNER, OWNER));
        // The hub has its own key, so fluid may not flow from an owner's region into it.
        assertFalse(ProtectionRules.mayFluidFlow(OWNER, ProtectionRules.HUB_OWNER_KEY));
        assertTrue(ProtectionRules.mayHopperPullFrom(PLOT, PLOT));
        assertFalse(ProtectionRules.mayHopperPullFrom(PLOT, OWNER));
        assertTrue(ProtectionRules.allOwnedBy(OWNER, List.of()));
        assertTrue(ProtectionRules.allOwnedBy(OWNER, List.of(OWNER, OWNER)));
        assertFalse(ProtectionRules.allOwnedBy(OWNER, List.of(OWNER, PLOT)));
    }

    @Test
    void hopperMinecartsPullOnlyAtHome() {
        // All three keys equal allows; a different second or third key, or a null first key,
        // refuses.
        assertTrue(ProtectionRules.mayHopperMinecartPull(OWNER, OWNER, OWNER));
        assertFalse(ProtectionRules.mayHopperMinecartPull(OWNER, OWNER, PLOT));
        assertFalse(ProtectionRules.mayHopperMinecartPull(OWNER, PLOT, PLOT));
        assertFalse(ProtectionRules.mayHopperMinecartPull(null, OWNER, OWNER));
        // Leaving is a change between the two keys; with a null home the result is false.
        assertTrue(ProtectionRules.hopperMinecartLeftHome(OWNER, PLOT));
        assertFalse(ProtectionRules.hopperMinecartLeftHome(OWNER, OWNER));
        assertFalse(ProtectionRules.hopperMinecartLeftHome(null, PLOT));

        // For a value from homeValue, read returns the home and the flag it was given; an
        // unparsable value gives a null home and true in both flags, whatever flag was passed.
        assertEquals(new StorageMinecartStamp(null, false, false), StorageMinecartStamp.read(StorageMinecartStamp.homeValue(null), false));
        assertEquals(new StorageMinecartStamp(PLOT, true, false), StorageMinecartStamp.read(StorageMinecartStamp.homeValue(PLOT), true));
        assertEquals(new StorageMinecartStamp(null, true, true), StorageMinecartStamp.read("not-a-plot", false));
    }

    @Test
    void fallingBlocksStopAtARegionChangeBeforeLanding() {
        // Starting in A, a step into B without its flag forces a stop; with the flag set on the B
        // step the result is false, and staying in A or taking no steps does not stop.
        assertTrue(ProtectionRules.fallingBlockMustStop("A", List.of(new FallStep<>("A", false), new FallStep<>("B", false))));
        assertFalse(ProtectionRules.fallingBlockMustStop("A", List.of(new FallStep<>("A", false), new FallStep<>("B", true))));
        assertFalse(ProtectionRules.fallingBlockMustStop("A", List.of(new FallStep<>("A", false), new FallStep<>("A", false))));
        assertFalse(ProtectionRules.fallingBlockMustStop("A", List.of()));
    }

    @Test
    void teleportsStartInTheHubOrAllowedDimensionsAndLandForStakeholdersOrShops() {
        // Extra dimensions come as regex patterns; minecraft:the_.* admits the nether here but not
        // the overworld, and a null origin is refused.
        List<Pattern> extra = List.of(Pattern.compile("minecraft:the_.*"));
        assertTrue(TeleportRules.mayTeleportFrom("masuplots:hub", "masuplots:hub", List.of()));
        assertTrue(TeleportRules.mayTeleportFrom("minecraft:the_nether", "masuplots:hub", extra));
        assertFalse(TeleportRules.mayTeleportFrom("minecraft:overworld", "masuplots:hub", extra));
        assertFalse(TeleportRules.mayTeleportFrom(null, "masuplots:hub", extra));

        // Any one of the three flags lets a player land on a plot; with none the landing is
        // refused.
        assertTrue(TeleportRules.mayLandOnPlot(true, false, false));
        assertTrue(TeleportRules.mayLandOnPlot(false, true, false));
        assertTrue(TeleportRules.mayLandOnPlot(false, false, true));
        assertFalse(TeleportRules.mayLandOnPlot(false, false, false));
    }
}
