package com.bralevo.masuplots.client.gui.kit;

/**
 * Pure offset math for the kit's grid layouts - no Minecraft types.  Column widths always sum
 * to the real grid width, rows always start at the grid's left edge.
 */
public final class GridLayout {

    private GridLayout() {}

    /**
     * Left edges of {@code columns} columns across {@code width} pixels separated by
     * {@code gap}, using the widths from {@link #columnWidths}: the first column's left edge is
     * exactly {@code left} and the last column's right edge exactly {@code left + width}.
     */
    public static int[] columnLefts(int left, int width, int columns, int gap) {
        // Example: left 10, width 100, 3 columns, gap 4 gives widths 31, 31, 30 and lefts 10, 45,
        // 80, so the last right edge is 110.
        int[] widths = columnWidths(width, columns, gap);
        int[] lefts = new int[columns];
        int cursor = left;
        for (int column = 0; column < columns; column++) {
            lefts[column] = cursor;
            cursor += widths[column] + gap;
        }
        return lefts;
    }

    /**
     * The widths of {@code columns} columns across {@code width} pixels separated by
     * {@code gap}: the extra pixels distribute one each from the first column, so the total
     * ({@code sum + gap * (columns - 1)}) is exactly {@code width}.
     */
    public static int[] columnWidths(int width, int columns, int gap) {
        if (columns < 1) {
            throw new IllegalArgumentException("A grid needs at least one column, got " + columns);
        }
        // The gaps come out first: 100 px, 3 columns and gap 4 leave 92 px for the columns.
        int available = width - gap * (columns - 1);
        // Less than one pixel per column is rejected, so every width is at least 1.
        if (available < columns) {
            throw new IllegalArgumentException(
                    columns + " columns with gap " + gap + " do not fit in " + width + " px");
        }
        int baseWidth = available / columns;
        // The remainder is below columns, so no column gets more than one extra pixel: 92 / 3 is
        // 30 remainder 2, giving 31, 31, 30.
        int remainder = available % columns;
        int[] widths = new int[columns];
        for (int column = 0; column < columns; column++) {
            widths[column] = baseWidth + (column < remainder ? 1 : 0);
        }
        return widths;
    }

    /**
     * Fit a row of cells with {@code preferred} widths into {@code width} pixels separated by
     * {@code gap}.  When the row fits at its natural widths, the free space is shared equally
     * between the cells.  When it doesn't fit, every cell scales by the same factor
     * ({@code available / preferredTotal}).  Either way the leftover pixels go out one at a time
     * in index order, so the total stays exactly {@code available}.
     */
    public static int[] fitPreferred(int[] preferred, int width, int gap) {
        if (preferred.length < 1) {
            throw new IllegalArgumentException("A row needs at least one cell");
        }
        // Example: preferred {20, 30}, width 70, gap 4 gives available 66 and wanted 50, so each
        // cell gains 8, for 28 and 38.
        int available = width - gap * (preferred.length - 1);
        int wanted = 0;
        for (int cell : preferred) {
            wanted += cell;
        }
        int[] widths = new int[preferred.length];
        int used = 0;
        for (int index = 0; index < preferred.length; index++) {
            if (wanted <= available) {
                widths[index] = preferred[index] + (available - wanted) / preferred.length;
            } else {
                // Widened to long so preferred * available cannot overflow int. Example: {30, 40}
                // into 50 truncates to 21 and 28, which is 49 in all.
                widths[index] = (int) ((long) preferred[index] * available / wanted);
            }
            used += widths[index];
        }
        // Truncation leaves fewer pixels than there are cells. They go out one each from index 0,
        // with the index wrapping, so the 21 above becomes 22.
        for (int index = 0; used < available; index = (index + 1) % widths.length) {
            widths[index]++;
            used++;
        }
        return widths;
    }

    /**
     * The left edges for a run of cells of {@code widths} separated by {@code gap},
     * starting at {@code left}.
     */
    public static int[] leftsFor(int left, int[] widths, int gap) {
        int[] lefts = new int[widths.length];
        int cursor = left;
        for (int index = 0; index < widths.length; index++) {
            lefts[index] = cursor;
            cursor += widths[index] + gap;
        }
        return lefts;
    }

    /**
     * The lefts for {@code count} items of {@code itemWidth} spread across [{@code left},
     * {@code right}] from the two edges inward: the first item flush at {@code left}, the last
     * flush at the far edge, the rest spaced by the remaining free space ({@code right - left -
     * count * itemWidth}).  A single item centres.
     */
    public static int[] spreadEvenly(int left, int right, int count, int itemWidth) {
        if (count < 1) {
            throw new IllegalArgumentException("Nothing to spread: count " + count);
        }
        int free = right - left - count * itemWidth;
        if (free < 0) {
            throw new IllegalArgumentException(
                    count + " items of " + itemWidth + " px do not fit in " + (right - left) + " px");
        }
        int[] lefts = new int[count];
        if (count == 1) {
            // Integer halving puts an odd leftover pixel on the right.
            lefts[0] = left + free / 2;
            return lefts;
        }
        for (int index = 0; index < count; index++) {
            // Index count - 1 gets all of free, which pins the last item to right. Example: 0 to
            // 100 with 3 items of 20 gives free 40 and lefts 0, 40, 80.
            lefts[index] = left + index * itemWidth + (int) Math.round((double) free * index / (count - 1));
        }
        return lefts;
    }
}
