package com.bralevo.masuplots.client.gui.kit;

/**
 * Sizes a screen's entry list to the room a panel has.
 *
 * <p>A screen states how much room its well has and the height of one row, and
 * asks how many rows fit. The count never drops below {@link #MIN_ROWS} and
 * never exceeds {@link #maxRows}, which grows with the screen height up to
 * {@link #MAX_ROWS}. The well's borders take {@link #WELL_BORDERS} pixels of
 * the room.
 */
public final class ListRows
{
    /** At least this many rows even when the panel is squeezed. */
    public static final int MIN_ROWS = 3;

    /** Never more than this many rows, however tall the screen. */
    public static final int MAX_ROWS = 9;

    /** Rows granted at the base screen height. */
    static final int BASE_ROWS = 6;

    /** The screen height at which {@link #BASE_ROWS} rows are granted. */
    static final int BASE_SCREEN_HEIGHT = 270;

    /** One extra row for each full 30 px of screen height beyond the base. */
    static final int EXTRA_HEIGHT_PER_ROW = 30;

    /** The well's top + bottom borders. */
    static final int WELL_BORDERS = 4;

    private ListRows()
    {
    }

    /**
     * Rows that fit {@code roomForWell} pixels of well at {@code rowHeight} per row,
     * clamped between {@link #MIN_ROWS} and {@link #maxRows}.
     */
    public static int forRoom(
        int screenHeight,
        int roomForWell,
        int rowHeight
    )
    {
        // Zero would divide by zero, and a negative height would flip the count.
        if ( rowHeight < 1 )
            throw new IllegalArgumentException( "Row height must be positive: " + rowHeight );
        // The 4 border pixels come off first: 100 px of room at 12 px per row gives 96 / 12 = 8
        // rows.
        int byRoom = (roomForWell - WELL_BORDERS) / rowHeight;
        // maxRows is at least 6, so the clamp never conflicts. Three rows are returned even when
        // they overflow the room.
        return Math.max( MIN_ROWS, Math.min( maxRows( screenHeight ), byRoom ) );
    }

    /** As {@link #forRoom}, but no taller than the list actually needs. */
    public static int forItems(
        int screenHeight,
        int roomForWell,
        int rowHeight,
        int itemCount
    )
    {
        // Both sides are at least 3, so an empty list still gets MIN_ROWS.
        return Math.min(
            forRoom( screenHeight, roomForWell, rowHeight ),
            Math.max( MIN_ROWS, itemCount )
        );
    }

    /** The most rows a list is granted on a screen of the given height. */
    public static int maxRows( int screenHeight )
    {
        // A 330-pixel screen gives 60 / 30 = 2 extra rows, for 8. From 360 up the count is capped
        // at 9, and below 270 it stays at 6.
        int extraRowBands = Math.max( 0, screenHeight - BASE_SCREEN_HEIGHT )
            / EXTRA_HEIGHT_PER_ROW;
        return Math.min(
            MAX_ROWS,
            BASE_ROWS + extraRowBands
        );
    }
}
