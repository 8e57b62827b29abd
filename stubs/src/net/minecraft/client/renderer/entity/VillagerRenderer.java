// Stand-in for net.minecraft.client.renderer.entity.VillagerRenderer (not served by any registry): renders nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends EntityRenderer<Villager> {
    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
