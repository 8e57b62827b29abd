package com.bralevo.masuplots.common.plot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/**
 * A part of a plot's volume: the union of its {@link #included() included pieces} minus every
 * {@link #excluded() excluded piece}.
 */
public record PlotRegion(List<PlotPiece> included, List<PlotPiece> excluded) {

	/**
	 * Canonical constructor — a region needs at least one included piece, and the lists are
	 * defensively copied so the record is immutable.
	 */
	public PlotRegion {
		if (included.isEmpty()) {
			throw new IllegalArgumentException("A region needs at least one included piece");
		}
		// Copied after the emptiness check; List.copyOf throws on a null list or a null element.
		included = List.copyOf(included);
		excluded = List.copyOf(excluded);
	}

	/** The whole of {@code shape}, nothing excluded. */
	public static PlotRegion whole(PlotShape shape) {
		return new PlotRegion(shape.getPieces(), List.of());
	}

	/** The region left behind when a resize shrinks {@code before} into {@code after}. */
	public static PlotRegion removedVolume(PlotShape before, PlotShape after) {
		// Kept pieces are excluded, so only blocks that no piece of after holds remain. A piece
		// present in both cancels itself out.
		return new PlotRegion(before.getPieces(), after.getPieces());
	}

	/**
	 * One region per piece of {@code after} that {@code before} lacks, each excluding
	 * {@code before}'s pieces and the pieces added ahead of it. {@code before} may be null.
	 * Empty when {@code after} adds no piece.
	 */
	public static List<PlotRegion> addedVolumePerPiece(PlotShape before, PlotShape after) {
		List<PlotPiece> alreadyCovered = new ArrayList<>(
				before == null ? List.of() : before.getPieces());
		List<PlotRegion> regions = new ArrayList<>();
		for (PlotPiece piece : after.getPieces()) {
			// This uses record equality. Polygon2D does not override equals, so a piece counts as
			// already present only when it holds the same polygon object.
			if (before != null && before.getPieces().contains(piece)) {
				continue;
			}
			// Excluding earlier additions means a block under two overlapping new pieces lands
			// only in the first one's region.
			regions.add(new PlotRegion(List.of(piece), alreadyCovered));
			alreadyCovered = new ArrayList<>(alreadyCovered);
			alreadyCovered.add(piece);
		}
		return regions;
	}

	/**
	 * Whether {@code (x, y, z)} lies in the region: inside some included piece and inside no
	 * excluded piece.
	 */
	public boolean contains(int x, int y, int z) {
		boolean held = false;
		for (PlotPiece piece : included) {
			if (piece.contains(x, y, z)) {
				held = true;
				break;
			}
		}
		// Excluded pieces are scanned only for positions that some included piece holds.
		if (!held) {
			return false;
		}
		for (PlotPiece piece : excluded) {
			if (piece.contains(x, y, z)) {
				return false;
			}
		}
		return true;
	}

	/** The included pieces' union bounding box. */
	public AABB bounds() {
		// Excluded pieces are ignored, so the box can be larger than the region.
		return new PlotShape(included).computeAabb();
	}
}
