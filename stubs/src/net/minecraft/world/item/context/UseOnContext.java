// Stand-in for net.minecraft.world.item.context.UseOnContext (not served by any registry): only the members the mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;

    /**
     * Takes the clicked position itself, unlike the game's constructors, which take a
     * BlockHitResult.
     */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
    }

    @Nullable
    public Player m_43723_() { return player; }

    public Level m_43725_() { return level; }

    public ItemStack m_43722_() { return stack; }

    public BlockPos m_8083_() { return clickedPos; }
}
