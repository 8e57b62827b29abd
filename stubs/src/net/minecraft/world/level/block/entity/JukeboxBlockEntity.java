// Stand-in for net.minecraft.world.level.block.entity.JukeboxBlockEntity (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one item (the record). */
public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack record = ItemStack.f_41583_;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getRecord */
    public ItemStack m_59524_() { return record; }

    /** clearContent */
    public void m_6211_() { record = ItemStack.f_41583_; }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        record = tag.m_128425_("RecordItem", 10) ? ItemStack.m_41712_(tag.m_128469_("RecordItem")) : ItemStack.f_41583_;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The base stub writes back every key it loaded, so a stale record key must be removed
        // here; Minecraft's block entity keeps no such copy.
        if (record.m_41619_()) tag.m_128473_("RecordItem");
        else tag.m_128365_("RecordItem", record.m_41739_(new CompoundTag()));
    }
}
