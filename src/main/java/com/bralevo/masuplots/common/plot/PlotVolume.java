package com.bralevo.masuplots.common.plot;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * Enumerates the individual block positions inside a {@link PlotRegion}. XZ membership is
 * delegated to {@link Polygon2D#contains}; where included pieces overlap, a position is visited
 * only once, for the first piece holding it.
 */
public final class PlotVolume {

	private PlotVolume() {}

	/**
	 * Visit every block position the region contains. The visitor receives a {@linkplain
	 * BlockPos.MutableBlockPos mutable, reused} position — do not retain it.
	 */
	public static void forEachPosition(PlotRegion region, Consumer<BlockPos.MutableBlockPos> visitor) {
		List<PlotPiece> pieces = region.included();
		// One position object serves the whole walk and is updated in place for each visit.
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int i = 0; i < pieces.size(); i++) {
			PlotPiece piece = pieces.get(i);
			Polygon2D polygon = piece.polygon();
			// Upper bounds are exclusive because contains never holds a cell at the max
			// coordinate.
			for (int x = polygon.getMinX(); x < polygon.getMaxX(); x++) {
				for (int z = polygon.getMinZ(); z < polygon.getMaxZ(); z++) {
					if (!polygon.contains(x, z)) continue;
					// Skip positions an earlier piece already covers; the region test applies
					// the exclusions.
					for (int y = piece.yMin(); y <= piece.yMax(); y++) {
						// Each test scans every earlier piece, so later pieces cost more per
						// position.
						if (heldByEarlierPiece(pieces, i, x, y, z)) continue;
						// Example: with included pieces A then B overlapping, a shared block is
						// visited under A and skipped under B.
						if (region.contains(x, y, z)) visitor.accept(pos.m_122178_(x, y, z));
					}
				}
			}
		}
	}

	/** Whether any piece before {@code index} contains {@code (x, y, z)}. */
	private static boolean heldByEarlierPiece(List<PlotPiece> pieces, int index, int x, int y, int z) {
		for (int j = 0; j < index; j++) {
			if (pieces.get(j).contains(x, y, z)) {
				return true;
			}
		}
		return false;
	}
}
