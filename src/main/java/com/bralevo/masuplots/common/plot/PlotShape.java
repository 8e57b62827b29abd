package com.bralevo.masuplots.common.plot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.AABB;

/**
 * A plot's full 3D shape: an ordered, immutable, non-empty list of {@link PlotPiece pieces}.
 *
 * <p>NBT: {@code {Pieces: [PlotPiece…]}}.
 */
public final class PlotShape {

	private final List<PlotPiece> pieces;

	public PlotShape(List<PlotPiece> pieces) {
		if (pieces == null || pieces.isEmpty()) {
			throw new IllegalArgumentException("PlotShape requires at least one piece");
		}
		// Copied so later changes to the caller's list cannot reach the shape; List.copyOf also
		// rejects null elements.
		this.pieces = List.copyOf(pieces);
	}

	/** All pieces, in array order. */
	public List<PlotPiece> getPieces() {
		return pieces;
	}

	public int pieceCount() {
		return pieces.size();
	}

	// ---- piece-array editing (immutable: each returns a fresh shape) ----

	/** This shape with {@code piece} appended. */
	public PlotShape withPieceAdded(PlotPiece piece) {
		List<PlotPiece> plus = new ArrayList<>(pieces);
		plus.add(piece);
		return new PlotShape(plus);
	}

	/** This shape with the piece at {@code index} swapped for {@code piece}. */
	public PlotShape withPieceReplaced(int index, PlotPiece piece) {
		List<PlotPiece> replaced = new ArrayList<>(pieces);
		// An index out of range throws IndexOutOfBoundsException.
		replaced.set(index, piece);
		return new PlotShape(replaced);
	}

	/** This shape with the piece at {@code index} removed. */
	public PlotShape withPieceRemoved(int index) {
		List<PlotPiece> removed = new ArrayList<>(pieces);
		// Removing the only piece leaves an empty list, which the constructor rejects.
		removed.remove(index);
		return new PlotShape(removed);
	}

	/** Minimum {@code yMin} across all pieces — bottom of the plot's vertical extent. */
	public int computeYMin() {
		// Pieces are never empty, so the MAX_VALUE start is always replaced.
		int yMin = Integer.MAX_VALUE;
		for (PlotPiece p : pieces) yMin = Math.min(yMin, p.yMin());
		return yMin;
	}

	/** Maximum {@code yMax} across all pieces — top of the plot's vertical extent. */
	public int computeYMax() {
		int yMax = Integer.MIN_VALUE;
		for (PlotPiece p : pieces) yMax = Math.max(yMax, p.yMax());
		return yMax;
	}

	/**
	 * AABB enclosing every piece's slab (footprint bounds × Y range). The polygon's max X/Z
	 * already sit past its last cells; the top sits one block past yMax so the last layer is covered.
	 */
	public AABB computeAabb() {
		int minX = Integer.MAX_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxZ = Integer.MIN_VALUE;
		for (PlotPiece p : pieces) {
			Polygon2D f = p.polygon();
			minX = Math.min(minX, f.getMinX());
			minZ = Math.min(minZ, f.getMinZ());
			maxX = Math.max(maxX, f.getMaxX());
			maxZ = Math.max(maxZ, f.getMaxZ());
		}
		// Example: one piece with polygon X 0..4 and Y 60..63 gives a box from 0 to 4 in X and from 60
		// to 64 in Y.
		return new AABB(minX, computeYMin(), minZ, maxX, computeYMax() + 1.0, maxZ);
	}

	/** Whether any piece contains the block at {@code (x, y, z)}. */
	public boolean contains(int x, int y, int z) {
		for (PlotPiece p : pieces) {
			if (p.contains(x, y, z)) return true;
		}
		return false;
	}

	/** The ground piece: the lowest of the {@link #footprintPieces() footprint pieces}, ties going
	 * to the biggest footprint area. */
	public PlotPiece groundPiece() {
		List<PlotPiece> ground = footprintPieces();
		// footprintPieces is never empty, so get(0) always exists.
		PlotPiece best = ground.get(0);
		for (PlotPiece p : ground) {
			// Strict comparisons keep the earlier piece when both yMin and area tie.
			if (p.yMin() < best.yMin()
					|| (p.yMin() == best.yMin()
							&& p.polygon().computeArea() > best.polygon().computeArea())) {
				best = p;
			}
		}
		return best;
	}

	/** The {@linkplain #groundPiece() ground piece}'s {@linkplain PlotPiece#surfaceY() surface}. */
	public int groundSurfaceY() {
		return groundPiece().surfaceY();
	}

	/** How many pieces are floors. */
	public int floorCount() {
		int floors = 0;
		for (PlotPiece p : pieces) {
			if (p.floor()) floors++;
		}
		return floors;
	}

	/** The pieces that are not floors, or all pieces when every piece is a floor. */
	public List<PlotPiece> footprintPieces() {
		List<PlotPiece> nonFloorPieces = new ArrayList<>();
		for (PlotPiece p : pieces) {
			if (!p.floor()) {
				nonFloorPieces.add(p);
			}
		}
		// When every piece is a floor, the shape's own list is returned, so callers always get at
		// least one piece.
		return nonFloorPieces.isEmpty() ? pieces : Collections.unmodifiableList(nonFloorPieces);
	}

	/**
	 * Area-weighted centroid of the {@linkplain #footprintPieces() footprint pieces}, as a
	 * 2-element array {@code [x, z]} of fractional block coordinates.
	 */
	public double[] computeCentroid() {
		List<PlotPiece> footprint = footprintPieces();
		double totalArea = 0.0;
		double sumX = 0.0;
		double sumZ = 0.0;
		for (PlotPiece p : footprint) {
			double a = p.polygon().computeArea();
			if (a <= 0.0) continue;
			double[] c = p.polygon().computeCentroid();
			// Example: area 4 at x 1 and area 12 at x 5 give x = (4 + 60) / 16 = 4.
			sumX += c[0] * a;
			sumZ += c[1] * a;
			totalArea += a;
		}
		if (totalArea <= 0.0) {
			// No footprint piece has a positive area: fall back to the first one's centroid.
			return footprint.get(0).polygon().computeCentroid();
		}
		return new double[] {sumX / totalArea, sumZ / totalArea};
	}

	/**
	 * Whether any piece of this shape conflicts with any piece of {@code other}, see
	 * {@link PlotPiece#conflictsWithOtherPlotPiece}.
	 */
	public boolean conflictsWithOtherPlot(PlotShape other) {
		for (PlotPiece mine : pieces) {
			for (PlotPiece theirs : other.pieces) {
				// Stops at the first conflicting pair; pieces within the same shape are never
				// compared.
				if (mine.conflictsWithOtherPlotPiece(theirs)) return true;
			}
		}
		return false;
	}

	// ---- NBT ----

	/** Serialise as {@code {Pieces: [PlotPiece…]}}. */
	public CompoundTag toNbt() {
		CompoundTag tag = new CompoundTag();
		ListTag array = new ListTag();
		for (PlotPiece p : pieces) array.add(p.toNbt());
		tag.m_128365_("Pieces", array);
		return tag;
	}

	/** Inverse of {@link #toNbt()}. */
	public static PlotShape fromNbt(CompoundTag tag) {
		ListTag arr = tag.m_128437_("Pieces", 10);
		// Checked before the PlotShape constructor, so this message is the one reported.
		if (arr.isEmpty()) {
			// A shape without a piece list is refused rather than translated.
			throw new IllegalArgumentException(
					"Plot shape has no pieces (a pre-floors shape with a plot-wide ReferenceY is not read)");
		}
		List<PlotPiece> out = new ArrayList<>();
		// Any malformed piece aborts the whole shape.
		for (int i = 0; i < arr.size(); i++) out.add(PlotPiece.fromNbt(arr.m_128728_(i)));
		return new PlotShape(out);
	}

	// ---- internals ----

	/** True when two polygons overlap in XZ — any shared footprint cell. */
	public static boolean polygonsOverlap(Polygon2D a, Polygon2D b) {
		// Only cells inside both polygons' bounds are scanned. Disjoint bounds leave the loops
		// empty and return false.
		int minX = Math.max(a.getMinX(), b.getMinX());
		int maxX = Math.min(a.getMaxX(), b.getMaxX());
		int minZ = Math.max(a.getMinZ(), b.getMinZ());
		int maxZ = Math.min(a.getMaxZ(), b.getMaxZ());
		// Upper bounds are exclusive: a cell at the max coordinate has its centre past the edge,
		// and contains never holds it.
		for (int x = minX; x < maxX; x++) {
			for (int z = minZ; z < maxZ; z++) {
				if (a.contains(x, z) && b.contains(x, z)) return true;
			}
		}
		return false;
	}
}
