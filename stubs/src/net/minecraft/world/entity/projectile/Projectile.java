// Stand-in for net.minecraft.world.entity.projectile.Projectile (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** Who shot or threw it. */
    @Nullable
    public Entity m_37282_() { return owner; }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; }
}
