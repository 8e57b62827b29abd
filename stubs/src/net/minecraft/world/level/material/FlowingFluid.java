// Stand-in for net.minecraft.world.level.material.FlowingFluid (not served by any registry): only the class the mod's FlowingFluidMixin targets; mixins are not applied here.
package net.minecraft.world.level.material;

public abstract class FlowingFluid {
}
