// Stand-in for net.minecraft.world.entity.decoration.ItemFrame (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.f_41583_;
    private boolean fixed;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    /** The framed item. */
    public ItemStack m_31822_() { return item; }

    /**
     * Stores the given stack itself, keeping its count; the game's item frame stores a one-item
     * copy instead.
     */
    public void m_31805_(ItemStack stack) { this.item = stack == null ? ItemStack.f_41583_ : stack; }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128379_("Fixed", fixed);
        if (!item.m_41619_()) nbt.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
}
