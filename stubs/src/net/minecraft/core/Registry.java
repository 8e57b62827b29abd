// Stand-in for net.minecraft.core.Registry (not served by any registry): only the members the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public abstract class Registry<T> {
    /** DIMENSION_REGISTRY: the key of the registry of dimensions */
    public static final ResourceKey<Registry<Level>> f_122819_ =
            ResourceKey.m_135788_(new ResourceLocation("dimension"));
}
