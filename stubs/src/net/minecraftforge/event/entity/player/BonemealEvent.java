// Stand-in for net.minecraftforge.event.entity.player.BonemealEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Posted when bone meal is used on a block. Cancelling stops it; result ALLOW means a listener
 * handled it (one bone meal is used, no growth), DEFAULT lets the game grow the block.
 */
public class BonemealEvent extends PlayerEvent {
    private final Level world;
    private final BlockPos pos;
    private final BlockState block;
    private final ItemStack stack;

    public BonemealEvent(Player player, Level world, BlockPos pos, BlockState block, ItemStack stack) {
        super(player);
        this.world = world;
        this.pos = pos;
        this.block = block;
        this.stack = stack;
    }

    public Level getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getBlock() {
        return block;
    }

    public boolean isCancelable() {
        return true;
    }

}
