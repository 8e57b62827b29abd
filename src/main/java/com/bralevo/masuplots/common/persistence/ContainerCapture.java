/*
 * Empties a Container at a block position, optionally copying each removed stack into a
 * caller-supplied list. Supplementaries book piles are handled apart: their slots are pulled with
 * m_8016_, the block itself is replaced, and drain returns true to say the block is gone. For any
 * other container each non-empty slot is set to the empty stack and drain returns false, leaving
 * the block where it is.
 */
package com.bralevo.masuplots.common.persistence;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class ContainerCapture {
    private ContainerCapture() {
    }

    /**
     * Matches only the paths book_pile and book_pile_horizontal in that namespace; a block with no
     * registry key is never a pile.
     */
    public static boolean isBookPile(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (key == null || !"supplementaries".equals(key.m_135827_())) {
            return false;
        }
        String path = key.m_135815_();
        return "book_pile".equals(path) || "book_pile_horizontal".equals(path);
    }

    public static boolean drain(ServerLevel level,
                                BlockPos position,
                                Container container,
                                @Nullable List<ItemStack> capturedStacks) {
        BlockState state = level.m_8055_(position);
        if (isBookPile(state)) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack removed = container.m_8016_(slot);
                if (capturedStacks != null && !removed.m_41619_()) {
                    capturedStacks.add(removed.m_41777_());
                }
            }
            // 35: update neighbours and clients, suppress drops
            if (!level.m_7731_(position, state.m_60819_().m_76188_(), 35)) {
                // Failure throws instead of returning false because the pile's items have already
                // been taken out of the container.
                throw new IllegalStateException("Could not remove empty Supplementaries book pile at "
                        + position + " in " + level.m_46472_().m_135782_());
            }
            return true;
        }

        boolean hadItems = false;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // The slot is copied first so the count before clearing survives whatever m_6836_ does
            // to the live stack.
            ItemStack original = container.m_8020_(slot).m_41777_();
            if (original.m_41619_()) {
                continue;
            }
            hadItems = true;
            // Capture runs in finally, so if setting the slot throws, whatever did leave the slot
            // is still recorded before the exception propagates.
            try {
                container.m_6836_(slot, ItemStack.f_41583_);
            } finally {
                if (capturedStacks != null) {
                    ItemStack remaining = container.m_8020_(slot);
                    int removedCount = 0;
                    // Only what actually left the slot is captured: an emptied slot counts the
                    // whole original, a remainder passing ItemStack.m_150942_ against the original
                    // counts the difference, anything else counts nothing. Example: 64 before and
                    // 10 left gives 54 captured.
                    if (remaining.m_41619_()) {
                        removedCount = original.m_41613_();
                    } else if (ItemStack.m_150942_(original, remaining)) {
                        removedCount = Math.max(0, original.m_41613_() - remaining.m_41613_());
                    }
                    if (removedCount > 0) {
                        original.m_41764_(removedCount);
                        capturedStacks.add(original);
                    }
                }
            }
        }
        // m_6596_ is called only when some slot held items, so an already empty container is not
        // touched.
        if (hadItems) {
            container.m_6596_();
        }
        // False tells the caller only the contents were removed and the block was left in place.
        return false;
    }
}
