package com.bralevo.masuplots.server.plot;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.integration.LightmansCompat;
import com.bralevo.masuplots.common.persistence.ContainerCapture;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

/**
 * Drains the contents of one block entity — containers, block entities exposing Forge
 * item handlers, LC trader blocks, and the blocks with internal state (lecterns,
 * jukeboxes, campfires) — into an item list.
 */
public final class BlockContentsDrain {

    /** Level event 1010 with data 0 stops the playing record. */
    private static final int LEVEL_EVENT_STOP_RECORD = 1010;

    /** Per-slot cap on extraction calls. */
    private static final int MAX_EXTRACTIONS_PER_SLOT = 4096;

    private BlockContentsDrain() {}

    /**
     * Dispatch on the block entity type and empty its contents into {@code drops}.
     *
     * @param mayDrainTrader whether the storage behind an LC trader block may be drained
     * @param removedFromWorld whether the block itself is being removed
     * @return the result of the container drain for containers, otherwise false
     */
    public static boolean drain(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
                                List<ItemStack> drops, boolean mayDrainTrader, boolean removedFromWorld) {
        // Order matters: a block entity that is a Container always takes this branch, even on an
        // LC trader block and even when mayDrainTrader is false.
        if (blockEntity instanceof Container container) {
            // Only this branch can return true; FactoryRestore then records the position as
            // changed and leaves the block in place.
            return ContainerCapture.drain(level, pos, container, drops);
        } else if (blockEntity instanceof JukeboxBlockEntity jukebox) {
            drainJukebox(level, pos, state, jukebox, drops);
        } else if (blockEntity instanceof LecternBlockEntity lectern) {
            drainLectern(level, pos, state, lectern, drops);
        } else if (blockEntity instanceof CampfireBlockEntity campfire) {
            drainCampfire(level, pos, state, campfire, drops);
        } else if (LightmansCompat.isLcTraderBlock(state)) {
            // When trader draining is not permitted, the block entity is not drained in any other
            // way either.
            if (mayDrainTrader) {
                LightmansCompat.drainTraderStorage(blockEntity, drops, removedFromWorld);
            }
        } else {
            // Fallback for every other block entity: its Forge item handler, if it exposes one, is
            // drained from slot 0.
            blockEntity.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY).ifPresent(handler -> {
                if (drainItemHandler(handler, 0, drops, pos)) {
                    blockEntity.m_6596_();
                }
            });
        }
        return false;
    }

    /**
     * Extracts every stack from {@code handler} starting at {@code firstSlot}; slots
     * before it are left in place.
     *
     * @return true if anything was extracted
     */
    public static boolean drainItemHandler(IItemHandler handler, int firstSlot,
                                           List<ItemStack> drops, Object owner) {
        boolean anything = false;
        // getSlots() is read again on every pass; a firstSlot at or past the slot count drains
        // nothing and returns false.
        for (int slot = firstSlot; slot < handler.getSlots(); slot++) {
            // Extract repeatedly: a handler may return less than the whole slot per call.
            int safety = 0;
            ItemStack extracted;
            while (!(extracted = handler.extractItem(slot, Integer.MAX_VALUE, false)).m_41619_()) {
                drops.add(extracted);
                anything = true;
                // At most 4096 non-empty extractions per slot, so a handler that keeps returning
                // items cannot loop forever; whatever is left stays in the slot.
                if (++safety >= MAX_EXTRACTIONS_PER_SLOT) {
                    MasuPlots.LOGGER.warn("Slot {} of {} still had items after {} extractions; "
                            + "left the rest.", slot, owner, MAX_EXTRACTIONS_PER_SLOT);
                    break;
                }
            }
        }
        return anything;
    }

    // ---- Internal-state blocks ---------------------------------------------------------

    private static void drainJukebox(ServerLevel level, BlockPos pos, BlockState state,
                                     JukeboxBlockEntity jukebox, List<ItemStack> drops) {
        ItemStack disc = jukebox.m_59524_();
        // An empty jukebox returns before the stop-record event and any state write.
        if (disc.m_41619_()) return;
        drops.add(disc.m_41777_());
        jukebox.m_6211_();
        level.m_46796_(LEVEL_EVENT_STOP_RECORD, pos, 0);
        // Clear the has-record flag on the block state.
        if (state.m_61138_(JukeboxBlock.f_54254_)) {
            level.m_7731_(pos, state.m_61124_(JukeboxBlock.f_54254_, false), 2);
        }
    }

    private static void drainLectern(ServerLevel level, BlockPos pos, BlockState state,
                                     LecternBlockEntity lectern, List<ItemStack> drops) {
        ItemStack book = lectern.m_59566_();
        if (book.m_41619_()) return;
        drops.add(book.m_41777_());
        lectern.m_6211_();
        // The f_54467_ property is set to false only where the state has it, again with flag 2.
        if (state.m_61138_(LecternBlock.f_54467_)) {
            level.m_7731_(pos, state.m_61124_(LecternBlock.f_54467_, false), 2);
        }
    }

    private static void drainCampfire(ServerLevel level, BlockPos pos, BlockState state,
                                      CampfireBlockEntity campfire, List<ItemStack> drops) {
        boolean any = false;
        for (ItemStack food : campfire.m_59065_()) {
            if (food.m_41619_()) continue;
            drops.add(food.m_41777_());
            any = true;
        }
        // With nothing to drop there is no clear and no block update.
        if (!any) return;
        campfire.m_6211_();
        campfire.m_6596_();
        // Flag 3 notifies neighbours and sends the update to clients, so both see the emptied
        // campfire.
        level.m_7260_(pos, state, state, 3);
    }
}
