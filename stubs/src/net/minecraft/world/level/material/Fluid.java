// Stand-in for net.minecraft.world.level.material.Fluid (not served by any registry): a fluid type.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

public class Fluid {
    private final String name;
    private final Supplier<Block> legacyBlock;
    private final FluidState defaultState;

    public Fluid(String name, Supplier<Block> legacyBlock) {
        this.name = name;
        this.legacyBlock = legacyBlock;
        this.defaultState = new FluidState(this);
    }

    /** defaultFluidState */
    public FluidState m_76145_() { return defaultState; }

    /** The block that stands for this fluid in the world (air for the empty fluid). */
    public Block legacyBlock() { return legacyBlock.get(); }

    @Override
    public String toString() { return name; }
}
