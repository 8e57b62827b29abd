// Stand-in for com.bralevo.masugui.client.api.WindowFrame (masugui theme library): window frame geometry.
package com.bralevo.masugui.client.api;

/**
 * A window's outer box and the body inside it: a 22 px header strip on top, 10 px wood bands on the
 * sides and bottom (plus an 8 px footer when asked for).
 */
public final class WindowFrame {
    private static final int HEADER = 22;
    private static final int SIDE = 10;
    private static final int BOTTOM = 10;
    private static final int FOOTER = 8;
    private static final int FRAME_INSET = 4;

    private final int left;
    private final int top;
    private final int width;
    private final int height;
    private final boolean footer;

    private WindowFrame(int left, int top, int width, int height, boolean footer) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.footer = footer;
    }

    public static WindowFrame ofOuterBox(int left, int top, int width, int height, boolean footer) {
        return new WindowFrame(left, top, width, height, footer);
    }

    /** Outer height minus body height. */
    public static int extraHeight(boolean footer) {
        return HEADER + BOTTOM + (footer ? FOOTER : 0);
    }

    public int left() { return left; }

    public int top() { return top; }

    public int right() { return left + width; }

    public int bottom() { return top + height; }

    public int bodyLeft() { return left + SIDE; }

    public int bodyRight() { return right() - SIDE; }

    public int bodyTop() { return top + HEADER; }

    public int bodyBottom() { return bottom() - BOTTOM - (footer ? FOOTER : 0); }

    /** The painted frame's inner edges, where header content aligns. */
    public int frameLeft() { return left + FRAME_INSET; }

    public int frameRight() { return right() - FRAME_INSET; }

    /** Top of the header's 14 px icon buttons. */
    public int iconButtonY() { return top + (HEADER - 14) / 2; }
}
