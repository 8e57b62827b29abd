/*
 * Decides hub-dimension player damage and mob spawning. onLivingAttack gathers the facts about a
 * hit in describeDamage and lets ProtectionRules decide whether to cancel it. onCheckSpawn denies
 * hostile, ambient and water mob spawns in the hub unless the plot at the spawn point and the
 * config both allow mobs.
 */
package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotFlags;
import com.bralevo.masuplots.common.protection.BlockProtection;
import com.bralevo.masuplots.common.protection.ProtectionRules;
import com.bralevo.masuplots.common.spatial.PlotIndex;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Hub damage rules for players and spawn rules for hostile, ambient and water mobs.
 */
public final class HubDamageListeners {

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // Only player victims are judged; damage to any other entity passes through untouched.
        if (!(event.getEntityLiving() instanceof ServerPlayer victim)) return;
        if (!BlockProtection.isHubDimension(victim.m_183503_())) return;

        ProtectionRules.PlayerDamage damage = describeDamage(victim, event.getSource());
        if (ProtectionRules.shouldCancelPlayerDamage(damage)) {
            event.setCanceled(true);
        }
    }

    private static ProtectionRules.PlayerDamage describeDamage(ServerPlayer victim, DamageSource source) {
        Plot plot = BlockProtection.findPlotAt(victim.m_142538_());
        // Three cases: no plot at the victim gives OUTSIDE_PLOTS, a plot whose owner is null gives
        // UNOWNED_PLOT, and any other plot gives OWNED_PLOT.
        ProtectionRules.PlotPresence presence = plot == null
                ? ProtectionRules.PlotPresence.OUTSIDE_PLOTS
                : plot.getOwner() == null
                        ? ProtectionRules.PlotPresence.UNOWNED_PLOT
                        : ProtectionRules.PlotPresence.OWNED_PLOT;
        boolean victimHasStake = plot != null && hasStake(plot, victim.m_142081_());

        // An attacker counts only when the source entity is a ServerPlayer other than the victim.
        // Self-inflicted, mob and environmental damage leave it null, so all three attacker facts
        // below are false.
        ServerPlayer attacker = source.m_7639_() instanceof ServerPlayer player && player != victim ? player : null;
        boolean attackerHasStake = attacker != null && plot != null && hasStake(plot, attacker.m_142081_());
        // The attacker is tested against the victim's plot shape, not against a plot of their own.
        // With no plot at the victim this is false.
        boolean attackerInsideSamePlot = attacker != null
                && plot != null
                && plot.getShape().contains(attacker.m_142538_().m_123341_(), attacker.m_142538_().m_123342_(), attacker.m_142538_().m_123343_());
        // Flag 1: per-plot PvP.
        boolean plotAllowsPvp = plot != null
                && plot.hasFlag(PlotFlags.FLAG_PVP)
                && MasuPlotsConfig.ALLOW_PER_PLOT_PVP_FLAG.get();

        // The arguments are positional, so their order must match the PlayerDamage record
        // components.
        return new ProtectionRules.PlayerDamage(
                source.m_19378_(),
                MasuPlotsConfig.DAMAGE_DISABLE_OUTSIDE_PLOTS.get(),
                presence,
                victimHasStake,
                attacker != null,
                attackerHasStake,
                attackerInsideSamePlot,
                plotAllowsPvp);
    }

    /**
     * The player has a stake if they own the plot or are trusted on it. A null owner never
     * matches, because playerId is the receiver of equals.
     */
    private static boolean hasStake(Plot plot, UUID playerId) {
        return playerId.equals(plot.getOwner()) || plot.getTrustedPlayers().contains(playerId);
    }

    @SubscribeEvent
    public void onCheckSpawn(LivingSpawnEvent.CheckSpawn event) {
        if (event.getEntity() == null) return;
        if (!BlockProtection.isHubDimension(event.getEntity().f_19853_)) return;

        boolean isHostile = event.getEntity() instanceof Enemy;
        boolean isAmbient = event.getEntity() instanceof AmbientCreature;
        boolean isWaterAnimal = event.getEntity() instanceof WaterAnimal;
        boolean isBlocked = isHostile || isAmbient || isWaterAnimal;
        if (!isBlocked) return;

        PlotIndex index = MasuPlots.getInstance().getPlotIndex();
        // While no plot index exists, every blocked mob type is denied.
        if (index == null) {
            event.setResult(Event.Result.DENY);
            return;
        }

        // Flag 2: per-plot mob spawning; spawns are denied unless the plot and the config both allow it.
        Plot plot = index.findContaining(new BlockPos(event.getX(), event.getY(), event.getZ()));
        // All three must hold: a plot contains the spawn point, it has FLAG_MOBS, and the config
        // enables the per-plot flag. A spawn outside every plot is therefore always denied.
        boolean perPlotMobsAllowed = plot != null
                && plot.hasFlag(PlotFlags.FLAG_MOBS)
                && MasuPlotsConfig.ALLOW_PER_PLOT_MOBS_FLAG.get();
        if (!perPlotMobsAllowed) {
            // Only DENY is ever set; an allowed spawn leaves the event result unchanged.
            event.setResult(Event.Result.DENY);
        }
    }
}
