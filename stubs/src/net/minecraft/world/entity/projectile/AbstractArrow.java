// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow (not served by any registry): only the members the mod calls.
// In the game the Mixin library makes AbstractArrow implement the mod's AbstractArrowAccessor (its @Invoker for
// getPickupItem); mixins are not applied here, so this stand-in implements that interface itself, as the applied mixin would.
package net.minecraft.world.entity.projectile;

import com.bralevo.masuplots.mixin.AbstractArrowAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile implements AbstractArrowAccessor {
    /** Whether a player may pick the arrow up. */
    public AbstractArrow.Pickup f_36705_ = Pickup.DISALLOWED;
    private ItemStack pickupItem = ItemStack.f_41583_;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** The item a player gets when picking the arrow up. */
    protected ItemStack getPickupItem() { return pickupItem.m_41777_(); }

    public void setPickupItem(ItemStack stack) { this.pickupItem = stack; }

    /** The accessor's invoker: calls getPickupItem. */
    @Override
    public ItemStack masuplots$getPickupItem() { return getPickupItem(); }

    public static enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
