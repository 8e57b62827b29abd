package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.MasuTheme;
import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masugui.client.api.WindowFrame;
import com.bralevo.masuplots.client.gui.widget.TabStrip;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/**
 * The Ledger column. Owns the wooden frame, the top strip and the scrollbar
 * track.
 *
 * <p>The outer rect is the <em>frame</em>, the body the wood panel inside it,
 * and the content area sits inside the body - see {@link WindowFrame} for the
 * anatomy. The column is pinned near the top-right corner of the screen and
 * grows with its content until the screen height is used up; taller content
 * scrolls.
 */
public final class LedgerColumn
{
    /** Pixels scrolled per mouse-wheel notch. */
    private static final int CONTENT_SCROLL_STEP = 12;

    /** Below this much room the note chip is dropped. */
    private static final int MIN_NOTE_ROOM = 24;

    /** Inset of the back button from the frame's left edge. */
    private static final int HEADER_BACK_INSET = 11;

    /** Inset of the title from the frame's left edge when there is no back button. */
    private static final int HEADER_TITLE_INSET = 12;

    /** Inset of the close button from the frame's right edge. */
    private static final int HEADER_CLOSE_INSET = 25;

    /** Horizontal step between neighbouring header buttons. */
    private static final int HEADER_BUTTON_STEP = 16;

    /** Title offset below the top edge. */
    private static final int HEADER_TITLE_TOP = 7;

    /** Horizontal padding inside the header's note chip. */
    private static final int HEADER_CHIP_PADDING = 4;

    /** Text inset inside a 14-pixel header chip. */
    private static final int HEADER_CHIP_TEXT_TOP = 3;

    /**
     * What goes in the top strip: an optional back button, the title, an
     * optional note chip, the theme switch and an optional close button, plus
     * the tabs shown below the strip.
     *
     * @param back   whether to show a back button.
     * @param title  the strip's title text.
     * @param tabs   tab labels, empty for no tab strip.
     * @param activeTab index into {@code tabs} of the selected tab.
     * @param note   a short note shown in a chip, or {@link Component#EMPTY} for none.
     * @param noteColour text colour for the note chip. Use {@link #DEFAULT_NOTE_COLOUR}
     *                   for the ordinary ink colour.
     * @param close  whether to show a close button.
     */
    public record TitleStrip(boolean back, Component title,
        List<Component> tabs, int activeTab, Component note, int noteColour,
        boolean close
    )
    {
        public static final int DEFAULT_NOTE_COLOUR = 0;

        /** A plain strip: title and close, no tabs. */
        public static TitleStrip titled( Component title )
        {
            return new TitleStrip( false, title, List.of(), 0, TextComponent.f_131282_, DEFAULT_NOTE_COLOUR, true );
        }

        /** A titleless tabbed strip with a close button. */
        public static TitleStrip tabbed( List<Component> tabs, int activeTab )
        {
            // List.copyOf takes a snapshot of the tabs and throws on null elements.
            return new TitleStrip( false, TextComponent.f_131282_, List.copyOf( tabs ), activeTab, TextComponent.f_131282_,
                DEFAULT_NOTE_COLOUR, true );
        }

        /** A titled tabbed strip with a close button. */
        public static TitleStrip tabbed( Component title, List<Component> tabs, int activeTab )
        {
            return new TitleStrip( false, title, List.copyOf( tabs ), activeTab, TextComponent.f_131282_,
                DEFAULT_NOTE_COLOUR, true );
        }

        public TitleStrip withBack()
        {
            return new TitleStrip( true, this.title, this.tabs, this.activeTab, this.note, this.noteColour, this.close );
        }

        /** Set the note shown in a chip on the strip. */
        public TitleStrip withNote( Component newNote, int colour )
        {
            return new TitleStrip( this.back, this.title, this.tabs, this.activeTab, newNote, colour, this.close );
        }

        public TitleStrip withNote( Component newNote )
        {
            return withNote( newNote, DEFAULT_NOTE_COLOUR );
        }

        /** Use the given title when this strip's own title is empty. */
        public TitleStrip withFallbackTitle( Component fallback )
        {
            // Judged on the rendered string, so a component whose text is empty also takes the
            // fallback.
            return this.title.getString().isEmpty() ? new TitleStrip( this.back, fallback, this.tabs, this.activeTab,
                this.note, this.noteColour, this.close ) : this;
        }

        public boolean hasTabs()
        {
            return !this.tabs.isEmpty();
        }
    }

    /** What a press on the top strip hit. */
    public enum TitleHit { NONE, BACK, THEME, CLOSE }

    private final ScrollState scroll = new ScrollState();

    private WindowFrame frame;

    private boolean tabbed;

    private boolean draggingThumb;

    private int dragGrabOffset;

    public LedgerColumn()
    {
        // The frame before the first layout: a 180-pixel body plus 20 for the frame, with a
        // zero-height viewport.
        this.frame = WindowFrame.ofOuterBox( 0, 0, 200, WindowFrame.extraHeight( false ) + 8, false );
    }

    /** The tallest content viewport the screen allows for an untabbed column. */
    public static int maxContentHeight( int screenHeight )
    {
        return maxContentHeight( screenHeight, false );
    }

    /** The tallest content viewport the screen allows, less room for the tab strip when there is one. */
    public static int maxContentHeight( int screenHeight, boolean hasTabs )
    {
        int tabStrip = hasTabs ? 20 : 0;
        // The first 8 is the 4-pixel screen margin above and below the column and the second is
        // the body's 4-pixel padding around the viewport. A 240-pixel tabbed screen leaves 240 -
        // 36 - extraHeight. Tiny screens can go negative, and layout clamps that to 0.
        return screenHeight - 8 - WindowFrame.extraHeight( false ) - 8 - tabStrip;
    }

    /**
     * Size the column to the content and the screen. Call again whenever the
     * content height changes; it is cheap.
     *
     * @param contentHeightPx full height of the laid-out content, un-scrolled.
     * @param hasTabs       whether to leave room for the tab strip.
     */
    public void layout( int screenWidth, int screenHeight,
        int contentHeightPx, boolean hasTabs )
    {
        this.tabbed = hasTabs;
        int tabStrip = hasTabs ? 20 : 0;
        // Clamped to [0, max]. Content taller than the max keeps its full height in the scroll
        // state and scrolls instead.
        int viewport = Math.max( 0, Math.min( contentHeightPx,
            maxContentHeight( screenHeight, hasTabs ) ) );
        int bodyWidth = 180;
        int bodyHeight = 8 + tabStrip + viewport;
        int outerWidth = bodyWidth + 20;
        int outerHeight = bodyHeight + WindowFrame.extraHeight( false );
        // Right-aligned with a 4-pixel margin but never left of x = 4. On screens narrower than
        // 208 the column runs off the right edge.
        int outerLeft = Math.max( 4, screenWidth - 4 - outerWidth );
        int outerTop = 4;
        this.frame = WindowFrame.ofOuterBox( outerLeft, outerTop, outerWidth, outerHeight, false );
        this.scroll.resize( contentHeightPx, viewport );
    }

    /** The usable width inside the scrollbar when the content scrolls, else full width. */
    public static int contentWidth( boolean scrolls )
    {
        // Both widths assume the 180-pixel body: 180 - 2 * 4 padding = 172. At 165 the content
        // ends 7 px short of contentRight, leaving a 3-pixel gap before the 4-pixel track.
        return scrolls ? 165 : 172;
    }

    public ScrollState scroll()
    {
        return this.scroll;
    }

    public WindowFrame frame()
    {
        return this.frame;
    }

    public int left()
    {
        return this.frame.left();
    }

    public int right()
    {
        return this.frame.right();
    }

    public int top()
    {
        return this.frame.top();
    }

    public int bottom()
    {
        return this.frame.bottom();
    }

    public int contentLeft()
    {
        return this.frame.bodyLeft() + 4;
    }

    public int contentRight()
    {
        return this.frame.bodyRight() - 4;
    }

    /** Top of the tab strip, just inside the body, whether or not the column is tabbed. */
    public int tabTop()
    {
        return this.frame.bodyTop() + 4;
    }

    /** Top of the content: below the tab strip when there is one. */
    public int contentTop()
    {
        // Depends on the tab flag from the last layout call.
        return tabTop() + (this.tabbed ? 20 : 0);
    }

    /** The viewport begins where the content does. */
    public int viewportTop()
    {
        return contentTop();
    }

    public int viewportBottom()
    {
        return this.frame.bodyBottom() - 4;
    }

    /** Is the point anywhere over the column, frame included. */
    public boolean isInColumn( double mouseX, double mouseY )
    {
        return mouseX >= this.frame.left() && mouseX < this.frame.right()
            && mouseY >= this.frame.top() && mouseY < this.frame.bottom();
    }

    public boolean isInViewport( double mouseX, double mouseY )
    {
        // Spans the whole body width, padding and scrollbar included, not just the content edges.
        return mouseX >= this.frame.bodyLeft() && mouseX < this.frame.bodyRight()
            && mouseY >= viewportTop() && mouseY < viewportBottom();
    }

    /** A tab strip for the given header's tabs, placed at the top of the body. */
    public TabStrip createTabs( TitleStrip header, IntConsumer onSelect )
    {
        // Always the full 172 px width; the tab strip sits above the viewport, so the scrollbar
        // does not narrow it.
        return new TabStrip( contentLeft(), tabTop(), 172, 16,
            header.tabs(), header.activeTab(), onSelect );
    }

    // ===== rendering =====

    /** Paint the frame - the shape, then the top strip - behind the content. */
    public void renderFrame( PoseStack matrix, TitleStrip header, int mouseX, int mouseY )
    {
        KitPainter.window( matrix, this.frame );
        KitRenderContext.auditBox( this.frame.bodyLeft(), this.frame.bodyTop(),
            this.frame.bodyRight(), this.frame.bodyBottom(), 1 );
        KitRenderContext.auditBox( this.frame.left(), this.frame.top(),
            this.frame.right(), this.frame.top() + 22, 1 );

        int iconY = this.frame.iconButtonY();
        // Hover uses the same hit test as a press, so the highlight matches what a click would do.
        TitleHit hovered = titleHitAt( header, mouseX, mouseY );
        if ( header.back() )
            KitPainter.iconButton( matrix, ThemeIcon.BACK, backButtonX(), iconY, hovered == TitleHit.BACK );

        // Shows SUN while the night theme is active and MOON otherwise.
        ThemeIcon themeIcon = KitPainter.theme() == MasuTheme.LEDGER_NIGHT ? ThemeIcon.SUN : ThemeIcon.MOON;
        KitPainter.iconButton( matrix, themeIcon, themeButtonX( header ), iconY, hovered == TitleHit.THEME );
        if ( hovered == TitleHit.THEME )
            KitRenderContext.offerTooltip( List.of( new TranslatableComponent( "gui.masuplots.common.switch_theme" ) ) );
        if ( header.close() )
            KitPainter.iconButton( matrix, ThemeIcon.CLOSE, closeButtonX(), iconY, hovered == TitleHit.CLOSE );

        // Leaves room for the 14-pixel back button plus a 4-pixel gap.
        int titleLeft = header.back() ? backButtonX() + 14 + 4
            : this.frame.frameLeft() + HEADER_TITLE_INSET;
        int rightLimit = themeButtonX( header ) - 4;

        // The chip needs a non-empty note and at least 24 px between the title start and the theme
        // button. Otherwise only the title is drawn.
        if ( !header.note().getString().isEmpty() && rightLimit - titleLeft >= MIN_NOTE_ROOM )
        {
            int noteRoom = noteRoom( header, rightLimit - titleLeft );
            int textRoom = Math.max( 0, noteRoom - HEADER_CHIP_PADDING * 2 );
            int textWidth = Math.min( KitPainter.font().m_92852_( header.note() ), textRoom );
            int plateWidth = textWidth + HEADER_CHIP_PADDING * 2;
            // The chip is right-aligned against the theme button's gap. Its width is the clipped
            // text plus 4 px padding on each side.
            int plateLeft = rightLimit - plateWidth;
            KitPainter.part( matrix, ThemePart.CHIP, plateLeft, iconY,
                plateWidth, 14 );
            // A colour of 0 means the default ink, so 0 itself cannot be requested as a note
            // colour.
            int noteColour = header.noteColour() == 0
                ? KitPainter.colors().onWood()
                : KitPainter.colors().onWood( header.noteColour() );
            KitPainter.fittedWoodText( matrix, header.note(), plateLeft + HEADER_CHIP_PADDING,
                iconY + HEADER_CHIP_TEXT_TOP, textRoom, noteColour, mouseX, mouseY );
            // The title then stops 4 px short of the chip.
            rightLimit = plateLeft - 4;
        }

        if ( rightLimit > titleLeft )
            KitPainter.fittedWoodText( matrix, header.title(), titleLeft,
                this.frame.top() + HEADER_TITLE_TOP, rightLimit - titleLeft,
                KitPainter.colors().onWood(), mouseX, mouseY );
    }

    /** Width granted to the note chip, sharing the room with the title when both don't fit. */
    private static int noteRoom( TitleStrip header, int available )
    {
        // Worked cases with 100 px available: title 40 and note 38 fit together (82), so the note
        // gets 38. Title 30 and note 80 give max(33, 66) = 66. Title 80 and note 50 give min(50,
        // 50) = 50. The result never exceeds the available room.
        int titleWidth = KitPainter.font().m_92852_( header.title() );
        int noteWidth = KitPainter.font().m_92852_( header.note() ) + HEADER_CHIP_PADDING * 2;
        if ( titleWidth + 4 + noteWidth <= available )
            return noteWidth;
        if ( titleWidth <= noteWidth )
            return Math.max( available / 3, available - titleWidth - 4 );
        return Math.min( noteWidth, available / 2 );
    }

    /** Paint the scrollbar; a no-op when the content fits the screen. */
    public void renderScrollbar( PoseStack matrix )
    {
        if ( !this.scroll.isScrollable() )
            return;
        KitPainter.scrollbar( matrix, scrollbarLeft(), viewportTop(), viewportBottom() - viewportTop(), this.scroll );
    }

    /** Where a press on the top strip landed. */
    public TitleHit titleHitAt( TitleStrip header, double mouseX, double mouseY )
    {
        int iconY = this.frame.iconButtonY();
        int size = 14;
        // All header buttons share the 14-pixel row at iconY and are tested back, theme, close in
        // turn.
        if ( mouseY < iconY || mouseY >= iconY + size )
            return TitleHit.NONE;
        if ( header.back() && mouseX >= backButtonX() && mouseX < backButtonX() + size )
            return TitleHit.BACK;
        int themeX = themeButtonX( header );
        if ( mouseX >= themeX && mouseX < themeX + size )
            return TitleHit.THEME;
        if ( header.close() && mouseX >= closeButtonX() && mouseX < closeButtonX() + size )
            return TitleHit.CLOSE;
        return TitleHit.NONE;
    }

    // ===== scrollbar interaction =====

    /** Start a thumb drag at the cursor, jumping the thumb there if need be. */
    public boolean startThumbDrag( double mouseX, double mouseY )
    {
        if ( !this.scroll.isScrollable()
            || mouseY < viewportTop() || mouseY >= viewportBottom() )
            return false;
        int trackLeft = scrollbarLeft();
        // Accepts 1 px of slack either side of the 4-pixel track, from trackLeft - 1 through
        // trackLeft + 5.
        if ( mouseX < trackLeft - 1 || mouseX > trackLeft + 4 + 1 )
            return false;

        int trackHeight = viewportBottom() - viewportTop();
        int thumbTop = viewportTop() + this.scroll.thumbTop( trackHeight );
        int thumbHeight = this.scroll.thumbHeight( trackHeight );
        // Grabbing the thumb itself keeps the cursor's offset within it, so the thumb does not
        // jump.
        if ( mouseY >= thumbTop && mouseY < thumbTop + thumbHeight )
            this.dragGrabOffset = (int)mouseY - thumbTop;
        else
        {
            // A press on the track moves the thumb's middle to the click.
            this.dragGrabOffset = thumbHeight / 2;
            this.scroll.scrollTo( this.scroll.offsetForThumbTop( (int)mouseY - viewportTop() - this.dragGrabOffset,
                trackHeight ) );
        }
        this.draggingThumb = true;
        return true;
    }

    public boolean dragThumb( double mouseY )
    {
        if ( !this.draggingThumb )
            return false;
        int trackHeight = viewportBottom() - viewportTop();
        this.scroll.scrollTo( this.scroll.offsetForThumbTop( (int)mouseY - viewportTop() - this.dragGrabOffset,
            trackHeight ) );
        return true;
    }

    public boolean stopThumbDrag()
    {
        // Reports whether a drag was actually ended, so the caller can consume the release.
        boolean wasDragging = this.draggingThumb;
        this.draggingThumb = false;
        return wasDragging;
    }

    /** Mouse wheel over the viewport scrolls the content by a fixed step. */
    public boolean scrollByWheel( double delta )
    {
        // Positive delta scrolls up. One notch of 1.0 moves -12 px, and a fractional 0.3 gives
        // -3.6, which rounds to -4.
        return this.scroll.scrollBy( (int)Math.round( -delta * CONTENT_SCROLL_STEP ) );
    }

    // ===== buttons =====

    private int backButtonX()
    {
        return this.frame.frameLeft() + HEADER_BACK_INSET;
    }

    private int closeButtonX()
    {
        return this.frame.frameRight() - HEADER_CLOSE_INSET;
    }

    private int themeButtonX( TitleStrip header )
    {
        // The theme button sits one 16-pixel step left of the close button, or takes the close
        // button's slot when there is none.
        return closeButtonX() - (header.close() ? HEADER_BUTTON_STEP : 0);
    }

    private int scrollbarLeft()
    {
        return contentRight() - KitTheme.SCROLLBAR_WIDTH;
    }
}
