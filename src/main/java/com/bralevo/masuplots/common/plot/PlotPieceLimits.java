package com.bralevo.masuplots.common.plot;

import javax.annotation.Nullable;

/**
 * Shared validation rules for plot pieces. The configured count and height caps are passed in
 * by the callers; the floor-height minimum is intrinsic.
 */
public final class PlotPieceLimits {

	/** A floor is its layer plus room to stand: 3 blocks. */
	public static final int MIN_FLOOR_HEIGHT = 3;

	private PlotPieceLimits() {
	}

	/**
	 * Why a floor piece's {@code height} is illegal — below {@link #MIN_FLOOR_HEIGHT} or above
	 * {@code maxPieceHeight} — else {@code null}.
	 */
	@Nullable
	public static String floorHeightRefusal(int height, int maxPieceHeight) {
		// When maxPieceHeight is below 3 every height fails, and this minimum message is the one
		// returned.
		if (height < MIN_FLOOR_HEIGHT) {
			return "a floor is at least " + MIN_FLOOR_HEIGHT + " blocks high (its layer and room to stand); got "
					+ height;
		}
		if (height > maxPieceHeight) {
			return "floors may be at most " + maxPieceHeight + " blocks high ([plot_bounds] max_piece_height); got "
					+ height;
		}
		return null;
	}

	/**
	 * Why {@code shape} breaks the limits — more than {@code maxPiecesPerPlot} pieces, or a
	 * {@linkplain PlotPiece#floor floor} piece failing {@link #floorHeightRefusal} — or
	 * {@code null} when within limits.
	 */
	@Nullable
	public static String refusal(PlotShape shape, int maxPiecesPerPlot, int maxPieceHeight) {
		// The count is checked before any piece, so an oversized shape reports only the count.
		if (shape.pieceCount() > maxPiecesPerPlot) {
			return "a plot may have at most " + maxPiecesPerPlot + " pieces (this one would have "
					+ shape.pieceCount() + ")";
		}
		for (int i = 0; i < shape.pieceCount(); i++) {
			PlotPiece piece = shape.getPieces().get(i);
			// Ground pieces are not height-checked here.
			String floorRefusal = piece.floor() ? floorHeightRefusal(piece.height(), maxPieceHeight) : null;
			if (floorRefusal != null) {
				// Pieces are numbered from 1 in the message, so index 0 is reported as piece 1.
				return "piece " + (i + 1) + ": " + floorRefusal;
			}
		}
		return null;
	}
}
