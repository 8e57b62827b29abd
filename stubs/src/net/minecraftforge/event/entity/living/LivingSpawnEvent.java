// Stand-in for net.minecraftforge.event.entity.living.LivingSpawnEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** A mob spawning at (x, y, z) in a level. */
public class LivingSpawnEvent extends net.minecraftforge.eventbus.api.Event {
    private final LivingEntity entity;
    private final LevelAccessor world;
    private final double x;
    private final double y;
    private final double z;

    public LivingSpawnEvent(LivingEntity entity, LevelAccessor world, double x, double y, double z) {
        this.entity = entity;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LevelAccessor getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Decided by result: DENY stops the spawn, ALLOW forces it, DEFAULT uses the normal checks. */
    public static class CheckSpawn extends LivingSpawnEvent {
        public CheckSpawn(LivingEntity entity, LevelAccessor world, double x, double y, double z) {
            super(entity, world, x, y, z);
        }

    }
}
