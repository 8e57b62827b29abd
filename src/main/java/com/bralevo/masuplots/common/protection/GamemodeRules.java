package com.bralevo.masuplots.common.protection;

/**
 * Pure decision logic for the gamemode rules; all inputs are sampled by
 * the caller.
 */
public final class GamemodeRules {

	/**
	 * The rule to apply to a player.
	 */
	public enum Decision {
		/**
		 * The player is not touched.
		 */
		LEAVE_ALONE,
		/**
		 * The player has to be survival.
		 */
		SURVIVAL,
		/**
		 * The player has to be adventure.
		 */
		ADVENTURE,
		/**
		 * The player is outside the hub dimension, her pre hub gamemode is restored.
		 */
		RESTORE_PRE_HUB_MODE
	}

	/**
	 * Static decision helpers only; never instantiated.
	 */
	private GamemodeRules() {
	}

	/**
	 * Get the rule to apply to a player.
	 * <p>
	 * Gate by gate:
	 * </p>
	 * <ol>
	 *   <li>Outside the hub dimension, the pre hub gamemode is restored.</li>
	 *   <li>Inside the hub dimension, with the gamemode bypass or in
	 *       creative/spectator, the player is left alone.</li>
	 *   <li>Inside the hub dimension, a player allowed to build where she
	 *       stands is survival, otherwise adventure.</li>
	 * </ol>
	 *
	 * @param inside_hub 			the player stands in the hub dimension
	 * @param bypassing  			the player holds the gamemode bypass permission
	 * @param creative_or_spectator the player is creative or spectator.
	 * @param may_build             the player stands on a plot she may build in
	 */
	public static Decision decide( final boolean inside_hub, final boolean bypassing, final boolean creative_or_spectator, final boolean may_build ) {
		// The hub check comes first, so bypass and creative or spectator have no effect outside
		// the hub.
		if ( !inside_hub ) {
			return Decision.RESTORE_PRE_HUB_MODE;
		}
		// Bypass holders and creative or spectator players keep whatever mode they have.
		if ( bypassing || creative_or_spectator ) {
			return Decision.LEAVE_ALONE;
		}
		return may_build ? Decision.SURVIVAL : Decision.ADVENTURE;
	}

	/**
	 * Whether to cache the current mode: the player enters the hub
	 * dimension from another dimension.
	 */
	public static boolean shouldCachePreHubMode( final boolean from_hub, final boolean to_hub ) {
		// Only a move from another dimension into the hub is true. A hub-to-hub move is false, so
		// the hub-applied mode never overwrites the cached one.
		return to_hub && !from_hub;
	}

}
