package com.bralevo.masuplots.client.gui.kit;

/**
 * The scrolling policy: a current offset, the content and viewport heights it
 * moves within, and the thumb geometry a scrollbar draws from the same numbers.
 *
 * <p>A wheel notch, a follow-selection jump, and a thumb drag all pass through
 * the same clamp, so nothing can disagree about where the bottom is.
 */
public final class ScrollState {
    /** The thumb never drops below this, however long the content. */
    public static final int MIN_THUMB_HEIGHT = 8;

    private int contentHeight;
    private int viewportHeight;
    private int offset;

    /** Sets both heights and re-clamps the offset against them. */
    public void resize(int newContentHeight, int newViewportHeight) {
        // Rejecting negatives up front keeps maxOffset and the thumb arithmetic on sizes of zero
        // or more.
        if (newContentHeight < 0 || newViewportHeight < 0) {
            throw new IllegalArgumentException("Heights may not be negative: content "
                    + newContentHeight + ", viewport " + newViewportHeight);
        }
        this.contentHeight = newContentHeight;
        this.viewportHeight = newViewportHeight;
        // Shrinking content pulls the offset back so no blank space shows past the end.
        this.offset = clamp(offset);
    }

    public int offset() {
        return offset;
    }

    public int maxOffset() {
        return Math.max(0, contentHeight - viewportHeight);
    }

    public boolean isScrollable() {
        return maxOffset() > 0;
    }

    /** @return whether the offset moved. */
    public boolean scrollTo(int newOffset) {
        int clamped = clamp(newOffset);
        boolean moved = clamped != offset;
        offset = clamped;
        return moved;
    }

    /** @return whether the offset moved. */
    public boolean scrollBy(int delta) {
        return scrollTo(offset + delta);
    }

    /**
     * Scrolls just far enough that a content range lies inside the viewport — or
     * not at all when it already does.
     *
     * @return whether the offset moved.
     */
    public boolean ensureVisible(int topY, int bottomY) {
        // The top is checked first, so a range taller than the viewport shows its top.
        if (topY < offset) {
            return scrollTo(topY);
        }
        if (bottomY > offset + viewportHeight) {
            return scrollTo(bottomY - viewportHeight);
        }
        return false;
    }

    // Thumb geometry

    public int thumbHeight(int trackHeight) {
        if (!isScrollable()) {
            return trackHeight;
        }
        // The long product cannot overflow. contentHeight is nonzero here because it exceeds the
        // viewport. Example: track 100, viewport 100, content 400 gives 25; content 5000 gives 2,
        // raised to 8.
        long proportional = (long) trackHeight * viewportHeight / contentHeight;
        return (int) Math.min(trackHeight, Math.max(MIN_THUMB_HEIGHT, proportional));
    }

    /** The thumb's top offset from the track's top edge. */
    public int thumbTop(int trackHeight) {
        int travel = trackHeight - thumbHeight(trackHeight);
        if (travel <= 0 || !isScrollable()) {
            return 0;
        }
        // Example: offset 150 of 300 with 75 pixels of travel gives 37.
        return (int) ((long) offset * travel / maxOffset());
    }

    /** The offset a drag to a thumb top (relative to the track) asks for, clamped. */
    public int offsetForThumbTop(int thumbTop, int trackHeight) {
        int travel = trackHeight - thumbHeight(trackHeight);
        if (travel <= 0) {
            return 0;
        }
        int clampedTop = Math.max(0, Math.min(travel, thumbTop));
        // This is the inverse of thumbTop, rounded: thumb top 37, travel 75 and max 300 give 148.
        return (int) Math.round((double) clampedTop * maxOffset() / travel);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(maxOffset(), value));
    }
}
