/*
 * Carries a plot vault's item stacks from server to client as a count followed by each stack, read
 * back in the same order.
 */
package com.bralevo.masuplots.common.net.packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Server→client: the contents of a plot vault. */
public final class S2CVaultContents {

    private final List<ItemStack> stacks;

    public S2CVaultContents(List<ItemStack> stacks) {
        // The list is kept as given; null becomes a new empty list so encode can call size() on
        // it.
        this.stacks = stacks == null ? new ArrayList<>() : stacks;
    }

    public List<ItemStack> getStacks() { return stacks; }

    public static void encode(S2CVaultContents pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.stacks.size());
        for (ItemStack s : pkt.stacks) buf.m_130055_(s);
    }

    public static S2CVaultContents decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<ItemStack> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(buf.m_130267_());
        }
        return new S2CVaultContents(list);
    }
}
