// Stand-in for net.minecraft.world.level.block.entity.Hopper (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

/** Something that pulls items in: a hopper block or a hopper minecart. */
public interface Hopper extends Container {
    /** getLevelX */
    double m_6343_();

    /** getLevelY */
    double m_6358_();

    /** getLevelZ */
    double m_6446_();
}
