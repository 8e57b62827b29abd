package com.bralevo.masuplots.common.plot;

import java.util.Objects;

/**
 * Pure decisions for what a plot reset does to entities and blocks, kept free of
 * {@code net.minecraft}.
 */
public final class PlotResetRules {

	/** A coarse category of plot-area entity, mapped to its action by {@link #entityAction}. */
	public enum EntityKind {
		/** An item frame: removed as items when terrain is cleared, otherwise drained. */
		ITEM_FRAME,
		/** An item frame with fixed orientation: left alone. */
		FIXED_ITEM_FRAME,
		/** A painting: removed as items when terrain is cleared, otherwise left alone. */
		PAINTING,
		/**
		 * An armor stand: removed as items when terrain is cleared, otherwise drained.
		 */
		ARMOR_STAND,
		/** A marker armor stand: left alone. */
		MARKER_ARMOR_STAND,
		/** A vehicle without a container: removed as items when terrain is cleared, otherwise left alone. */
		VEHICLE,
		/** A vehicle with a container: removed as items when terrain is cleared, otherwise drained. */
		STORAGE_VEHICLE,
		/** An animal carrying a chest: always drained. */
		CHESTED_ANIMAL,
		/** Anything else: left alone. */
		OTHER
	}

	/** What a reset does with one plot-area entity. */
	public enum EntityAction {
		/** Remove it as its item form. */
		REMOVE_AS_ITEMS,
		/** Drain its inventory. */
		DRAIN_CONTENTS,
		/** Leave it alone. */
		LEAVE
	}

	private PlotResetRules() {}

	/**
	 * What a reset does with an entity of {@code kind}. {@code clearingTerrain} is whether the
	 * volume around the entity is being cleared.
	 */
	public static EntityAction entityAction(EntityKind kind, boolean clearingTerrain) {
		// Every kind is listed and there is no default, so a new EntityKind fails to compile until
		// it is given an action.
		return switch (kind) {
			case ITEM_FRAME, ARMOR_STAND, STORAGE_VEHICLE -> (clearingTerrain
					? EntityAction.REMOVE_AS_ITEMS
					: EntityAction.DRAIN_CONTENTS);
			case PAINTING, VEHICLE -> (clearingTerrain
					? EntityAction.REMOVE_AS_ITEMS : EntityAction.LEAVE);
			// Drained even when terrain is cleared; a chested animal is never removed as items.
			case CHESTED_ANIMAL -> EntityAction.DRAIN_CONTENTS;
			case FIXED_ITEM_FRAME, MARKER_ARMOR_STAND, OTHER -> EntityAction.LEAVE;
		};
	}

	/**
	 * Whether the current block counts as a player addition: there is no factory block, or the
	 * current block differs from it.
	 */
	public static <B> boolean isPlayerAddition(B factoryBlock, B currentBlock) {
		// A null current block against a non-null factory block counts as an addition. With no
		// factory block, every block counts.
		return factoryBlock == null || !Objects.equals(factoryBlock, currentBlock);
	}

	/** Whether the drain pass empties a trader: only for player additions. */
	public static boolean drainsTrader(boolean playerAddition) {
		return playerAddition;
	}

	/**
	 * Whether an empty loot roll falls back to the item form: only when there is an item form
	 * and the block is not the secondary half of a two-block block.
	 */
	public static boolean usesItemFormWhenLootIsEmpty(boolean secondaryHalfOfTwoBlockBlock,
			boolean hasItemForm) {
		// Both conditions must hold, and a secondary half never falls back to the item form.
		return hasItemForm && !secondaryHalfOfTwoBlockBlock;
	}
}
