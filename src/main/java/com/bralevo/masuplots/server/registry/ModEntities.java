/*
 * Declares the mod's two entity types in a deferred register under the "masuplots" namespace and
 * supplies their attribute sets. The builder suppliers are stored, not run, until register
 * attaches the register to the mod event bus and the registry event fires. The attribute handler
 * is subscribed to that same bus automatically, and it then resolves both types and maps each one
 * to its attributes.
 */
package com.bralevo.masuplots.server.registry;

import com.bralevo.masuplots.server.npc.PreviewCameraEntity;
import com.bralevo.masuplots.server.npc.RealtorVillagerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for all entity types.
 */
@Mod.EventBusSubscriber(modid = "masuplots", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    private ModEntities() {}

    /**
     * Entries get ids of the form namespace:path, so "realtor" becomes masuplots:realtor and
     * "preview_camera" becomes masuplots:preview_camera.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITIES, "masuplots");

    /**
     * The Realtor NPC.
     */
    public static final RegistryObject<EntityType<RealtorVillagerEntity>> REALTOR_VILLAGER =
        ENTITY_TYPES.register("realtor",
            () -> EntityType.Builder.m_20704_(RealtorVillagerEntity::new, MobCategory.MISC)
                .m_20699_(0.6F, 1.95F)
                .m_20702_(10)
                .m_20712_("realtor"));

    /**
     * Small camera entity used for plot previews. It is not saved, cannot be
     * summoned and is immune to fire.
     */
    public static final RegistryObject<EntityType<PreviewCameraEntity>> PREVIEW_CAMERA =
        ENTITY_TYPES.register("preview_camera",
            () -> EntityType.Builder.<PreviewCameraEntity>m_20704_(PreviewCameraEntity::new, MobCategory.MISC)
                .m_20699_(0.1F, 0.1F)
                .m_20698_()
                .m_20716_()
                .m_20719_()
                .m_20702_(32)
                .m_20712_("preview_camera"));

    /**
     * Call this once during mod setup, before registry events fire; otherwise neither entity type
     * is created, and get() on either holder fails.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }

    /**
     * Register entity attributes (health, speed, etc.).
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // get() is valid here because this event runs after the entity types are registered, and
        // each type put here must be a living entity type to compile.
        event.put(REALTOR_VILLAGER.get(), RealtorVillagerEntity.m_35503_().m_22265_());
        // The preview camera only gets the base living-entity attributes.
        event.put(PREVIEW_CAMERA.get(),
            LivingEntity.m_21183_().m_22265_());
    }
}
