package com.bralevo.masuplots.client;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.server.registry.ModEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * MOD-bus subscriber that registers entity renderers. Only fires on the
 * client; the subscriber is keyed off {@link Dist#CLIENT}.
 */
@Mod.EventBusSubscriber(modid = MasuPlots.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEntityRendererRegistry {
    /**
     * Static registration holder; never instantiated.
     */
    private ClientEntityRendererRegistry() {}

    /**
     * Runs on the MOD bus during client loading. The raw EntityType casts let the vanilla renderer
     * constructors bind to these registered types.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Invisible carrier — nothing to draw.
        event.registerEntityRenderer((EntityType) ModEntities.PREVIEW_CAMERA.get(), NoopRenderer::new);
        // Villager-shaped NPC — use vanilla's villager renderer.
        event.registerEntityRenderer((EntityType) ModEntities.REALTOR_VILLAGER.get(), VillagerRenderer::new);
    }
}
