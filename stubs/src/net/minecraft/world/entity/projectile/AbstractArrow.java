// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    /** Whether a player may pick the arrow up. */
    public AbstractArrow.Pickup f_36705_ = Pickup.DISALLOWED;
    private ItemStack pickupItem = ItemStack.f_41583_;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** The item a player gets when picking the arrow up. */
    protected ItemStack getPickupItem() { return pickupItem.m_41777_(); }

    public void setPickupItem(ItemStack stack) { this.pickupItem = stack; }

    public static enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
