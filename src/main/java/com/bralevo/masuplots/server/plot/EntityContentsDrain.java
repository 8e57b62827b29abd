/*
 * Sorts each entity in a plot region into a reset-rules kind and then either drains its items into
 * a shared drop list, removes it and adds its item form as well, or leaves it alone. The chosen
 * action comes from PlotResetRules for the entity's kind and the clearingAll flag. Chested-horse
 * inventories are emptied through BlockContentsDrain.drainItemHandler, so the per-slot extraction
 * cap is shared with block draining.
 */
package com.bralevo.masuplots.server.plot;

import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotResetRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

/**
 * Empties the entities inside a plot region and removes those the reset rules turn
 * into items.
 */
public final class EntityContentsDrain {

    /** First chest slot on a chested horse; slots below hold equipment and the saddle. */
    private static final int FIRST_CHEST_SLOT = 2;

    private EntityContentsDrain() {}

    /**
     * Drains the contents of every entity in the region into {@code drops}, and removes
     * the entities the reset rules mark for removal as items.
     */
    public static void drainEntitiesInRegion(ServerLevel level, PlotRegion region,
                                             boolean clearingAll, List<ItemStack> drops) {
        // The bounds query only narrows the search; each entity's block position is then tested
        // with region.contains, so entities inside the box but outside the region are skipped.
        List<Entity> entities = level.m_6249_((Entity) null, region.bounds(), entity -> {
            BlockPos pos = entity.m_142538_();
            return region.contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        });

        for (Entity entity : entities) {
            // Any action other than the two handled here leaves the entity untouched.
            switch (PlotResetRules.entityAction(kindOf(entity), clearingAll)) {
                case REMOVE_AS_ITEMS -> removeAsItems(entity, drops);
                case DRAIN_CONTENTS -> drainContents(entity, drops);
                default -> { /* untouched */ }
            }
        }
    }

    /** Map an entity onto the kind the reset rules classify; unlisted types are OTHER. */
    static PlotResetRules.EntityKind kindOf(Entity entity) {
        // Order matters: a minecart that is also a Container must be checked before the plain
        // minecart-or-boat test, or it would be classed as VEHICLE.
        if (entity instanceof ItemFrame frame) {
            return isFixed(frame)
                    ? PlotResetRules.EntityKind.FIXED_ITEM_FRAME
                    : PlotResetRules.EntityKind.ITEM_FRAME;
        }
        if (entity instanceof Painting) return PlotResetRules.EntityKind.PAINTING;
        if (entity instanceof ArmorStand stand) {
            return stand.m_31677_()
                    ? PlotResetRules.EntityKind.MARKER_ARMOR_STAND
                    : PlotResetRules.EntityKind.ARMOR_STAND;
        }
        if (entity instanceof AbstractMinecart && entity instanceof Container) {
            return PlotResetRules.EntityKind.STORAGE_VEHICLE;
        }
        if (entity instanceof AbstractMinecart
                || entity instanceof Boat) {
            return PlotResetRules.EntityKind.VEHICLE;
        }
        // A chested horse failing m_30502_ falls through to OTHER.
        if (entity instanceof AbstractChestedHorse horse && horse.m_30502_()) {
            return PlotResetRules.EntityKind.CHESTED_ANIMAL;
        }
        return PlotResetRules.EntityKind.OTHER;
    }

    private static boolean isFixed(ItemFrame frame) {
        // Saves the frame into a fresh tag and reads its "Fixed" flag.
        return frame.m_20240_(new CompoundTag()).m_128471_("Fixed");
    }

    private static void removeAsItems(Entity entity, List<ItemStack> drops) {
        // Contents are drained before the entity's own item form is taken, so framed items and
        // worn gear land in drops as separate stacks.
        drainContents(entity, drops);
        entity.m_20153_();
        entity.m_8127_();
        ItemStack itemForm = entity.m_142340_();
        // Only a non-null, non-empty result is added, and as a copy.
        if (itemForm != null && !itemForm.m_41619_()) drops.add(itemForm.m_41777_());
        entity.m_146870_();
    }

    private static void drainContents(Entity entity, List<ItemStack> drops) {
        if (entity instanceof ItemFrame frame) {
            ItemStack framed = frame.m_31822_();
            if (framed.m_41619_()) return;
            drops.add(framed.m_41777_());
            // The framed item is copied into drops before the frame is cleared, so each item is
            // taken once.
            frame.m_31805_(ItemStack.f_41583_);
        } else if (entity instanceof ArmorStand stand) {
            // Each equipment slot is copied into drops, then set to the empty stack.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack worn = stand.m_6844_(slot);
                if (worn.m_41619_()) continue;
                drops.add(worn.m_41777_());
                stand.m_8061_(slot, ItemStack.f_41583_);
            }
        } else if (entity instanceof AbstractMinecart && entity instanceof Container container) {
            // Empty stacks removed from a slot are not added, and the container is marked changed
            // once after the loop.
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack removed = container.m_8016_(slot);
                if (!removed.m_41619_()) drops.add(removed);
            }
            container.m_6596_();
        } else if (entity instanceof AbstractChestedHorse) {
            // Slots below FIRST_CHEST_SLOT are left in place; for example, a 17-slot handler is
            // drained from slot 2 to slot 16.
            entity.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY).ifPresent(handler ->
                    // Start past the saddle and armor slots.
                    BlockContentsDrain.drainItemHandler(handler, FIRST_CHEST_SLOT, drops, entity));
        }
    }
}
