// Stand-in for net.minecraft.world.level.block.entity.LecternBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one item (the book). */
public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getBook */
    public ItemStack m_59566_() { return book; }

    /** clearContent */
    public void m_6211_() { book = ItemStack.f_41583_; }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        book = tag.m_128425_("Book", 10) ? ItemStack.m_41712_(tag.m_128469_("Book")) : ItemStack.f_41583_;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The base stub writes back every loaded key, so an old book key is removed here;
        // Minecraft's block entity keeps no such copy.
        if (book.m_41619_()) tag.m_128473_("Book");
        else tag.m_128365_("Book", book.m_41739_(new CompoundTag()));
    }
}
