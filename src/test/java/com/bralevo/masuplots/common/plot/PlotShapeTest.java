/*
 * Exercises PlotShape.conflictsWithOtherPlot with 8 by 8 ground squares and one floor piece,
 * covering footprint overlap, shared edges and stacked Y ranges.
 */
package com.bralevo.masuplots.common.plot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The overlap rules a commit or floor add is refused by (WandCommitService.refuseConflict). */
class PlotShapeTest {
    private static Polygon2D square(int x, int z, int size) {
        return new Polygon2D(new int[] {x, z, x + size, z, x + size, z + size, x, z + size});
    }

    /**
     * Each ground piece spans an 8 by 8 square from (x, z); its Y range comes from clickedY with
     * the fixed 5 and 40.
     */
    private static PlotShape ground(int x, int z, int clickedY) {
        return new PlotShape(java.util.List.of(PlotPiece.ground(square(x, z, 8), clickedY, 5, 40)));
    }

    @Test
    void groundPiecesStackOnlyYDisjointAndFloorsNeverOverAnotherPlot() {
        PlotShape base = ground(0, 0, 64);
        // Offset by 4, the two squares share the cells x, z 4..7.
        assertTrue(base.conflictsWithOtherPlot(ground(4, 4, 64)));
        assertFalse(base.conflictsWithOtherPlot(ground(8, 0, 64)), "touching edges share no cell");
        // Clicks at 109 and 110 bracket the edge: 109 is the highest click whose range still meets
        // the base's at one Y.
        assertFalse(base.conflictsWithOtherPlot(ground(0, 0, 110)), "a cellar/upper level with a disjoint Y range");
        assertTrue(base.conflictsWithOtherPlot(ground(0, 0, 109)), "ranges meeting at one Y overlap");
        PlotShape highFloor = new PlotShape(java.util.List.of(PlotPiece.floor(square(2, 2, 3), 200, 5)));
        assertTrue(base.conflictsWithOtherPlot(highFloor), "a floor conflicts by footprint alone");
        assertFalse(ground(20, 20, 64).conflictsWithOtherPlot(highFloor));
    }
}
