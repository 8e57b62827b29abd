// Stand-in for net.minecraftforge.event.entity.EntityJoinWorldEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted when an entity is added to a level; cancelling keeps it out. */
public class EntityJoinWorldEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;
    private final Level world;

    public EntityJoinWorldEvent(Entity entity, Level world) {
        this.entity = entity;
        this.world = world;
    }

    public Entity getEntity() {
        return entity;
    }

    public Level getWorld() {
        return world;
    }

    public boolean isCancelable() {
        return true;
    }
}
