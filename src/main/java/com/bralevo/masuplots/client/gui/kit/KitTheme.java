package com.bralevo.masuplots.client.gui.kit;

/**
 * Fixed structural constants for the kit draw layer: layout sizes and gaps, plus a few fixed
 * colours and opacities.
 */
public final class KitTheme {

    /**
     * Every field is a compile-time constant, so callers inline the values and must be rebuilt
     * when one changes. LINE_HEIGHT 11 is TEXT_HEIGHT plus MIN_CLEARANCE, 8 + 3. LayoutAudit keeps
     * its own MIN_CLEARANCE but takes TEXT_HEIGHT from here.
     */
    private KitTheme() {
    }

    // -------------------------------------------------------------- panel

    /**
     * Width of the kit's content column.
     */
    public static final int CONTENT_WIDTH = 172;

    public static final int SCREEN_MARGIN = 4;

    public static final int COLUMN_WIDTH = 200;

    // ---------------------------------------------------------- rhythm

    /**
     * One text line.
     */
    public static final int LINE_HEIGHT = 11;

    /**
     * The height of a rendered text row.
     */
    public static final int TEXT_HEIGHT = 8;

    /**
     * The minimum blank gap, in pixels, between a label and a line.
     */
    public static final int MIN_CLEARANCE = 3;

    /**
     * The gap between stacked sections.
     */
    public static final int SECTION_GAP = 4;

    // ------------------------------------------------------------ controls

    public static final int TAB_HEIGHT = 16;

    public static final int TAB_GAP = 2;

    /**
     * Buttons share the 16 px height used by tabs and small icon buttons.
     */
    public static final int BUTTON_HEIGHT = 16;

    public static final int PRIMARY_ICON_HEIGHT = 18;

    public static final int ICON_BUTTON_SIZE = 20;

    public static final int SMALL_ICON_BUTTON_SIZE = 16;

    /**
     * Together with PRIMARY_ICON_HEIGHT this makes the primary icon 18 by 18.
     */
    public static final int PRIMARY_ICON_WIDTH = 18;

    /**
     * Horizontal padding around a chip's label.
     */
    public static final int CHIP_PADDING = 6;

    /**
     * Chips sit 3 px apart, the same gap as coin groups.
     */
    public static final int CHIP_GAP = 3;

    public static final int TOGGLE_WIDTH = 20;

    public static final int TOGGLE_HEIGHT = 12;

    public static final int INPUT_TEXT_INSET = 4;

    /**
     * Space reserved before text for the icon inside the search field.
     */
    public static final int SEARCH_ICON_SPACE = 12;

    // ----------------------------------------------------------- lists

    public static final int SHOP_ROW_HEIGHT = 15;

    public static final int WARE_ROW_HEIGHT = 19;

    /**
     * SCROLLBAR_SPACE below adds a 3 px gap to this bar, so lists lose 4 + 3 = 7 px of content
     * width.
     */
    public static final int SCROLLBAR_WIDTH = 4;

    /**
     * What a scrolling list's content is narrowed by: the bar plus its gap.
     */
    public static final int SCROLLBAR_SPACE = SCROLLBAR_WIDTH + 3;

    // ------------------------------------------------------- status notes

    public static final int NOTE_GAP = 4;

    // ---------------------------------------------------------- money

    public static final int COIN_PILE_WIDTH = 9;

    /**
     * The gap between a price row's coin groups.
     */
    public static final int COIN_GROUP_GAP = 3;

    /**
     * The gap between a stat block's widest label and its value column.
     */
    public static final int STAT_VALUE_GAP = 8;

    // ----------------------------------------------------- dimming

    /**
     * Translucent black laid over a surface to dim it.
     */
    public static final int PREVIEW_DIM = 0x30000000;

    /**
     * Opacity of a switch that cannot be used right now.
     */
    public static final float DISABLED_SWITCH_OPACITY = 0.45f;

    /**
     * Opacity of the favourite star on unfavourited rows.
     */
    public static final float UNFAVOURITED_STAR_OPACITY = 0.35f;

    // ------------------------------------------------------------ audit

    /**
     * The colour a layout-audit violation is highlighted in.
     */
    public static final int DEBUG_VIOLATION = 0xFFFF2020;
}
