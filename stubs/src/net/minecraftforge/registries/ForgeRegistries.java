// Stand-in for net.minecraftforge.registries.ForgeRegistries (not served by any registry): only the members the mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "air"));
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "air"));
    public static final ForgeRegistry<EntityType<?>> ENTITIES = new ForgeRegistry<>(new ResourceLocation("minecraft", "pig"));

    private ForgeRegistries() {
    }
}
