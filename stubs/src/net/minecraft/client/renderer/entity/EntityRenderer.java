// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer (not served by any registry): renders nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
