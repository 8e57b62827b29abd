package com.bralevo.masuplots.common.plot;

/**
 * Immutable 2D integer polygon, used for each {@link PlotPiece piece}'s footprint. The
 * coordinates are stored as {@code [x0, z0, x1, z1, …]} so the NBT serializer can write them
 * directly as an {@link net.minecraft.nbt.IntArrayTag}.
 *
 * <p>The vertices form a closed ring — each vertex connects to the next, and the last back to
 * the first. Convexity is <em>not</em> required; {@link #computeArea()},
 * {@link #contains(int, int)} and {@link #computeCentroid()} work on the actual ring, so concave
 * shapes work. The caller must order the vertices so the ring does not self-intersect — this
 * class does not validate that.
 *
 * <p>XZ extents are cached at construction so {@link #getMinX()} / {@link #getMaxX()} /
 * {@link #getMinZ()} / {@link #getMaxZ()} are O(1).
 */
public final class Polygon2D {

	/**
	 * Stored as {@code [x0, z0, x1, z1, …]}. The constructor clones the input array, so the
	 * caller cannot mutate the polygon by mutating the array they passed in.
	 */
	private final int[] vertex_coordinates;

	private final int min_x;
	private final int min_z;
	private final int max_x;
	private final int max_z;

	/**
	 * @param vertex_coordinates {@code [x0, z0, x1, z1, …]}. Must contain at least 3 vertices
	 *                            (6 ints) and an even count; the array is cloned.
	 * @throws IllegalArgumentException if the array is null, too short, of odd length, or the
	 *                                  vertices enclose zero area.
	 */
	public Polygon2D(final int[] vertex_coordinates) {
		// A null array is reported as length -1 in the message.
		if (vertex_coordinates == null || vertex_coordinates.length < 6 || vertex_coordinates.length % 2 != 0) {
			throw new IllegalArgumentException(
					"Polygon2D requires at least 3 vertices encoded as [x0,z0,x1,z1,...]; got length="
							+ (vertex_coordinates == null ? -1 : vertex_coordinates.length));
		}

		// Must be assigned before the area check, because computeSignedAreaTwice reads this field.
		this.vertex_coordinates = vertex_coordinates.clone();

		// Cache XZ extents for O(1) AABB queries.
		int computed_min_x = Integer.MAX_VALUE;
		int computed_min_z = Integer.MAX_VALUE;
		int computed_max_x = Integer.MIN_VALUE;
		int computed_max_z = Integer.MIN_VALUE;
		// Extents come from the vertices alone, so they bound the ring exactly.
		for (int i = 0; i < vertex_coordinates.length; i += 2) {
			final int vx = vertex_coordinates[i];
			final int vz = vertex_coordinates[i + 1];
			if (vx < computed_min_x) computed_min_x = vx;
			if (vz < computed_min_z) computed_min_z = vz;
			if (vx > computed_max_x) computed_max_x = vx;
			if (vz > computed_max_z) computed_max_z = vz;
		}
		this.min_x = computed_min_x;
		this.min_z = computed_min_z;
		this.max_x = computed_max_x;
		this.max_z = computed_max_z;

		// Rejects collinear rings such as (0,0), (1,1), (2,2).
		if (this.computeSignedAreaTwice() == 0L) {
			throw new IllegalArgumentException(
					"Polygon2D vertices are degenerate (collinear / zero area). Need at least 3 non-collinear vertices.");
		}
	}

	// ---- Geometry queries ----

	/**
	 * Compute the polygon's interior area (positive, in square blocks) using the shoelace
	 * formula. Works for both convex and concave rings as long as the vertices are in a
	 * non-self-intersecting order.
	 */
	public double computeArea() {
		final long twice_signed = this.computeSignedAreaTwice();
		// The shoelace sign depends on vertex winding (CW vs CCW); area is its magnitude.
		return Math.abs(twice_signed) / 2.0d;
	}

	/**
	 * Compute {@code 2 * signed_area} as a long, to avoid overflow, with the shoelace formula:
	 *
	 * <pre>
	 *   2 * A = sum over consecutive (v_i, v_{i+1}) of (x_i * z_{i+1} - x_{i+1} * z_i)
	 * </pre>
	 *
	 * including the wrap-around edge from the last vertex back to the first.
	 */
	private long computeSignedAreaTwice() {
		// Example: the square (0,0), (2,0), (2,2), (0,2) sums to 8, giving area 4.
		long s = 0L;
		final int n = this.getVertexCount();
		int j = n - 1;
		for (int i = 0; i < n; i++) {
			// Widened to long before multiplying, so products of large coordinates do not
			// overflow.
			final long xi = this.getVertexX(i);
			final long zi = this.getVertexZ(i);
			final long xj = this.getVertexX(j);
			final long zj = this.getVertexZ(j);
			s += xj * zi - xi * zj;
			j = i;
		}
		return s;
	}

	/** Number of vertices in this polygon's ring (the same as the number of edges, closed). */
	public int getVertexCount() {
		return this.vertex_coordinates.length / 2;
	}

	/** X coordinate of vertex {@code index}. */
	public int getVertexX(final int index) {
		// The index must be in 0..getVertexCount()-1; only the array's own check guards it.
		return this.vertex_coordinates[index * 2];
	}

	/** Z coordinate of vertex {@code index}. */
	public int getVertexZ(final int index) {
		return this.vertex_coordinates[index * 2 + 1];
	}

	/** A copy of the underlying {@code [x0, z0, …]} int array. */
	public int[] copyCoordinates() {
		return this.vertex_coordinates.clone();
	}

	public int getMinX() { return this.min_x; }
	public int getMinZ() { return this.min_z; }
	public int getMaxX() { return this.max_x; }
	public int getMaxZ() { return this.max_z; }

	/**
	 * Whether the cell {@code (x, z)} lies inside the polygon. The cell centre is tested by
	 * ray-casting (a horizontal ray going east), so concave shapes work.
	 */
	public boolean contains(final int x, final int z) {
		// The cheap bounds test rejects first; the ray test below makes a full pass over the
		// edges.
		if (x < this.min_x || x > this.max_x || z < this.min_z || z > this.max_z) {
			return false;
		}
		// Count how many edges the ray from the cell centre crosses; an odd count is inside.
		final double ray_x = x + 0.5d;
		final double ray_z = z + 0.5d;
		boolean inside = false;
		final int n = this.getVertexCount();
		int j = n - 1;
		for (int i = 0; i < n; i++) {
			final double xi = this.getVertexX(i);
			final double zi = this.getVertexZ(i);
			final double xj = this.getVertexX(j);
			final double zj = this.getVertexZ(j);
			// Only edges straddling the ray's Z count. Horizontal edges never do, so the division
			// below never divides by zero.
			if ((zi > ray_z) != (zj > ray_z)) {
				final double intersection_x = (xj - xi) * (ray_z - zi) / (zj - zi) + xi;
				if (ray_x < intersection_x) {
					inside = !inside;
				}
			}
			j = i;
		}
		return inside;
	}

	/**
	 * The polygon's area centroid {@code [x, z]}, from the shoelace formula; a zero-area ring
	 * falls back to the centre of its bounds.
	 */
	public double[] computeCentroid() {
		final int n = this.getVertexCount();
		long signed_area_twice = 0L;
		double cx_2 = 0.0d;
		double cz_2 = 0.0d;
		int j = n - 1;
		for (int i = 0; i < n; i++) {
			final long xi = this.getVertexX(i);
			final long zi = this.getVertexZ(i);
			final long xj = this.getVertexX(j);
			final long zj = this.getVertexZ(j);
			final long cross = xj * zi - xi * zj;
			signed_area_twice += cross;
			cx_2 += ((double) (xj + xi)) * cross;
			cz_2 += ((double) (zj + zi)) * cross;
			j = i;
		}
		if (signed_area_twice == 0L) {
			// Zero-area polygon (points all collinear) — fall back to AABB center.
			return new double[] {(this.min_x + this.max_x) / 2.0d, (this.min_z + this.max_z) / 2.0d};
		}
		// The centroid is sum / (6A). Since the loop summed 2A, dividing by 3 times that gives it.
		// Example: the square 0..2 gives (1, 1).
		final double twice_area_times_three = 3.0d * signed_area_twice;
		return new double[] {cx_2 / twice_area_times_three, cz_2 / twice_area_times_three};
	}
}
