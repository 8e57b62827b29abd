// Stand-in for net.minecraft.world.entity.decoration.ArmorStand (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    /** A marker stand has no hit box. */
    public boolean m_31677_() { return marker; }

    @Override
    public boolean m_6087_() { return !marker; }

    @Override
    public boolean m_6094_() { return false; }
}
