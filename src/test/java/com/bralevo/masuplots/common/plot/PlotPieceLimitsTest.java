/*
 * Checks the string refusals of PlotPieceLimits, where null means allowed, and the vertex rules of
 * Polygon2D. A refusal names the limit and the value found, and the piece count is refused before
 * any height is looked at.
 */
package com.bralevo.masuplots.common.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The limits finalize_piece, commit and floor add refuse by, and the polygons the wand may make. */
class PlotPieceLimitsTest {
    /**
     * Vertices are flat x, z pairs: (0,0), (4,0), (4,4), (0,4), a 4 by 4 square of area 16.
     */
    private static final Polygon2D SQUARE = new Polygon2D(new int[] {0, 0, 4, 0, 4, 4, 0, 4});

    @Test
    void floorHeightsAndPieceCounts() {
        assertEquals("a floor is at least 3 blocks high (its layer and room to stand); got 2",
                PlotPieceLimits.floorHeightRefusal(2, 40));
        assertEquals("floors may be at most 40 blocks high ([plot_bounds] max_piece_height); got 41",
                PlotPieceLimits.floorHeightRefusal(41, 40));
        // The height limit is inclusive: 40 against a maximum of 40 passes.
        assertNull(PlotPieceLimits.floorHeightRefusal(40, 40));
        PlotShape twoFloors = new PlotShape(List.of(PlotPiece.ground(SQUARE, 64, 5, 40), PlotPiece.floor(SQUARE, 120, 50)));
        assertEquals("a plot may have at most 1 pieces (this one would have 2)", PlotPieceLimits.refusal(twoFloors, 1, 40));
        // With room for eight pieces the check goes on to heights, numbering pieces from 1 in the
        // shape's list order.
        assertEquals("piece 2: floors may be at most 40 blocks high ([plot_bounds] max_piece_height); got 50",
                PlotPieceLimits.refusal(twoFloors, 8, 40));
        assertNull(PlotPieceLimits.refusal(twoFloors, 8, 60), "ground pieces are not height-checked");
    }

    @Test
    void wandPolygonsNeedThreeNonCollinearVertices() {
        assertThrows(IllegalArgumentException.class, () -> new Polygon2D(new int[] {0, 0, 4, 0}));
        assertThrows(IllegalArgumentException.class, () -> new Polygon2D(new int[] {0, 0, 1, 1, 2, 2}));
        assertEquals(16.0, SQUARE.computeArea());
        // An L: the 4 by 4 square with its 2 by 2 corner at x, z 2..4 cut out, so 16 − 4 = 12 and
        // (3, 3) falls in the missing corner.
        Polygon2D ell = new Polygon2D(new int[] {0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4});
        assertEquals(12.0, ell.computeArea());
        assertEquals(false, ell.contains(3, 3));
        assertEquals(true, ell.contains(1, 3));
    }
}
