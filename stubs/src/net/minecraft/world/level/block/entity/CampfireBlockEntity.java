// Stand-in for net.minecraft.world.level.block.entity.CampfireBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A campfire with four cooking slots. */
public class CampfireBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(4, ItemStack.f_41583_);

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getItems (live) */
    public NonNullList<ItemStack> m_59065_() { return items; }

    /** clearContent */
    public void m_6211_() { items.clear(); }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ItemNbt.load(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ItemNbt.save(tag, items);
    }
}
