package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.spatial.PlotIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Enforces the gamemode rules on the server:
 *
 * <ul>
 *   <li>hub dimension, owner/builder of the plot     -> {@code survival};</li>
 *   <li>hub dimension, other player                  -> {@code adventure};</li>
 *   <li>hub dimension, bypass permission, creative or spectator -> untouched;</li>
 *   <li>outside the hub dimension                    -> the player's pre-entry
 *       gamemode is restored.</li>
 * </ul>
 *
 * <p>The rules are checked periodically and on login, logout, respawn and
 * dimension change. The gamemode a player had before entering the hub is
 * cached and re-applied on the way out.</p>
 */
public final class GamemodeController {
	/**
	 * Each player is evaluated once every this many ticks.
	 */
	private static final int TICK_PERIOD = 10;

	/**
	 * Pre-entry gamemode of each player.
	 */
	private final Map< UUID, GameType > pre_hub_gamemode_by_player_id = new HashMap<>();

	/**
	 * The plot each player was last standing on, to announce entries
	 * through {@link PlotEntryAnnouncer}.
	 */
	private final Map< UUID, UUID > current_plot_by_player_id = new HashMap<>();

	/**
	 * Fires the entry messages on plot transitions.
	 */
	private final PlotEntryAnnouncer entry_announcer = new PlotEntryAnnouncer();

	/**
	 * Evaluates the player on its own tick of the period.
	 */
	public void onPlayerTickEnd( final ServerPlayer player ) {
		// floorMod keeps the player's slot in 0..9 even when the UUID hash is negative. With a
		// hash of -7 the slot is 3, so the player is evaluated whenever tick_count % 10 is 3.
		final long tick_count = player.m_183503_().m_46467_();
		// Offsetting the work by player avoids all the players to be
		// evaluated on the same tick.
		if ( tick_count % TICK_PERIOD != Math.floorMod( player.m_142081_().hashCode(), TICK_PERIOD ) ) {
			return;
		}
		evaluatePlayer( player );
	}

	/**
	 * Decides the rule for the player (see {@link GamemodeRules#decide})
	 * and applies it.
	 */
	public void evaluatePlayer( final ServerPlayer player ) {
		final boolean inside_hub = BlockProtection.isHubDimension( player.m_183503_() );
		// Plots are only looked up inside the hub.
		final Plot plot = inside_hub ? findPlotAt( player ) : null;
		if ( inside_hub ) {
			// Announce plot transitions (keyed by plot id, so a
			// wander inside the same plot announces only once).
			announcePlotChange( player, plot );
		} else {
			// Forgetting the last plot when leaving the hub makes re-entering the same plot
			// announce again.
			current_plot_by_player_id.remove( player.m_142081_() );
		}
		final GameType gamemode = player.f_8941_.m_9290_();
		final boolean privileged_gamemode = gamemode == GameType.CREATIVE || gamemode == GameType.SPECTATOR;
		// The bypass permission is only queried inside the hub.
		final boolean bypassing = inside_hub && PermissionHelper.hasPermission( player, PermissionHelper.BYPASS_GAMEMODE );
		final boolean may_build = plot != null && BlockProtection.isBuilder( plot, player.m_142081_() );

		switch ( GamemodeRules.decide( inside_hub, bypassing, privileged_gamemode, may_build ) ) {
			case SURVIVAL ->
					applyMode( player, GameType.SURVIVAL );
			case ADVENTURE ->
					applyMode( player, GameType.ADVENTURE );
			case RESTORE_PRE_HUB_MODE -> {
				// Removing the cached mode restores it only once; later evaluations outside the
				// hub do nothing until a mode is cached again.
				final GameType previous_mode = pre_hub_gamemode_by_player_id.remove( player.m_142081_() );
				if ( previous_mode != null ) {
					applyMode( player, previous_mode );
				}
			}
			case LEAVE_ALONE -> {
				// Nothing to do, the player is not touched.
			}
		}
	}

	/**
	 * Plot the player stands on, looked up in the plot index.
	 */
	private static Plot findPlotAt( final ServerPlayer player ) {
		final PlotIndex index = MasuPlots.getInstance().getPlotIndex();
		return index == null ? null : index.findContaining( player.m_142538_() );
	}

	private static void applyMode( final ServerPlayer player, final GameType mode ) {
		// Only a real change is applied, so repeated evaluations don't reset the mode every time.
		if ( player.f_8941_.m_9290_() != mode ) {
			player.m_143403_( mode );
		}
	}

	/**
	 * Announces the entry message of the plot the player stands on when it
	 * differs from the last one; nothing is announced off a plot.
	 */
	private void announcePlotChange( final ServerPlayer player, final Plot plot ) {
		final UUID plot_id = plot != null ? plot.getPlotId() : null;
		// put/remove return the previously recorded plot.
		final UUID previous_plot_id = plot_id == null
				? current_plot_by_player_id.remove( player.m_142081_() )
				: current_plot_by_player_id.put( player.m_142081_(), plot_id );
		// Stepping off a plot clears the record, so walking back onto the same plot announces it
		// again.
		if ( plot != null && !Objects.equals( previous_plot_id, plot_id ) ) {
			entry_announcer.announce( player, plot, System.currentTimeMillis() );
		}
	}

	@SubscribeEvent
	public void onPlayerTick( final TickEvent.PlayerTickEvent event ) {
		if ( event.phase != TickEvent.Phase.END ) {
			return;
		}
		if ( event.player instanceof ServerPlayer ) {
			onPlayerTickEnd( (ServerPlayer) event.player );
		}
	}

	@SubscribeEvent
	public void onPlayerLogin( final PlayerEvent.PlayerLoggedInEvent event ) {
		if ( !( event.getPlayer() instanceof ServerPlayer ) ) {
			return;
		}
		final ServerPlayer player = (ServerPlayer) event.getPlayer();
		if ( BlockProtection.isHubDimension( player.m_183503_() ) ) {
			// Logging in inside the hub falls back to survival as the mode restored on leaving,
			// unless a mode is already cached.
			pre_hub_gamemode_by_player_id.putIfAbsent( player.m_142081_(), GameType.SURVIVAL );
		}
		evaluatePlayer( player );
	}

	@SubscribeEvent
	public void onPlayerLogout( final PlayerEvent.PlayerLoggedOutEvent event ) {
		if ( !( event.getPlayer() instanceof ServerPlayer ) ) {
			return;
		}
		forget( ( (ServerPlayer) event.getPlayer() ).m_142081_() );
	}

	@SubscribeEvent
	public void onPlayerRespawn( final PlayerEvent.PlayerRespawnEvent event ) {
		if ( !( event.getPlayer() instanceof ServerPlayer ) ) {
			return;
		}
		final ServerPlayer player = (ServerPlayer) event.getPlayer();
		// Respawning in the hub keeps an already cached mode, otherwise
		// the current mode is cached.
		if ( BlockProtection.isHubDimension( player.m_183503_() ) ) {
			pre_hub_gamemode_by_player_id.putIfAbsent( player.m_142081_(), player.f_8941_.m_9290_() );
		}
		evaluatePlayer( player );
	}

	@SubscribeEvent
	public void onPlayerChangeDimension( final PlayerEvent.PlayerChangedDimensionEvent event ) {
		if ( !( event.getPlayer() instanceof ServerPlayer ) ) {
			return;
		}
		final ServerPlayer player = (ServerPlayer) event.getPlayer();
		final ResourceKey< Level > hub_key = MasuPlots.getInstance().getHubDimensionKey();
		// Without a hub key both flags are false and nothing is cached.
		final boolean from_hub = event.getFrom().equals( hub_key );
		final boolean to_hub = event.getTo().equals( hub_key );
		// Hub-to-hub moves don't cache, so the hub's own mode never replaces the cached one.
		if ( GamemodeRules.shouldCachePreHubMode( from_hub, to_hub ) ) {
			// Entering the hub: remember the mode to restore on leaving.
			pre_hub_gamemode_by_player_id.put( player.m_142081_(), player.f_8941_.m_9290_() );
		}
		// Always evaluate : leaving the hub dimension restores the cached mode
		evaluatePlayer( player );
	}

	/**
	 * Forgets a player (disconnection).
	 */
	public void forget( final UUID player_id ) {
		// Dropping the cached mode means a player who reconnects inside the hub is later restored
		// to survival.
		pre_hub_gamemode_by_player_id.remove( player_id );
		current_plot_by_player_id.remove( player_id );
		entry_announcer.forget( player_id );
	}

	/**
	 * Forgets all the players.
	 */
	public void clear() {
		pre_hub_gamemode_by_player_id.clear();
		current_plot_by_player_id.clear();
		entry_announcer.clear();
	}

}
