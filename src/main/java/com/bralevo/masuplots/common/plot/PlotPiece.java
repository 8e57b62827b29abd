package com.bralevo.masuplots.common.plot;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;

/**
 * One piece of a {@link PlotShape}: a vertical slab whose footprint is a {@link Polygon2D} and
 * whose Y span is {@code yMin..yMax} (inclusive). A piece with {@link #floor()} false is ground,
 * every other piece is a floor. Immutable.
 */
public record PlotPiece(Polygon2D polygon, int yMin, int yMax, int surfaceY, boolean floor) {

	/** Canonical constructor: requires a polygon and a Y range that is not inverted. */
	public PlotPiece {
		if (polygon == null) {
			throw new IllegalArgumentException("PlotPiece requires a polygon");
		}
		if (yMax < yMin) {
			throw new IllegalArgumentException(
					"PlotPiece Y range is inverted: " + yMin + ".." + yMax);
		}
	}

	/**
	 * A ground piece ({@code floor} false) whose surface sits one block above the clicked block,
	 * reaching {@code digDepth} below and {@code buildHeight} above that surface.
	 */
	public static PlotPiece ground(Polygon2D polygon, int clickedBlockY, int digDepth, int buildHeight) {
		// Example: a clicked block at Y 63 with digDepth 4 and buildHeight 20 gives surface 64 and
		// a slab of 60..84.
		int surfaceY = clickedBlockY + 1;
		return new PlotPiece(polygon, surfaceY - digDepth, surfaceY + buildHeight, surfaceY, false);
	}

	/** The median of the clicked block Ys (the upper of the two middle values for even counts). */
	public static int medianClickedY(int[] clickedBlockYs) {
		// An empty array has no median and would index out of bounds below.
		if (clickedBlockYs.length == 0) {
			throw new IllegalArgumentException("A piece needs at least one clicked block");
		}
		// The copy is sorted, so the caller's array keeps its order.
		int[] sorted = clickedBlockYs.clone();
		Arrays.sort(sorted);
		// Index length/2: {70, 64, 66, 65} sorts to {64, 65, 66, 70} and gives 66, the upper
		// middle. Three values give the middle one.
		return sorted[sorted.length / 2];
	}

	/**
	 * A floor piece spanning {@code height} blocks upward from {@code clickedBlockY}, with
	 * {@code surfaceY == clickedBlockY + 1}.
	 */
	public static PlotPiece floor(Polygon2D polygon, int clickedBlockY, int height) {
		// Only 1 is enforced here; PlotPieceLimits applies the stricter floor minimum.
		if (height < 1) {
			throw new IllegalArgumentException(
					"A floor is at least 1 block high; got " + height);
		}
		// Example: clicked Y 70 with height 3 gives 70..72, with surface 71.
		return new PlotPiece(polygon, clickedBlockY, clickedBlockY + height - 1,
				clickedBlockY + 1, true);
	}

	/**
	 * This piece with new Y bounds, footprint untouched. Floors put their surface at
	 * {@code newYMin + 1}; ground clamps its old surface into {@code [newYMin, newYMax + 1]}.
	 */
	public PlotPiece withRange(int newYMin, int newYMax) {
		// Example for ground: surface 64 with a new range of 66..90 becomes 66. With 40..60 it
		// becomes 61, one above the top.
		int newSurfaceY = floor
				? newYMin + 1
				: Math.max(newYMin, Math.min(surfaceY, newYMax + 1));
		return new PlotPiece(polygon, newYMin, newYMax, newSurfaceY, floor);
	}

	/** {@code yMin..yMax} inclusive, in blocks. */
	public int height() {
		return yMax - yMin + 1;
	}

	/** Whether {@code (x, y, z)} falls inside this piece's slab and under its footprint. */
	public boolean contains(int x, int y, int z) {
		return y >= yMin && y <= yMax && polygon.contains(x, z);
	}

	/** Whether this slab's Y range overlaps {@code other}'s ({@code other} touched at an endpoint counts). */
	public boolean yRangeIntersects(PlotPiece other) {
		return yMin <= other.yMax && other.yMin <= yMax;
	}

	/**
	 * Whether this piece conflicts with {@code other}: the footprints must overlap, and for two
	 * ground pieces the Y ranges must overlap too. A floor on either side conflicts by footprint
	 * alone.
	 */
	public boolean conflictsWithOtherPlotPiece(PlotPiece other) {
		// Only two ground pieces may stack without conflict. Any pair that includes a floor goes
		// on to the footprint test whatever their Y ranges.
		if (!yRangeIntersects(other) && !floor && !other.floor) {
			return false;
		}
		return PlotShape.polygonsOverlap(polygon, other.polygon);
	}

	/** Serialise as {@code {Vertices: int[], YMin, YMax, SurfaceY, Floor}}. */
	public CompoundTag toNbt() {
		CompoundTag tag = new CompoundTag();
		// The coordinates are copied, so the tag never shares the polygon's array.
		tag.m_128365_("Vertices", new IntArrayTag(polygon.copyCoordinates()));
		tag.m_128405_("YMin", yMin);
		tag.m_128405_("YMax", yMax);
		tag.m_128405_("SurfaceY", surfaceY);
		tag.m_128379_("Floor", floor);
		return tag;
	}

	/** Inverse of {@link #toNbt()}. */
	public static PlotPiece fromNbt(CompoundTag tag) {
		// Floor is not among the required keys.
		for (String key : new String[] {"Vertices", "YMin", "YMax", "SurfaceY"}) {
			if (!tag.m_128441_(key)) {
				throw new IllegalArgumentException("Plot piece is missing " + key);
			}
		}
		// The record constructor runs here too, so an inverted Y range or a bad vertex array in
		// the tag throws instead of loading.
		return new PlotPiece(new Polygon2D(tag.m_128465_("Vertices")), tag.m_128451_("YMin"),
				tag.m_128451_("YMax"), tag.m_128451_("SurfaceY"), tag.m_128471_("Floor"));
	}
}
