package com.bralevo.masuplots.common.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.PlayerMainInvWrapper;

/**
 * Inserts {@link ItemStack}s directly into a player's main inventory (hotbar + storage slots),
 * returning whatever didn't fit as the remainder (which may be empty). Stateless helper class.
 */
public final class PlayerInventoryInsertion {

    private PlayerInventoryInsertion() {
    }

    /**
     * Copies {@code stack} (so the caller's instance isn't mutated), inserts as much as fits into
     * the player's main inventory via a {@link ItemHandlerHelper#insertItemStacked stacked}
     * insert, and returns whatever couldn't fit (or an empty stack if everything did).
     * No-op (returns empty) for an empty input.
     */
    public static ItemStack insertReturningRemainder(ServerPlayer player, ItemStack stack) {
        // Empty input returns before any inventory work, so nothing is marked dirty or resynced.
        if (stack.m_41619_()) return ItemStack.f_41583_;

        PlayerMainInvWrapper inv = new PlayerMainInvWrapper(player.m_150109_());
        // The false flag makes this a real insert rather than a simulation. Inserting a copy
        // leaves the caller's stack at its original count for the comparison below.
        ItemStack remainder = ItemHandlerHelper.insertItemStacked(inv, stack.m_41777_(), false);

        // Only mark the inventory dirty and resync the open menu if something was actually inserted.
        if (remainder.m_41613_() != stack.m_41613_()) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }

        return remainder;
    }
}
