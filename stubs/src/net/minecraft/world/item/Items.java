// Stand-in for net.minecraft.world.item.Items (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Which vanilla item each name stands for is inferred from how the mod uses it (icons, samples).
public class Items {
    public static final Item f_41852_ = Item.named("minecraft", "air", 64);
    public static final Item f_41959_ = Item.named("minecraft", "diamond_block", 64);
    public static final Item f_42009_ = Item.named("minecraft", "chest", 64);
    public static final Item f_42127_ = Item.named("minecraft", "barrier", 64);
    public static final Item f_42383_ = Item.named("minecraft", "iron_sword", 1);
    public static final Item f_42393_ = Item.named("minecraft", "diamond_pickaxe", 1);
    public static final Item f_42395_ = Item.named("minecraft", "netherite_pickaxe", 1);
    public static final Item f_42436_ = Item.named("minecraft", "golden_apple", 64);
    public static final Item f_42438_ = Item.named("minecraft", "oak_sign", 16);
    public static final Item f_42522_ = Item.named("minecraft", "red_bed", 1);
    public static final Item f_42526_ = Item.named("minecraft", "cod", 64);
    public static final Item f_42527_ = Item.named("minecraft", "salmon", 64);
    public static final Item f_42573_ = Item.named("minecraft", "map", 64);
    public static final Item f_42584_ = Item.named("minecraft", "ender_pearl", 16);
    public static final Item f_42587_ = Item.named("minecraft", "gold_nugget", 64);
    public static final Item f_42614_ = Item.named("minecraft", "paper", 64);
    public static final Item f_42616_ = Item.named("minecraft", "emerald", 64);
    public static final Item f_42656_ = Item.named("minecraft", "player_head", 64);
    public static final Item f_42686_ = Item.named("minecraft", "nether_star", 64);
    public static final Item f_42690_ = Item.named("minecraft", "enchanted_book", 1);
    public static final Item f_42777_ = Item.named("minecraft", "bell", 64);
    public static final Item f_42778_ = Item.named("minecraft", "lantern", 64);

    /**
     * Host: call once at start, after the blocks are registered, so the vanilla items are in
     * ForgeRegistries.ITEMS and every block but air and fluids has an item under its own id.
     */
    public static void bootstrap() {
        for (Block block : Block.all()) {
            ResourceLocation id = block.getRegistryName();
            if (!block.isAirBlock() && !block.isFluidBlock() && Item.byId(id) == null) Item.named(id.m_135827_(), id.m_135815_(), 64);
        }
    }
}
