package com.bralevo.masuplots.common.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted Vault state. Lives as a single {@link SavedData} on the hub
 * level and holds claimable item stacks keyed by player UUID.
 *
 * Items are stored as raw {@link ItemStack} NBT under {@code Entries}.
 */
public final class VaultSavedData extends SavedData {

    /**
     * Storage name of this data inside the hub level's data storage.
     */
    public static final String DATA_NAME = "masuplots_vaults";

    /**
     * Lists may be empty after removals; empty lists are skipped on save.
     */
    private final Map<UUID, List<ItemStack>> stacksByPlayerUuid = new HashMap<>();

    public static VaultSavedData get(ServerLevel hubLevel) {
        // Loads the existing data or creates an empty one; the same instance is cached per level.
        return hubLevel.m_8895_().m_164861_(VaultSavedData::load, VaultSavedData::new, DATA_NAME);
    }

    public static VaultSavedData load(CompoundTag tag) {
        VaultSavedData data = new VaultSavedData();
        ListTag entriesList = tag.m_128437_("Entries", 10);
        for (int entryIndex = 0; entryIndex < entriesList.size(); entryIndex++) {
            CompoundTag entryTag = entriesList.m_128728_(entryIndex);
            UUID playerId = entryTag.m_128342_("Player");
            List<ItemStack> stacks = new ArrayList<>();
            ListTag stackList = entryTag.m_128437_("Stacks", 10);
            for (int stackIndex = 0; stackIndex < stackList.size(); stackIndex++) {
                stacks.add(ItemStack.m_41712_(stackList.m_128728_(stackIndex)));
            }
            // A repeated player UUID in the saved data overwrites the earlier entry.
            data.stacksByPlayerUuid.put(playerId, stacks);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entriesList = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : stacksByPlayerUuid.entrySet()) {
            // Empty buckets are dropped, so after a reload those players have no entry at all.
            if (entry.getValue().isEmpty()) continue;
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Player", entry.getKey());
            ListTag stackList = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                CompoundTag stackTag = new CompoundTag();
                // Stacks are written as they are, with no merging, so the order survives a reload.
                stack.m_41739_(stackTag);
                stackList.add(stackTag);
            }
            entryTag.m_128365_("Stacks", stackList);
            entriesList.add(entryTag);
        }
        tag.m_128365_("Entries", entriesList);
        return tag;
    }

    /**
     * Append the given stacks to the target player's claimable bucket. Stacks
     * of the same item are merged into existing stacks up to the stack-size
     * cap; the rest is split into new stacks.
     */
    public void appendStacks(UUID playerId, List<ItemStack> stacks) {
        // Returns without marking the data dirty when there is nothing to add.
        if (stacks.isEmpty()) return;
        List<ItemStack> existing = stacksByPlayerUuid.computeIfAbsent(playerId, key -> new ArrayList<>());
        for (ItemStack incoming : stacks) {
            if (incoming.m_41619_()) continue;
            // Works on a copy, so the caller's stacks are not changed.
            ItemStack remaining = incoming.m_41777_();
            for (ItemStack existingStack : existing) {
                if (remaining.m_41619_()) break;
                // Merges only with stacks of the same item and tags.
                if (!ItemStack.m_150942_(existingStack, remaining)) continue;
                int space = existingStack.m_41741_() - existingStack.m_41613_();
                if (space <= 0) continue;
                int transfer = Math.min(space, remaining.m_41613_());
                existingStack.m_41769_(transfer);
                remaining.m_41774_(transfer);
            }
            while (!remaining.m_41619_()) {
                // Splits the remainder at max stack size. 150 of an item that stacks to 64 becomes
                // 64, 64 and 22.
                int chunk = Math.min(remaining.m_41613_(), remaining.m_41741_());
                ItemStack piece = remaining.m_41777_();
                piece.m_41764_(chunk);
                existing.add(piece);
                remaining.m_41774_(chunk);
            }
        }
        // Marked dirty once per call, after all merges.
        m_77762_();
    }

    /** Read-only view of the contents without clearing them. */
    public List<ItemStack> peekStacks(UUID playerId) {
        // This view wraps the live list, so later changes show through it.
        return Collections.unmodifiableList(stacksByPlayerUuid.getOrDefault(playerId, Collections.emptyList()));
    }

    /**
     * Mutable backing list. Callers must mark this data dirty on every
     * insert / remove / swap; otherwise the change disappears on server
     * restart. The list itself is the live storage -- there is no copy-on-write.
     */
    public List<ItemStack> getStacksMutable(UUID playerId) {
        // Creates and keeps an empty bucket if there is none; it is saved only once it holds
        // items.
        return stacksByPlayerUuid.computeIfAbsent(playerId, key -> new ArrayList<>());
    }

    /** Pull the entire contents and clear the bucket. */
    public List<ItemStack> claimAndClear(UUID playerId) {
        // Hands over the live list itself, not a copy; the map no longer refers to it.
        List<ItemStack> existing = stacksByPlayerUuid.remove(playerId);
        if (existing == null) return Collections.emptyList();
        // Only marked dirty when something was actually removed.
        m_77762_();
        return existing;
    }

    public boolean hasAny(UUID playerId) {
        List<ItemStack> existing = stacksByPlayerUuid.get(playerId);
        return (existing != null) && !existing.isEmpty();
    }
}
