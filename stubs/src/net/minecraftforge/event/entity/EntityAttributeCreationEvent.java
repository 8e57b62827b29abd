// Stand-in for net.minecraftforge.event.entity.EntityAttributeCreationEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** Mod-bus event: each put() records the attributes of one living entity type into the host's map. */
public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes) {
        this.attributes = attributes;
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (attributes.containsKey(type)) {
            throw new IllegalStateException("Duplicate attribute registration for entity type " + type);
        }
        attributes.put(type, supplier);
    }
}
