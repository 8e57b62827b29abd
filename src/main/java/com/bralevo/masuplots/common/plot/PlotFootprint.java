package com.bralevo.masuplots.common.plot;

/**
 * Dimensions of a plot in blocks: horizontal width and depth of its footprint, and its
 * height.
 */
public record PlotFootprint(int widthX, int depthZ, int height) {
    /**
     * The block counts spanned by the given edges: widths {@code max - min}, height
     * {@code yMax - yMin + 1}.
     *
     * @throws IllegalArgumentException if any maximum is below its minimum
     */
    public static PlotFootprint fromEdges(int minBlockX, int maxBlockX, int minBlockZ, int maxBlockZ,
            int minBlockY, int maxBlockY) {
        // Every maximum must be at least its minimum; equal edges are allowed.
        if (maxBlockX < minBlockX || maxBlockZ < minBlockZ || maxBlockY < minBlockY) {
            throw new IllegalArgumentException("Inverted plot bounds x " + minBlockX + ".." + maxBlockX
                    + ", z " + minBlockZ + ".." + maxBlockZ + ", y " + minBlockY + ".." + maxBlockY);
        }
        // Widths are max - min, while height adds 1. Example: x 0..19, z 0..14, y 64..70 gives "19
        // x 14" with height 7.
        return new PlotFootprint(
                maxBlockX - minBlockX,
                maxBlockZ - minBlockZ,
                maxBlockY - minBlockY + 1);
    }

    /** The short one-liner ("19 x 14"): footprint X and Z. */
    public String describeArea() {
        return widthX + " x " + depthZ;
    }

    /** The footprint spanned by the polygons of all of {@code shape}'s footprint pieces and its vertical range. */
    public static PlotFootprint of(PlotShape shape) {
        // These are sentinel starts. With no footprint pieces they stay inverted, and fromEdges
        // throws.
        int minBlockX = Integer.MAX_VALUE;
        int minBlockZ = Integer.MAX_VALUE;
        int maxBlockX = Integer.MIN_VALUE;
        int maxBlockZ = Integer.MIN_VALUE;
        // Only polygon bounds count toward width and depth; the vertical range comes from the
        // shape as a whole.
        for (PlotPiece piece : shape.footprintPieces()) {
            Polygon2D polygon = piece.polygon();
            minBlockX = Math.min(minBlockX, polygon.getMinX());
            minBlockZ = Math.min(minBlockZ, polygon.getMinZ());
            maxBlockX = Math.max(maxBlockX, polygon.getMaxX());
            maxBlockZ = Math.max(maxBlockZ, polygon.getMaxZ());
        }
        return fromEdges(minBlockX, maxBlockX, minBlockZ, maxBlockZ, shape.computeYMin(), shape.computeYMax());
    }
}
