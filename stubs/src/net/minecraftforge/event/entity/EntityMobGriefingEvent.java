// Stand-in for net.minecraftforge.event.entity.EntityMobGriefingEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Asks whether an entity may grief; DENY forbids, ALLOW permits, DEFAULT follows the mobGriefing rule. */
public class EntityMobGriefingEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;

    public EntityMobGriefingEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

}
