package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listens for player deaths in the hub. No action is taken on a death.
 */
public final class DeathListeners {

    /**
     * Returns without acting for players outside the hub and without acting inside it as well.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Only server-side players are considered; mobs and client copies are ignored.
        if (!(event.getEntityLiving() instanceof ServerPlayer player)) return;
        if (!BlockProtection.isHubDimension(player.m_183503_())) return;
    }
}
