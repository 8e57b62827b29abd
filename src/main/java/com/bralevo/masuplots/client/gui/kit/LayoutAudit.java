package com.bralevo.masuplots.client.gui.kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the labels and lines a frame draws, in screen space, and checks them: every label must
 * keep its clearance from the lines, stay on screen and not overlap another label.
 *
 * <p>The clip is a field rather than an argument: it arrives in screen space, already intersected,
 * and only what survives it is recorded.</p>
 */
public final class LayoutAudit {

    /**
     * The minimum blank gap, in pixels, between a label and a line.
     */
    public static final int MIN_CLEARANCE = 3;

    /**
     * The height of a label's box: one rendered text row.
     */
    public static final int TEXT_HEIGHT = KitTheme.TEXT_HEIGHT;

    private final Box screen;
    private final List<Label> labels = new ArrayList<>();
    private final List<HorizontalLine> horizontalLines = new ArrayList<>();
    private final List<VerticalLine> verticalLines = new ArrayList<>();
    private Box clip;

    public LayoutAudit(int screenWidth, int screenHeight) {
        this.screen = new Box(0, 0, screenWidth, screenHeight);
        // This exact object means there is no clip. addLabel compares the clip to the screen by
        // reference, and setClip(null) restores this same object.
        this.clip = this.screen;
    }

    /**
     * Set the clip for subsequent regions, in screen space, already intersected; null is full
     * screen.
     */
    public void setClip(Box clip) {
        this.clip = clip == null ? this.screen : clip;
    }

    public void addLabel(int x, int y, int width, String text) {
        // The box is one text row tall. Example: x 10, y 20, width 30 gives [10, 40) by [20, 28).
        Box bounds = new Box(x, y, x + width, y + TEXT_HEIGHT);
        // Inside an active clip, only a label that lies wholly within it is recorded.
        if (this.clip != this.screen && !this.clip.contains(bounds)) {
            // A label cut by the clip is dropped whole and never checked. With no clip, an
            // off-screen label is kept so that check can report it.
            return;
        }
        this.labels.add(new Label(bounds, text));
    }

    public void addHorizontalLine(int left, int right, int y) {
        // Only the part of the line inside the clip is recorded.
        if (y < this.clip.top() || y >= this.clip.bottom()) {
            return;
        }
        int visibleLeft = Math.max(left, this.clip.left());
        int visibleRight = Math.min(right, this.clip.right());
        if (visibleRight > visibleLeft) {
            this.horizontalLines.add(new HorizontalLine(y, visibleLeft, visibleRight));
        }
    }

    public void addVerticalLine(int x, int top, int bottom) {
        if (x < this.clip.left() || x >= this.clip.right()) {
            return;
        }
        int visibleTop = Math.max(top, this.clip.top());
        int visibleBottom = Math.min(bottom, this.clip.bottom());
        if (visibleBottom > visibleTop) {
            this.verticalLines.add(new VerticalLine(x, visibleTop, visibleBottom));
        }
    }

    /**
     * A four-edge rect: top at {@code top + topThickness - 1}, bottom at {@code bottom - 1}, sides
     * spanning top to bottom.
     */
    public void addBox(int left, int top, int right, int bottom, int topThickness) {
        // The top edge is the lowest row of a thick top border, so top 10 with thickness 2 puts it
        // at y 11. Bottom and right edges sit one pixel inside the half-open box.
        addHorizontalLine(left, right, top + topThickness - 1);
        addHorizontalLine(left, right, bottom - 1);
        addVerticalLine(left, top, bottom);
        addVerticalLine(right - 1, top, bottom);
    }

    /**
     * Run every check and return the violations. Empty means the frame is clean.
     */
    public List<Violation> check() {
        List<Violation> violations = new ArrayList<>();
        for (Label label : this.labels) {
            checkClearance(label, violations);
            if (!this.screen.contains(label.bounds())) {
                violations.add(new Violation("'" + label.text() + "' leaves the screen", label.bounds()));
            }
        }
        for (int i = 0; i < this.labels.size(); i++) {
            Label first = this.labels.get(i);
            // Each pair is compared only once, so an overlap is reported once, with the first
            // label's bounds.
            for (Label second : this.labels.subList(i + 1, this.labels.size())) {
                if (first.bounds().intersects(second.bounds())) {
                    violations.add(new Violation("'" + first.text() + "' overlaps '" + second.text() + "'", first.bounds()));
                }
            }
        }
        return violations;
    }

    /**
     * Flags every line that overlaps the label's span on the other axis and lies closer to it than
     * {@link #MIN_CLEARANCE}, including lines that cross the label.
     */
    private void checkClearance(Label label, List<Violation> violations) {
        Box b = label.bounds();
        for (HorizontalLine line : this.horizontalLines) {
            // Only lines that share some of the label's columns are measured.
            if (b.left() < line.right() && b.right() > line.left()) {
                // A line fills row y up to y + 1. The larger gap is the side the label is on, and
                // a crossing line makes both gaps negative. Label rows [20, 28) with a line at y
                // 30 give 2, a violation; a line at y 31 gives 3.
                int gap = Math.max(b.top() - (line.y() + 1), line.y() - b.bottom());
                if (gap < MIN_CLEARANCE) {
                    violations.add(new Violation(
                            "'" + label.text() + "' is " + gap + " px from a horizontal line at y=" + line.y(), b));
                }
            }
        }
        for (VerticalLine line : this.verticalLines) {
            if (b.top() < line.bottom() && b.bottom() > line.top()) {
                int gap = Math.max(b.left() - (line.x() + 1), line.x() - b.right());
                if (gap < MIN_CLEARANCE) {
                    violations.add(new Violation(
                            "'" + label.text() + "' is " + gap + " px from a vertical line at x=" + line.x(), b));
                }
            }
        }
    }

    /**
     * An interval in whole-pixel screen coordinates, {@code [left, right) x [top, bottom)}.
     */
    public record Box(int left, int top, int right, int bottom) {

        public boolean contains(Box other) {
            return other.left >= this.left && other.right <= this.right && other.top >= this.top && other.bottom <= this.bottom;
        }

        public boolean intersects(Box other) {
            // Half-open, so boxes that only touch at an edge do not intersect.
            return this.left < other.right && other.left < this.right && this.top < other.bottom && other.top < this.bottom;
        }

        public Box intersection(Box other) {
            // Disjoint boxes yield an inverted box, which isEmpty reports. Nothing here rejects
            // it.
            return new Box(Math.max(this.left, other.left), Math.max(this.top, other.top),
                    Math.min(this.right, other.right), Math.min(this.bottom, other.bottom));
        }

        public boolean isEmpty() {
            return this.right <= this.left || this.bottom <= this.top;
        }
    }

    /**
     * One finding: what was violated, and the label's bounds for the overlay to highlight.
     */
    public record Violation(String message, Box bounds) {

    }

    private record Label(Box bounds, String text) {

    }

    private record HorizontalLine(int y, int left, int right) {

    }

    private record VerticalLine(int x, int top, int bottom) {

    }
}
