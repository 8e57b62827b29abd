package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.permission.PermissionHelper;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.spatial.PlotIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Decides whether a player may modify the block at a given position.
 *
 * <ul>
 *   <li>Outside the hub dimension everything is allowed.</li>
 *   <li>Inside the hub, only the owner of the containing plot (state
 *       {@link PlotState#OWNED} or {@link PlotState#GRACE}) and its
 *       trusted players may modify blocks.</li>
 *   <li>The bypass protection permission overrides everything.</li>
 * </ul>
 */
public final class BlockProtection {

	/**
	 * Static helpers only; never instantiated.
	 */
	private BlockProtection() {
	}

	/**
	 * Returns true if the level belongs to the configured hub dimension.
	 */
	public static boolean isHubDimension( final LevelAccessor level ) {
		// An accessor that is not a full Level never counts as the hub, so every check that relies
		// on this one is open there.
		if ( !( level instanceof Level ) ) {
			return false;
		}
		final Level actual_level = (Level) level;
		final ResourceKey<Level> hub_key = MasuPlots.getInstance().getHubDimensionKey();
		// With no hub key configured, nothing is treated as hub and nothing is protected.
		return hub_key != null && actual_level.m_46472_().equals( hub_key );
	}

	/**
	 * Returns true if the player may modify the block at the given position.
	 */
	public static boolean canModify( final Player player, final BlockPos position ) {
		// A null player is always denied.
		if ( player == null ) {
			return false;
		}
		if ( !( player instanceof ServerPlayer ) ) {
			// Non-server players are always allowed.
			return true;
		}
		return canModify( (ServerPlayer) player, position );
	}

	/**
	 * Returns true if the player may modify the block at the given position.
	 */
	public static boolean canModify( final ServerPlayer player, final BlockPos position ) {
		if ( player == null ) {
			return false;
		}
		// Outside the hub every modification is allowed.
		if ( !isHubDimension( player.m_183503_() ) ) {
			return true;
		}
		return canModifyInHub( player, position );
	}

	/**
	 * Skips the dimension check, so this alone is only meaningful once the position is known to be
	 * in the hub.
	 */
	public static boolean canModifyInHub( final ServerPlayer player, final BlockPos position ) {
		return canBuildIn( player, findPlotAt( position ) );
	}

	/**
	 * Whether the player may build inside the given plot: bypass holders
	 * always may, others only as builders of an existing plot.
	 *
	 * @param plot the plot spanning the position, or null for none
	 */
	private static boolean canBuildIn( final ServerPlayer player, final Plot plot ) {
		if ( player == null ) {
			return false;
		}
		// Bypass is checked before the plot, so it also covers ground outside any plot.
		if ( PermissionHelper.hasPermission( player, PermissionHelper.BYPASS_PROTECTION ) ) {
			return true;
		}
		// Ground outside every plot is denied to everyone without the bypass.
		return plot != null && isBuilder( plot, player.m_142081_() );
	}

	/**
	 * Whether the player is allowed to build in the plot.
	 */
	public static boolean isBuilder( final Plot plot, final UUID player_id ) {
		final PlotState state = plot.getState();
		// Only OWNED and GRACE let anyone build; in any other state even the recorded owner is
		// refused.
		if ( state != PlotState.OWNED && state != PlotState.GRACE ) {
			return false;
		}
		return player_id.equals( plot.getOwner() ) || plot.getTrustedPlayers().contains( player_id );
	}

	/**
	 * Decides whether an entity may modify blocks at the given position.
	 *
	 * <p>Players are judged by their permissions, otherwise any entity is
	 * denied inside the hub dimension.</p>
	 */
	public static boolean canEntityModifyAt( final Entity entity, final BlockPos position ) {
		if ( entity instanceof ServerPlayer ) {
			return canModify( (ServerPlayer) entity, position );
		}
		// Inside the hub a non-player entity is denied everywhere, even on a plot.
		return !isHubDimension( entity.f_19853_ );
	}

	/**
	 * The ownership key of a position: the key of the containing plot, or
	 * {@link ProtectionRules#HUB_OWNER_KEY the hub-wide key} outside of
	 * any plot.
	 */
	public static UUID ownerKeyAt( final BlockPos position ) {
		return ownerKeyOf( findPlotAt( position ) );
	}

	/**
	 * Whether two positions share the same ownership key; always true
	 * outside the hub dimension.
	 */
	public static boolean sameOwnerKey( final LevelAccessor level, final BlockPos from, final BlockPos to ) {
		if ( !isHubDimension( level ) ) {
			return true;
		}
		// Every position outside a plot shares HUB_OWNER_KEY, so two unclaimed positions count as
		// one owner.
		return ownerKeyAt( from ).equals( ownerKeyAt( to ) );
	}

	/**
	 * Whether the hopper at {@code hopper_position} may pull items from
	 * {@code source_position}.
	 */
	public static boolean mayHopperPullFrom( final LevelAccessor level, final BlockPos hopper_position, final BlockPos source_position ) {
		if ( !isHubDimension( level ) ) {
			return true;
		}
		return ProtectionRules.mayHopperPullFrom( ownerKeyAt( hopper_position ), ownerKeyAt( source_position ) );
	}

	/**
	 * Whether a hopper minecart may pull items from the given source
	 * position. A minecart that has left its home is marked lost and may
	 * not pull.
	 */
	public static boolean mayHopperMinecartPull(
			final MinecartHopper minecart, final double source_x, final double source_y, final double source_z ) {
		if ( !isHubDimension( minecart.f_19853_ ) ) {
			return true;
		}
		final UUID minecart_key = ownerKeyAt( minecart.m_142538_() );
		final UUID home_key = StorageMinecartHome.homeOwnerKey( minecart );
		// Leaving home is tested before the pull rule, and it marks the minecart lost as a side
		// effect, so this is not a read-only query.
		if ( ProtectionRules.hopperMinecartLeftHome( home_key, minecart_key ) ) {
			StorageMinecartHome.markLost( minecart );
			return false;
		}
		return ProtectionRules.mayHopperMinecartPull(
				home_key,
				minecart_key,
				ownerKeyAt( new BlockPos( source_x, source_y, source_z ) ) );
	}

	/**
	 * Whether the hopper may pull items from the entity {@code source},
	 * judged by the entity's deciding plot (see {@link #decidingPlotFor}).
	 */
	public static boolean mayHopperPullFromEntity( final Level level, final Hopper hopper, final Entity source ) {
		if ( !isHubDimension( level ) ) {
			return true;
		}
		// A hopper may be an entity or not; an entity hopper is judged by its block position, any
		// other by the coordinates it reports.
		final BlockPos hopper_position = hopper instanceof Entity
				? ( (Entity) hopper ).m_142538_()
				: new BlockPos( hopper.m_6343_(), hopper.m_6358_(), hopper.m_6446_() );
		return ProtectionRules.mayHopperPullFrom(
				ownerKeyAt( hopper_position ), ownerKeyOf( decidingPlotFor( source ) ) );
	}

	/**
	 * Whether the minecart may be damaged. Only storage minecarts in the
	 * hub dimension are gated, and creative players are never blocked.
	 */
	public static boolean mayDamageMinecart( final AbstractMinecart minecart, final DamageSource source ) {
		// Only storage minecarts are gated; every other minecart may always be damaged.
		if ( !( minecart instanceof AbstractMinecartContainer ) || source.m_19378_() ) {
			return true;
		}
		if ( minecart.f_19853_.m_5776_() || !isHubDimension( minecart.f_19853_ ) ) {
			return true;
		}
		// A damage source without a player gives a null actor, which canBuildIn always refuses.
		final ServerPlayer actor = source.m_7639_() instanceof ServerPlayer
				? (ServerPlayer) source.m_7639_() : null;
		return mayHarmEntity( actor, minecart );
	}

	/**
	 * Whether fluid may flow between two positions.
	 */
	public static boolean mayFluidFlow( final BlockGetter level, final BlockPos from, final BlockPos to ) {
		// A BlockGetter that is not a ServerLevel is never gated.
		if ( !( level instanceof ServerLevel ) || !isHubDimension( (LevelAccessor) level ) ) {
			return true;
		}
		return ProtectionRules.mayFluidFlow( ownerKeyAt( from ), ownerKeyAt( to ) );
	}

	/**
	 * Whether a falling block at {@code current} heading to {@code next}
	 * must stop falling.
	 */
	public static boolean mustStopFallingBlock(
			final ServerLevel level, final BlockPos origin, final BlockPos current,
			final Vec3 next ) {
		if ( !isHubDimension( level ) ) {
			return false;
		}
		final UUID origin_key = ownerKeyAt( origin );
		// The fall ends at next_y, inclusive, in whichever column is checked.
		final int next_y = Mth.m_14107_( next.f_82480_ );

		// The column straight below first.
		if ( ProtectionRules.fallingBlockMustStop( origin_key, fallPath( level, current, current, next_y ) ) ) {
			return true;
		}

		// Then the column it would move into, if different.
		final BlockPos next_column = new BlockPos( Mth.m_14107_( next.f_82479_ ), current.m_123342_(), Mth.m_14107_( next.f_82481_ ) );
		// Same column as the current one: the straight-down check above already covered it.
		if ( next_column.equals( current ) ) {
			return false;
		}
		final List<ProtectionRules.FallStep<UUID>> slide = fallPath( level, current, next_column, next_y );
		// The cell at the current height in the new column comes right after the start cell.
		slide.add( 1, fallStep( level, next_column ) );
		return ProtectionRules.fallingBlockMustStop( origin_key, slide );
	}

	/**
	 * The fall from the current position down to {@code next_y}
	 * (inclusive), in the column of {@code column_position}.
	 */
	private static List<ProtectionRules.FallStep<UUID>> fallPath(
			final ServerLevel level, final BlockPos current, final BlockPos column_position, final int next_y ) {
		final List<ProtectionRules.FallStep<UUID>> path = new ArrayList<>();
		// The first cell is where the falling block sits, never solid.
		path.add( new ProtectionRules.FallStep<>( ownerKeyAt( current ), false ) );
		// When next_y is not below the current height the loop adds nothing and the path holds
		// only the start cell.
		for ( int y = current.m_123342_() - 1; y >= next_y; y-- ) {
			path.add( fallStep( level, new BlockPos( column_position.m_123341_(), y, column_position.m_123343_() ) ) );
		}
		return path;
	}

	/**
	 * One column cell as {@link ProtectionRules#fallingBlockMustStop} sees it.
	 */
	private static ProtectionRules.FallStep<UUID> fallStep( final ServerLevel level, final BlockPos position ) {
		// Any non-empty collision shape counts as solid.
		final boolean stops_falling = !level.m_8055_( position ).m_60812_( level, position ).m_83281_();
		return new ProtectionRules.FallStep<>( ownerKeyAt( position ), stops_falling );
	}

	/**
	 * Whether growth positions belong to the origin's owner, per
	 * {@link ProtectionRules#allOwnedBy}.
	 */
	public static boolean mayGrowAcross( final LevelAccessor level, final BlockPos origin, final Collection<BlockPos> reach ) {
		if ( !isHubDimension( level ) ) {
			return true;
		}
		final List<UUID> reach_keys = new ArrayList<>();
		for ( final BlockPos position : reach ) {
			reach_keys.add( ownerKeyAt( position ) );
		}
		return ProtectionRules.allOwnedBy( ownerKeyAt( origin ), reach_keys );
	}

	/**
	 * Whether the dispenser at {@code dispenser} may dispense onto the
	 * block it faces, per {@link #sameOwnerKey}. Blocks without a facing
	 * property are granted.
	 */
	public static boolean mayDispenseFrom( final ServerLevel level, final BlockPos dispenser ) {
		final BlockState state = level.m_8055_( dispenser );
		// A block without the facing property has no faced target and is granted.
		if ( !state.m_61138_( DispenserBlock.f_52659_ ) ) {
			return true;
		}
		final BlockPos faced = dispenser.m_142300_( state.m_61143_( DispenserBlock.f_52659_ ) );
		// Outside the hub sameOwnerKey always grants.
		return sameOwnerKey( level, dispenser, faced );
	}

	/**
	 * Classifies an entity for the ownership rules.
	 */
	public static ProtectionRules.EntityCategory categorize( final Entity entity ) {
		// The first match wins, so the order of the checks decides which category an entity with
		// several matching types gets.
		if ( entity instanceof Player ) {
			return ProtectionRules.EntityCategory.PLAYER;
		}
		if ( entity instanceof Enemy ) {
			return ProtectionRules.EntityCategory.HOSTILE;
		}
		if ( entity instanceof ArmorStand || entity instanceof HangingEntity ) {
			return ProtectionRules.EntityCategory.DECORATION;
		}
		if ( entity instanceof AbstractMinecart || entity instanceof Boat ) {
			return ProtectionRules.EntityCategory.VEHICLE;
		}
		return ProtectionRules.EntityCategory.CREATURE;
	}

	/**
	 * Whether an entity may be harmed, per {@link ProtectionRules#mayHarmEntity}.
	 */
	public static boolean mayHarmEntity( final ServerPlayer player, final Entity entity ) {
		final Plot plot = decidingPlotFor( entity );
		// The plot's presence is passed on its own, so the rules can tell unclaimed ground from a
		// plot the player cannot build in.
		return ProtectionRules.mayHarmEntity( categorize( entity ), plot != null, canBuildIn( player, plot ) );
	}

	/**
	 * Whether an entity may be interacted with, per
	 * {@link ProtectionRules#mayInteractWithEntity}.
	 */
	public static boolean mayInteractWithEntity( final ServerPlayer player, final Entity entity ) {
		final Plot plot = decidingPlotFor( entity );
		return ProtectionRules.mayInteractWithEntity( categorize( entity ), plot != null, canBuildIn( player, plot ) );
	}

	/**
	 * The plot an entity's ownership is judged by, chosen by
	 * {@link ProtectionRules#decidingPlot} from the plot at its position
	 * and, for storage minecarts, their home plot.
	 */
	private static Plot decidingPlotFor( final Entity entity ) {
		// Only storage minecarts carry a home plot; every other entity has none.
		final Plot home = entity instanceof AbstractMinecartContainer
				? StorageMinecartHome.homePlot( (AbstractMinecartContainer) entity ) : null;
		return ProtectionRules.decidingPlot( findPlotAt( entity.m_142538_() ), home );
	}

	/**
	 * The ownership key of a plot, or the hub-wide key for no plot.
	 */
	public static UUID ownerKeyOf( final Plot plot ) {
		if ( plot == null ) {
			return ProtectionRules.HUB_OWNER_KEY;
		}
		return ProtectionRules.ownerKey( plot.getState(), plot.getOwner(), plot.getPlotId() );
	}

	/**
	 * Finds the plot containing the given position, if any.
	 */
	public static Plot findPlotAt( final BlockPos position ) {
		final PlotIndex index = MasuPlots.getInstance().getPlotIndex();
		// Without an index no position lies in a plot, so every position gets the hub-wide key.
		if ( index == null ) {
			return null;
		}
		return index.findContaining( position );
	}

}
