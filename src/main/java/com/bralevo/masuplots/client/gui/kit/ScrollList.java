package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.TextLayout;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import org.lwjgl.glfw.GLFW;

/**
 * A selectable, scrollable list that owns its viewport: one widget wrapping a
 * {@link ScrollState}, drawing with {@link KitPainter} clipped to its rows, and
 * selecting on click or keyboard. The caller keeps the item objects and hands
 * them over via {@link #setItems(List)}; a row's content is left entirely to a
 * {@link RowPainter}, so this never knows what it is listing.
 */
public final class ScrollList<T> extends AbstractWidget {
    /** An outer well border surrounds the rows, leaving room for a scrollbar inside. */
    private static final int WELL_BORDER = 2;
    /**
     * Painters get an area this many pixels narrower on each side than the highlighted background.
     */
    private static final int ROW_TEXT_INSET = 4;

    /**
     * Paints the content of one row.
     *
     * <p>The stack is not translated; the row reports its screen-space area, and the
     * pointer is passed in screen space as well. Drawing is clipped to the viewport.
     * Row backgrounds and hover treatment are drawn by the list, but how a row is laid
     * out is the painter's business.
     */
    @FunctionalInterface
    public interface RowPainter<T> {
        /**
         * @param pose       the stack
         * @param item       the row data
         * @param index      the row's index
         * @param row        the row's area and state
         * @param mouseX     the screen-space pointer x
         * @param mouseY     the screen-space pointer y
         */
        void paint(PoseStack pose, T item, int index, Row row, int mouseX, int mouseY);
    }

    /** A row's screen-space slot, hover state, and selection state. */
    public record Row(int left, int top, int right, int height, boolean hovered, boolean selected) {
        /**
         * The y that vertically centres a single text line in this row, in the same
         * coordinate space as {@link #top()}.
         */
        public int textY() {
            // With a 12-pixel row this gives top + 2. With 13 the odd pixel rounds down, so the
            // extra pixel sits below the text.
            return top + (height - 8) / 2;
        }
    }

    private final int rowHeight;
    private final RowPainter<T> painter;
    private final Consumer<T> onSelect;
    private final ScrollState scroll = new ScrollState();

    /**
     * setItems always stores a copy, so later changes to the caller's list do not show here.
     */
    private List<T> items = List.of();
    private Component emptyText = TextComponent.f_131282_;
    private int selectedIndex = -1;
    private boolean draggingThumb;
    private int dragGrabOffset;

    public ScrollList(int x, int y, int width, int height, int rowHeight, Component narrationLabel,
            RowPainter<T> painter, Consumer<T> onSelect) {
        super(x, y, width, height, narrationLabel);
        if (rowHeight < 10) {
            throw new IllegalArgumentException("Rows must fit a text line: " + rowHeight);
        }
        this.rowHeight = rowHeight;
        this.painter = painter;
        this.onSelect = onSelect;
        // Scroll bounds are recomputed only here and in setItems. They follow the widget height
        // and row count as they stand at those calls.
        updateScrollBounds();
    }

    /** The height that shows {@code rows} rows plus the well border, for layouts that size to the data. */
    public static int heightForRows(int rows, int rowHeight) {
        // Example: 5 rows of 12 pixels give 5 * 12 + 4 = 64.
        return rows * rowHeight + 2 * WELL_BORDER;
    }

    /** Shown, muted, when the list is empty — instead of a row-less well. */
    public ScrollList<T> withEmptyText(Component text) {
        this.emptyText = text;
        return this;
    }

    /**
     * Replaces the items and re-clamps the scroll against the new length. A
     * selection index past the new end is cleared.
     */
    public void setItems(List<T> newItems) {
        this.items = new ArrayList<>(newItems);
        // An index still in range is kept, even when it now points at a different item.
        if (selectedIndex >= items.size()) {
            selectedIndex = -1;
        }
        updateScrollBounds();
    }

    public List<T> items() {
        // This is the stored list itself. Changing its length skips the scroll re-clamp, so
        // replace items through setItems.
        return items;
    }

    public T getSelected() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Any out-of-range index becomes -1 instead of throwing.
        this.selectedIndex = index >= 0 && index < items.size() ? index : -1;
        if (selectedIndex >= 0) {
            scroll.ensureVisible(selectedIndex * rowHeight, (selectedIndex + 1) * rowHeight);
        }
    }

    /** Selects the first item equal to {@code item}, or clears the selection. */
    public void setSelectedItem(T item) {
        // indexOf yields -1 for an absent item, which clears the selection. equals decides the
        // match.
        setSelectedIndex(item == null ? -1 : items.indexOf(item));
    }

    public ScrollState scrollState() {
        return scroll;
    }

    // Rendering

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        KitPainter.boxPart(pose, ThemePart.CARD, f_93620_, f_93621_, f_93618_, f_93619_);

        int innerLeft = f_93620_ + WELL_BORDER;
        int innerTop = f_93621_ + WELL_BORDER;
        int innerBottom = f_93621_ + f_93619_ - WELL_BORDER;
        int rowsRight = rowsRight();

        // This is -1 over the scrollbar column or past the last row, so nothing is
        // hover-highlighted there.
        int hovered = rowIndexAt(mouseX, mouseY);

        // Only the rows overlapping the viewport are painted.
        int firstRow = scroll.offset() / rowHeight;
        // Example: offset 25, row height 10 and viewport 40 give rows 2 through 6, with partly
        // visible ends included. An empty list makes this -1, so nothing is painted.
        int lastRow = Math.min(items.size() - 1,
                (scroll.offset() + viewportHeight() - 1) / rowHeight);

        KitRenderContext.pushClip(innerLeft, innerTop, rowsRight, innerBottom);
        try {
            for (int i = firstRow; i <= lastRow; i++) {
                int rowTop = innerTop + i * rowHeight - scroll.offset();
                paintRowBackground(pose, i, hovered, innerLeft, rowTop, rowsRight);

                // A dotted rule between rows, none after the last.
                if (i < lastRow) {
                    KitPainter.dottedRule(pose, innerLeft + 2, rowsRight - 2, rowTop + rowHeight - 1);
                }

                Row row = new Row(innerLeft + ROW_TEXT_INSET, rowTop, rowsRight - ROW_TEXT_INSET,
                        rowHeight, i == hovered, i == selectedIndex);
                painter.paint(pose, items.get(i), i, row, mouseX, mouseY);
            }
        } finally {
            // Popping in finally keeps the clip stack balanced even if a painter throws.
            KitRenderContext.popClip();
        }

        if (scroll.isScrollable()) {
            // The scrollbar lies right of rowsRight, so it is drawn after the clip is popped.
            paintScrollbar(pose);
        }
        if (items.isEmpty() && !emptyText.getString().isEmpty()) {
            paintEmptyText(pose);
        }
    }

    private void paintEmptyText(PoseStack pose) {
        int width = f_93618_ - 5 * WELL_BORDER;
        // At least one line is allowed. A 50-pixel viewport allows (50 - 6) / 11 = 4.
        int maxLines = Math.max(1, (viewportHeight() - 6) / 11);
        List<String> lines = TextLayout.wrap(emptyText.getString(), width, maxLines,
                KitPainter.font()::m_92895_);
        int lineHeight = 11;
        // Example: two lines in a 60-pixel widget start (60 - 22) / 2 + 1 = 20 below the top.
        int y = f_93621_ + (f_93619_ - lines.size() * lineHeight) / 2 + 1;
        int centre = f_93620_ + f_93618_ / 2;
        int muted = KitPainter.colors().muted();
        for (int i = 0; i < lines.size(); i++) {
            KitPainter.textCentred(pose, new TextComponent(lines.get(i)), centre,
                    y + i * lineHeight, muted);
        }
    }

    private void paintRowBackground(PoseStack pose, int index, int hovered, int left, int top, int right) {
        if (index == selectedIndex) {
            // Selection wins over hover. The bottom pixel is left free for the dotted rule.
            KitPainter.part(pose, ThemePart.SELECTION, left, top, right - left, rowHeight - 1);
        } else if (index == hovered) {
            KitPainter.part(pose, ThemePart.HOVER, left, top, right - left, rowHeight - 1);
        }
    }

    private void paintScrollbar(PoseStack pose) {
        KitPainter.scrollbar(pose, scrollbarLeft(), f_93621_ + WELL_BORDER,
                viewportHeight(), scroll);
    }

    // Interaction

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!this.f_93623_ || !this.f_93624_ || button != 0 || !isInside(mouseX, mouseY)) {
            return false;
        }
        // Presses from one pixel left of the scrollbar start a thumb drag instead of selecting.
        if (scroll.isScrollable() && mouseX >= scrollbarLeft() - 1) {
            startThumbDrag(mouseY);
            return true;
        }
        int row = rowIndexAt(mouseX, mouseY);
        if (row >= 0) {
            select(row);
        }
        // A press inside the well is consumed even when it hits no row.
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!draggingThumb) {
            return false;
        }
        int trackTop = f_93621_ + WELL_BORDER;
        // Subtracting the grab offset keeps the grabbed point of the thumb under the pointer.
        scroll.scrollTo(scroll.offsetForThumbTop((int) mouseY - trackTop - dragGrabOffset,
                viewportHeight()));
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any button release ends a drag. It reports handled only if a drag was in progress.
        boolean ended = draggingThumb;
        draggingThumb = false;
        return ended;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Positive delta scrolls up. It returns false once the offset stops at either end.
        if (!isInside(mouseX, mouseY) || !scroll.isScrollable()) {
            return false;
        }
        // One notch scrolls one row.
        return scroll.scrollBy((int) Math.round(-delta * rowHeight));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || items.isEmpty()) {
            return false;
        }
        // A page keeps one row of overlap: a 100-pixel viewport with 20-pixel rows pages by 4.
        int pageRows = Math.max(1, viewportHeight() / rowHeight - 1);
        int target = switch (keyCode) {
            // With no selection (-1), Up and Down both land on row 0.
            case GLFW.GLFW_KEY_UP -> selectedIndex <= 0 ? 0 : selectedIndex - 1;
            case GLFW.GLFW_KEY_DOWN -> Math.min(items.size() - 1, selectedIndex + 1);
            case GLFW.GLFW_KEY_PAGE_UP -> Math.max(0, selectedIndex - pageRows);
            case GLFW.GLFW_KEY_PAGE_DOWN ->
                    Math.min(items.size() - 1, Math.max(0, selectedIndex) + pageRows);
            case GLFW.GLFW_KEY_HOME -> 0;
            case GLFW.GLFW_KEY_END -> items.size() - 1;
            default -> -1;
        };
        if (target < 0) {
            return false;
        }
        // This fires onSelect even when the target is already selected, such as Up on row 0.
        select(target);
        return true;
    }

    /** Only a list with something to select belongs in the tab order. */
    @Override
    public boolean m_5755_(boolean forward) {
        return this.f_93623_ && this.f_93624_ && !items.isEmpty() && super.m_5755_(forward);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationOutput) {
        narrationOutput.m_169146_(NarratedElementType.TITLE, this.m_6035_());
    }

    private void select(int index) {
        setSelectedIndex(index);
        // Callers pass only in-range indices, because items.get has no guard.
        onSelect.accept(items.get(index));
    }

    private void startThumbDrag(double mouseY) {
        int trackTop = f_93621_ + WELL_BORDER;
        int trackHeight = viewportHeight();
        int thumbTop = trackTop + scroll.thumbTop(trackHeight);
        int thumbHeight = scroll.thumbHeight(trackHeight);
        if (mouseY < thumbTop || mouseY >= thumbTop + thumbHeight) {
            // A press on the track centres the thumb on the pointer.
            dragGrabOffset = thumbHeight / 2;
            scroll.scrollTo(scroll.offsetForThumbTop((int) mouseY - trackTop - dragGrabOffset, trackHeight));
        } else {
            dragGrabOffset = (int) mouseY - thumbTop;
        }
        draggingThumb = true;
    }

    /** The row under a screen-space point, or -1 outside the rows, over the scrollbar, or past the last row. */
    private int rowIndexAt(double mouseX, double mouseY) {
        if (!isInside(mouseX, mouseY) || mouseX >= rowsRight()) {
            return -1;
        }
        int contentY = (int) mouseY - (f_93621_ + WELL_BORDER) + scroll.offset();
        if (contentY < 0) {
            return -1;
        }
        int index = contentY / rowHeight;
        return index < items.size() ? index : -1;
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= f_93620_ + WELL_BORDER && mouseX < f_93620_ + f_93618_ - WELL_BORDER
                && mouseY >= f_93621_ + WELL_BORDER && mouseY < f_93621_ + f_93619_ - WELL_BORDER;
    }

    private int viewportHeight() {
        // The clamp keeps the height at zero or more, because resize throws on a negative height.
        return Math.max(0, f_93619_ - 2 * WELL_BORDER);
    }

    private int rowsRight() {
        int innerRight = f_93620_ + f_93618_ - WELL_BORDER;
        // Rows narrow only while content overflows, so the row width depends on the item count.
        return scroll.isScrollable()
                ? innerRight - KitTheme.SCROLLBAR_SPACE
                : innerRight;
    }

    private int scrollbarLeft() {
        return f_93620_ + f_93618_ - WELL_BORDER - KitTheme.SCROLLBAR_WIDTH;
    }

    private void updateScrollBounds() {
        // An empty list gives a content height of 0 and so no scrolling.
        scroll.resize(items.size() * rowHeight, viewportHeight());
    }
}
