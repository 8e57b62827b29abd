// Stand-in for net.minecraft.world.entity.vehicle.MinecartHopper (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.Hopper;

public class MinecartHopper extends AbstractMinecartContainer implements Hopper {
    public MinecartHopper(EntityType<? extends MinecartHopper> type, Level level) {
        super(type, level, 5);
    }

    /** Where the hopper pulls from: the cart's position, raised half a block. */
    public double m_6343_() { return m_20185_(); }

    public double m_6358_() { return m_20186_() + 0.5; }

    public double m_6446_() { return m_20189_(); }
}
