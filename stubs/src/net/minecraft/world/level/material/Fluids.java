// Stand-in for net.minecraft.world.level.material.Fluids (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid("empty", () -> Blocks.f_50016_);
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water", () -> Blocks.WATER);
    /** LAVA */
    public static final Fluid f_76195_ = new Fluid("lava", () -> Blocks.LAVA);
}
