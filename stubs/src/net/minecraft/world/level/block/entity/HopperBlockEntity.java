// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BlockEntity implements Hopper {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override public double m_6343_() { return worldPosition.m_123341_() + 0.5; }
    @Override public double m_6358_() { return worldPosition.m_123342_() + 0.5; }
    @Override public double m_6446_() { return worldPosition.m_123343_() + 0.5; }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void m_6596_() { super.m_6596_(); }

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
