package com.bralevo.masuplots.client.gui.kit;

/**
 * A vertical cursor for stacking blocks: each call places the next block below
 * the last and reports where it landed.
 */
public final class StackLayout {
    private final int start;
    private int cursor;

    public StackLayout(int top) {
        this.start = top;
        this.cursor = top;
    }

    /** Claims the next {@code height} pixels and returns where the block starts. */
    public int place(int height) {
        // Rejecting negatives means the cursor only moves down.
        if (height < 0) {
            throw new IllegalArgumentException("Block height may not be negative: " + height);
        }
        int top = cursor;
        // Example: from 10, place(20) returns 10, space(4), then place(12) returns 34; height() is
        // then 36.
        cursor += height;
        return top;
    }

    /** Advances without placing a block — the gap between neighbours. */
    public StackLayout space(int pixels) {
        if (pixels < 0) {
            throw new IllegalArgumentException("Spacing may not be negative: " + pixels);
        }
        cursor += pixels;
        return this;
    }

    /** One past the last placed pixel: the top of where the next block would go. */
    public int cursor() {
        return cursor;
    }

    /** The total extent covered, from the starting top to the cursor. */
    public int height() {
        return cursor - start;
    }
}
