// Stand-in for net.minecraft.world.item.BlockItem (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, BlockItem> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The item that places a block, or null. */
    public static BlockItem byBlock(Block block) { return BY_BLOCK.get(block); }
}
