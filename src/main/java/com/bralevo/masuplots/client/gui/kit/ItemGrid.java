/*
 * Shows a list of item stacks as a grid of 18px slots inside a bordered card, scrolled by mouse
 * wheel or scrollbar drag. setStacks copies the list and sizes the shared ScrollState, which
 * starts empty, so nothing shows until it is called. The column count depends on whether a
 * scrollbar is needed: overflow is measured at the full inner width, and when it occurs columns()
 * drops the scrollbar's space. slotAt turns a pointer position into a stack index; render uses it
 * for the hover wash and tooltip, and clicks use it for the SlotClick callback.
 */
package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.ThemePart;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A kit item container: a grid of 18px slots inside a bordered well, scrollbar-backed,
 * scrolled a whole row at a time.  Counts draw through {@link KitPainter#itemWithCount}; the
 * slots are clipped to the well via {@link KitRenderContext#pushClip}.  The grid renders
 * exactly the stacks it is handed.
 */
public final class ItemGrid extends AbstractWidget {

    /** 16px item plus a 1px border on each side: kit slots sit 18px apart. */
    public static final int SLOT_SIZE = 18;

    private static final int ITEM_SIZE = 16;
    /**
     * Inset between the widget edge and the slot viewport on every side, so heights and widths
     * subtract it twice.
     */
    private static final int WELL_BORDER = 2;
    private static final int SLOT_HOVER_WASH = 0x80FFFFFF;

    /** Clicked slot - (index into the handed stacks, the stack there, the mouse button:
     *  0 primary / 1 secondary). */
    @FunctionalInterface
    public interface SlotClick {
        /**
         * button is only ever 0 or 1; other buttons never reach the callback.
         */
        void onClick(int index, ItemStack stack, int button);
    }

    private final SlotClick onClick;
    /**
     * Holds the pixel scroll offset; setStacks sets its content and viewport heights.
     */
    private final ScrollState scroll = new ScrollState();
    private List<ItemStack> stacks = List.of();
    private boolean draggingThumb;
    /**
     * Distance from the thumb's top to the pointer when the drag began, so the thumb keeps its
     * place under the cursor.
     */
    private int dragGrabOffset;

    public ItemGrid(int x, int y, int width, int rows, Component narrationLabel, SlotClick onClick) {
        super(x, y, width, heightForRows(rows), narrationLabel);
        this.onClick = onClick;
    }

    /** The widget height for {@code rows} rows of slots plus the well border. */
    public static int heightForRows(int rows) {
        // For example, 3 rows give 3 * 18 + 4 = 58 px.
        return rows * SLOT_SIZE + 2 * WELL_BORDER;
    }

    /** The row count a grid of {@code width} needs for {@code stackCount} stacks, ignoring the
     *  scrollbar. */
    public static int rowsFor(int stackCount, int width) {
        int columns = columnsFor(width - 2 * WELL_BORDER);
        // Ceiling division: width 100 leaves 96 inner px, so 5 columns, and 12 stacks need (12 +
        // 4) / 5 = 3 rows. Zero stacks give zero rows.
        return (stackCount + columns - 1) / columns;
    }

    /** Replaces the shown stacks (in row-major display order) and resizes the scroll range. */
    public void setStacks(List<ItemStack> newStacks) {
        this.stacks = new ArrayList<>(newStacks);
        // The stacks must be assigned first, because totalRows() reads them through
        // needsScrollbar() and columns().
        scroll.resize(totalRows() * SLOT_SIZE, viewportHeight());
    }

    private int viewportHeight() {
        return f_93619_ - 2 * WELL_BORDER;
    }

    /** Whether the stacks overflow the viewport at the full inner width. */
    private boolean needsScrollbar() {
        // This is decided at full width only, so reserving scrollbar space never feeds back into
        // the decision.
        return rowsForColumns(columnsFor(f_93618_ - 2 * WELL_BORDER)) * SLOT_SIZE
                > viewportHeight();
    }

    private int rowsForColumns(int columns) {
        return (stacks.size() + columns - 1) / columns;
    }

    private static int columnsFor(int innerWidth) {
        // The floor of one column keeps the row divisions from dividing by zero on very narrow
        // grids.
        return Math.max(1, innerWidth / SLOT_SIZE);
    }

    private int columns() {
        int innerWidth = f_93618_ - 2 * WELL_BORDER - (needsScrollbar() ? KitTheme.SCROLLBAR_SPACE : 0);
        return columnsFor(innerWidth);
    }

    private int totalRows() {
        return rowsForColumns(columns());
    }

    private int gridLeft() {
        int innerWidth = f_93618_ - 2 * WELL_BORDER - (needsScrollbar() ? KitTheme.SCROLLBAR_SPACE : 0);
        // Leftover width is split evenly: 96 inner px with 5 columns uses 90, which leaves 3 px on
        // each side.
        return f_93620_ + WELL_BORDER + (innerWidth - columns() * SLOT_SIZE) / 2;
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        KitPainter.boxPart(pose, ThemePart.CARD, f_93620_, f_93621_, f_93618_, f_93619_);
        int innerTop = f_93621_ + WELL_BORDER;
        int hovered = slotAt(mouseX, mouseY);
        int columns = columns();
        int firstRow = scroll.offset() / SLOT_SIZE;
        // Only the rows the viewport touches are painted. At offset 27 with a 54 px viewport, rows
        // 1 to (27 + 53) / 18 = 4 are painted, clamped to the last real row. Partly visible rows
        // are trimmed by the clip.
        int lastRow = Math.min(totalRows() - 1, (scroll.offset() + viewportHeight() - 1) / SLOT_SIZE);
        KitRenderContext.pushClip(f_93620_ + WELL_BORDER, innerTop,
                f_93620_ + f_93618_ - WELL_BORDER, f_93621_ + f_93619_ - WELL_BORDER);
        // finally pops the clip even if painting throws, so the clip stack stays balanced.
        try {
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = 0; column < columns; column++) {
                    int index = row * columns + column;
                    if (index >= stacks.size()) {
                        // The last row may be partly filled, so the loop stops at the first index
                        // past the stacks.
                        break;
                    }
                    int cellLeft = gridLeft() + column * SLOT_SIZE;
                    int cellTop = innerTop + row * SLOT_SIZE - scroll.offset();
                    KitPainter.part(pose, ThemePart.SLOT, cellLeft, cellTop, SLOT_SIZE, SLOT_SIZE);
                    int itemOffset = (SLOT_SIZE - ITEM_SIZE) / 2;
                    KitPainter.itemWithCount(pose, stacks.get(index), cellLeft + itemOffset, cellTop + itemOffset);
                    if (index == hovered) {
                        KitPainter.fillRect(pose, cellLeft + itemOffset, cellTop + itemOffset,
                                cellLeft + itemOffset + ITEM_SIZE, cellTop + itemOffset + ITEM_SIZE,
                                SLOT_HOVER_WASH);
                    }
                }
            }
        } finally {
            KitRenderContext.popClip();
        }
        // The tooltip is offered outside the clip scope.
        if (hovered >= 0) {
            KitRenderContext.offerTooltip(KitPainter.itemTooltip(stacks.get(hovered)));
        }
        if (scroll.isScrollable()) {
            paintScrollbar(pose);
        }
    }

    private void paintScrollbar(PoseStack pose) {
        KitPainter.scrollbar(pose, scrollbarLeft(),
                f_93621_ + WELL_BORDER, viewportHeight(), scroll);
    }

    private int scrollbarLeft() {
        // The track sits against the inner right edge, inside the border.
        return f_93620_ + f_93618_ - WELL_BORDER - KitTheme.SCROLLBAR_WIDTH;
    }

    private int slotAt(double mouseX, double mouseY) {
        int innerTop = f_93621_ + WELL_BORDER;
        // Points over the border are rejected, because content scrolled out of view would
        // otherwise still be hit.
        if (mouseY < innerTop || mouseY >= f_93621_ + f_93619_ - WELL_BORDER) {
            return -1;
        }
        int localX = (int) Math.floor(mouseX) - gridLeft();
        // Adding the scroll offset maps the pointer into content coordinates.
        int localY = (int) Math.floor(mouseY) - innerTop + scroll.offset();
        int columns = columns();
        // Only each slot's inner 16px counts: localX 19 gives remainder 1 and hits column 1, while
        // 17 gives remainder 17 > 16, which is the frame, so it is rejected.
        if (localX < 0 || localY < 0 || localX >= columns * SLOT_SIZE
                || localX % SLOT_SIZE == 0 || localX % SLOT_SIZE > ITEM_SIZE
                || localY % SLOT_SIZE == 0 || localY % SLOT_SIZE > ITEM_SIZE) {
            // Off the columns or on a slot's 1px frame band.
            return -1;
        }
        int index = (localY / SLOT_SIZE) * columns + localX / SLOT_SIZE;
        // Empty cells in a partly filled last row return -1.
        return index < stacks.size() ? index : -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || !m_5953_(mouseX, mouseY)) {
            return false;
        }
        // With the left button, a press from 1 px left of the track onward goes to the scrollbar,
        // not to a slot.
        if (button == 0 && scroll.isScrollable() && mouseX >= scrollbarLeft() - 1) {
            startThumbDrag(mouseY);
            return true;
        }
        int index = slotAt(mouseX, mouseY);
        if (index >= 0 && (button == 0 || button == 1)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            onClick.onClick(index, stacks.get(index), button);
        }
        // Any press inside an active grid is consumed, even over an empty cell or a frame band.
        return true;
    }

    private void startThumbDrag(double mouseY) {
        int trackTop = f_93621_ + WELL_BORDER;
        int trackHeight = viewportHeight();
        int thumbTop = trackTop + scroll.thumbTop(trackHeight);
        int thumbHeight = scroll.thumbHeight(trackHeight);
        if (mouseY < thumbTop || mouseY >= thumbTop + thumbHeight) {
            // A press off the thumb centres the thumb on the pointer and jumps there.
            dragGrabOffset = thumbHeight / 2;
            scrollToThumb(mouseY);
        } else {
            dragGrabOffset = (int) mouseY - thumbTop;
        }
        draggingThumb = true;
    }

    private void scrollToThumb(double mouseY) {
        int thumbTop = (int) mouseY - (f_93621_ + WELL_BORDER) - dragGrabOffset;
        // Snap to a row boundary.
        int offset = scroll.offsetForThumbTop(thumbTop, viewportHeight());
        // The offset snaps to the nearest row: 40 px becomes round(2.22) * 18 = 36.
        scroll.scrollTo(Math.round(offset / (float) SLOT_SIZE) * SLOT_SIZE);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!draggingThumb) {
            return false;
        }
        scrollToThumb(mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean wasDragging = draggingThumb;
        // The drag always ends on release, even if the release lands outside the widget.
        draggingThumb = false;
        // Claim the release that ends a thumb drag, wherever it lands.
        return wasDragging;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (m_5953_(mouseX, mouseY) && scroll.isScrollable()) {
            // One wheel notch moves one row, 18 px; a positive delta (wheel up) scrolls toward the
            // top.
            return scroll.scrollBy((int) Math.round(-delta * SLOT_SIZE));
        }
        return false;
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationOutput) {
        narrationOutput.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
