// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (not served by any registry): renderer factory.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    public static class Context {
    }
}
