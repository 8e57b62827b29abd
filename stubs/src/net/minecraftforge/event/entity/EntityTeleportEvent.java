// Stand-in for net.minecraftforge.event.entity.EntityTeleportEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Posted before an entity teleports to the target; cancelling stops the teleport. */
public class EntityTeleportEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;
    private double targetX;
    private double targetY;
    private double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        this.entity = entity;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public Entity getEntity() {
        return entity;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public boolean isCancelable() {
        return true;
    }
}
