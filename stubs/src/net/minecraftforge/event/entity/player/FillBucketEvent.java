// Stand-in for net.minecraftforge.event.entity.player.FillBucketEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Posted when a player uses a bucket on a target. Cancelling stops the use; result ALLOW with a
 * filled bucket set means a listener handled it.
 */
public class FillBucketEvent extends PlayerEvent {
    private final ItemStack current;
    private final Level world;
    private final HitResult target;
    private ItemStack result;

    public FillBucketEvent(Player player, ItemStack current, Level world, HitResult target) {
        super(player);
        this.current = current;
        this.world = world;
        this.target = target;
    }

    /** The bucket stack the player uses (empty or holding a fluid). */
    public ItemStack getEmptyBucket() {
        return current;
    }

    public Level getWorld() {
        return world;
    }

    public HitResult getTarget() {
        return target;
    }

    public boolean isCancelable() {
        return true;
    }

}
