// Stand-in for net.minecraftforge.event.entity.ProjectileImpactEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** Posted when a projectile hits something; cancelling skips the impact. */
public class ProjectileImpactEvent extends net.minecraftforge.eventbus.api.Event {
    private final Projectile projectile;
    private final HitResult rayTraceResult;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public Entity getEntity() {
        return projectile;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public boolean isCancelable() {
        return true;
    }
}
