package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.MasuGuiTheme;
import com.bralevo.masugui.client.api.MasuTheme;
import com.bralevo.masugui.client.api.ThemeSetting;
import com.bralevo.masuplots.client.gui.widget.TabStrip;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The scroll screen: the Ledger column with a title strip, optional tabs and an
 * optional back button, whose height follows the content up to the screen and
 * scrolls past it.
 *
 * <p>A subclass lays its content out into a {@link ContentArea}
 * ({@link #buildContent}) and the base class measures the result, fits the
 * column to the screen, or makes it scroll. It also draws the column chrome each
 * frame, clips content to the viewport, and forwards the wheel, clicks and drags
 * to the scrollbar and the content in turn.
 *
 * <p>Reflow is decided after a content pass: the first pass lays out at full
 * width, and only if the result overflows the screen is the content laid out
 * again at the narrower scrolling width.
 */
public abstract class LedgerScreen extends Screen
{

    /**
     * Where a content pass places its blocks: left edge, top, usable width and the
     * tallest the viewport may be.
     */
    public final class ContentArea
    {

        private final int left;
        private final int top;
        private final int width;
        private final int maxHeight;

        private ContentArea( int left, int top, int width, int maxHeight )
        {
            this.left = left;
            this.top = top;
            this.width = width;
            this.maxHeight = maxHeight;
        }

        public int left()
        {
            return this.left;
        }

        public int top()
        {
            return this.top;
        }

        public int width()
        {
            return this.width;
        }

        public int right()
        {
            return this.left + this.width;
        }

        public int maxHeight()
        {
            return this.maxHeight;
        }

        /**
         * Register a widget as scrolled content and add it to the screen; return it.
         * The widget keeps content-space coordinates and is drawn inside the viewport.
         */
        public <T extends GuiEventListener & Widget & NarratableEntry> T add( T widget )
        {
            // Content is drawn from this list, inside the clip and shifted by the scroll offset.
            LedgerScreen.this.contentWidgets.add( widget );
            return LedgerScreen.this.m_7787_( widget );
        }
    }

    /**
     * Far enough out that no content widget reports hover while the cursor is outside the
     * viewport.
     */
    private static final int OFF_SCREEN = -10_000;

    /** The column owning viewport, tab strip, wheel and thumb interaction. */
    protected final LedgerColumn column = new LedgerColumn();

    private final List<Widget> contentWidgets = new ArrayList<>();
    /**
     * Only sets a flag; the rebuild waits for the next render.
     */
    private final Consumer<MasuTheme> themeChangeListener = theme -> requestRelayout();

    private boolean listeningToTheme;

    private LedgerColumn.TitleStrip titleStrip;

    private TabStrip titleTabs;

    private ContentArea contentArea;

    private boolean relayoutRequested;

    protected LedgerScreen( Component title )
    {
        super( title );
    }

    // ===== subclass contract =====

    /** This screen's title strip; tab and selection state are read from the result. */
    protected abstract LedgerColumn.TitleStrip buildTitleStrip();

    /**
     * Lay this screen's content out top-down from {@code area.top()}, registering widgets
     * via {@link ContentArea#add}, and return the content height it used.
     */
    protected abstract int buildContent( ContentArea area );

    /**
     * Paint this screen's own content; default nothing. The mouse position is in content
     * space, and far off-screen when the cursor is outside the viewport.
     */
    protected void renderContent( PoseStack matrix, ContentArea area,
        int mouseX, int mouseY, float partialTick )
    {
    }

    /** The title strip's back button. Closes the screen by default. */
    protected void onBack()
    {
        m_7379_();
    }

    /** A tab was selected; the base class scrolls to the top and re-lays out once this returns. */
    protected void onTabSelected( int index )
    {
    }

    protected final ContentArea contentArea()
    {
        return this.contentArea;
    }

    // ===== lifecycle =====

    @Override
    protected void m_7856_()
    {
        // The flag keeps repeated init calls from registering the listener twice.
        if ( !this.listeningToTheme )
        {
            MasuGuiTheme.addChangeListener( this.themeChangeListener );
            this.listeningToTheme = true;
        }
        relayout();
    }

    @Override
    public void m_7861_()
    {
        // Paired with the registration in init; the flag lets a later init register again.
        if ( this.listeningToTheme )
        {
            MasuGuiTheme.removeChangeListener( this.themeChangeListener );
            this.listeningToTheme = false;
        }
        super.m_7861_();
    }

    /** Rebuild during the next render; used when the theme changes. */
    protected final void requestRelayout()
    {
        this.relayoutRequested = true;
    }

    /** Rebuild only the title strip and its tabs, keeping the content as laid out. */
    protected final void refreshTitleStrip()
    {
        // A null area means relayout has not run yet, so there is nothing to refresh.
        if ( this.contentArea == null )
            return;
        this.titleStrip = buildTitleStrip().withFallbackTitle( m_96636_() );
        this.titleTabs = this.titleStrip.hasTabs() ? this.column.createTabs( this.titleStrip, this::selectTab ) : null;
    }

    // ===== layout =====

    /** Drop and re-place the content widgets, re-fitting the column to the result. */
    protected final void relayout()
    {
        // Cleared before building, so a request raised during the build triggers another relayout
        // on the next frame.
        this.relayoutRequested = false;
        // Remember which slot had focus so the rebuilt control in that slot can take it back.
        GuiEventListener previouslyFocused = m_7222_();
        // Focus is remembered by its index in the screen's listener list and matched against the
        // rebuilt list.
        int focusedIndex = previouslyFocused == null ? -1 : m_6702_().indexOf( previouslyFocused );
        m_169413_();
        this.contentWidgets.clear();
        this.titleStrip = buildTitleStrip().withFallbackTitle( m_96636_() );
        boolean hasTabs = this.titleStrip.hasTabs();

        // Lay out at full width first; if that overflows, lay out again at the scrolling width.
        int measured = layoutPass( false, hasTabs );
        // The second pass runs only on overflow and discards the first pass's widgets, so
        // buildContent may run twice per relayout.
        if ( measured > LedgerColumn.maxContentHeight( this.f_96544_, hasTabs ) )
        {
            m_169413_();
            this.contentWidgets.clear();
            measured = layoutPass( true, hasTabs );
        }
        // The final layout uses the measured height. The area built from the zero-height layout
        // stays valid because the column's left and content top depend only on the screen width,
        // the fixed top of 4 and the tab flag.
        this.column.layout( this.f_96543_, this.f_96544_, measured, hasTabs );
        this.titleTabs = hasTabs ? this.column.createTabs( this.titleStrip, this::selectTab ) : null;
        restoreFocus( previouslyFocused, focusedIndex );
    }

    private void restoreFocus( GuiEventListener previouslyFocused, int focusedIndex )
    {
        if ( previouslyFocused == null || focusedIndex < 0
            || focusedIndex >= this.m_6702_().size() )
            return;
        GuiEventListener successor = this.m_6702_().get( focusedIndex );
        // Only a widget of the same class in the same slot inherits focus.
        if ( successor.getClass() != previouslyFocused.getClass() )
            return;
        GuiEventListener chosenByContent = m_7222_();
        // Content that already focused this successor during the build needs nothing more.
        if ( chosenByContent == successor )
            return;
        // An edit box the content focused gets m_94178_(false) before focus moves to the
        // successor.
        if ( chosenByContent instanceof EditBox active )
            active.m_94178_( false );
        m_7522_( successor );
        if ( successor instanceof EditBox editBox )
            editBox.m_94178_( true );
        else if ( successor instanceof AbstractWidget widget && !widget.m_93696_() )
            widget.m_5755_( true );
    }

    private int layoutPass( boolean scrolls,
        boolean hasTabs )
    {
        // Laid out with zero content so positions are known before the content is measured.
        this.column.layout( this.f_96543_, this.f_96544_, 0, hasTabs );
        this.contentArea = new ContentArea( this.column.contentLeft(), this.column.contentTop(),
            LedgerColumn.contentWidth( scrolls ), LedgerColumn.maxContentHeight( this.f_96544_, hasTabs ) );
        return buildContent( this.contentArea );
    }

    private void selectTab( int index )
    {
        onTabSelected( index );
        // Runs after the subclass handler so the new tab starts at the top.
        this.column.scroll().scrollTo( 0 );
        relayout();
    }

    // ===== theming =====

    private static void toggleTheme()
    {
        // Any theme other than LEDGER_NIGHT switches to LEDGER_NIGHT.
        ThemeSetting next = MasuGuiTheme.current() == MasuTheme.LEDGER_NIGHT
            ? ThemeSetting.LEDGER : ThemeSetting.LEDGER_NIGHT;
        MasuGuiTheme.setSetting( next );
    }

    private static void playClickSound()
    {
        Minecraft.m_91087_().m_91106_().m_120367_( SimpleSoundInstance.m_119752_( SoundEvents.f_12490_, 1.0F ) );
    }

    // ===== rendering =====

    @Override
    public void m_6305_( PoseStack matrix, int mouseX, int mouseY, float partialTick )
    {
        // Apply a relayout requested since the last frame.
        if ( this.relayoutRequested )
            relayout();
        // Dim the world behind the page.
        m_93172_( matrix, 0, 0, this.f_96543_, this.f_96544_, KitTheme.PREVIEW_DIM );

        // Read once so begin and report agree for this frame.
        boolean auditing = KitDebug.isEnabled();
        KitRenderContext.begin( this.f_96543_, this.f_96544_, auditing );
        this.column.renderFrame( matrix, this.titleStrip, mouseX, mouseY );
        if ( this.titleTabs != null )
            this.titleTabs.m_6305_( matrix, mouseX, mouseY, partialTick );

        renderScrolledContent( matrix, mouseX, mouseY, partialTick );

        // Drawn after the content and outside its clip and translation, so it stays on top and
        // unscrolled.
        this.column.renderScrollbar( matrix );

        KitRenderContext.FrameResult frame = KitRenderContext.end();
        if ( auditing )
            KitDebug.report( matrix, getClass().getSimpleName(), frame.violations() );
        // Tooltips offered during the frame are drawn last, above everything.
        if ( frame.tooltip() != null )
            m_96597_( matrix, frame.tooltip(), mouseX, mouseY );
    }

    /**
     * Paint the content clipped to the viewport and shifted by the scroll offset, with
     * the cursor translated into content space.
     */
    private void renderScrolledContent( PoseStack matrix, int mouseX, int mouseY, float partialTick )
    {
        int offset = this.column.scroll().offset();
        boolean mouseInViewport = this.column.isInViewport( mouseX, mouseY );
        int contentMouseX = mouseInViewport ? mouseX : OFF_SCREEN;
        // Content space is the screen shifted down by the scroll offset; x is unchanged because
        // scrolling is vertical only.
        int contentMouseY = mouseInViewport ? mouseY + offset : OFF_SCREEN;

        KitRenderContext.pushClip( this.column.frame().bodyLeft(), this.column.viewportTop(),
            this.column.frame().bodyRight(), this.column.viewportBottom() );
        KitRenderContext.pushTranslation( -offset );
        // Popping in finally keeps the clip and translation stacks balanced if content painting
        // throws.
        try
        {
            renderContent( matrix, this.contentArea, contentMouseX, contentMouseY, partialTick );
            for ( Widget widget : this.contentWidgets )
                widget.m_6305_( matrix, contentMouseX, contentMouseY, partialTick );
        }
        finally
        {
            KitRenderContext.popTranslation( -offset );
            KitRenderContext.popClip();
        }
    }

    // ===== input =====

    @Override
    public boolean m_6375_( double mouseX, double mouseY, int button )
    {
        // The header buttons sit outside the scroll viewport.
        LedgerColumn.TitleHit hit = this.column.titleHitAt( this.titleStrip, mouseX, mouseY );
        if ( hit == LedgerColumn.TitleHit.BACK )
        {
            playClickSound();
            onBack();
            return true;
        }
        if ( hit == LedgerColumn.TitleHit.THEME )
        {
            playClickSound();
            toggleTheme();
            return true;
        }
        if ( hit == LedgerColumn.TitleHit.CLOSE )
        {
            playClickSound();
            m_7379_();
            return true;
        }
        // Tabs come after the header buttons and before the scrollbar.
        if ( this.titleTabs != null && this.titleTabs.m_6375_( mouseX, mouseY, button ) )
            return true;

        // Only the left button drags the thumb.
        if ( button == 0 && this.column.startThumbDrag( mouseX, mouseY ) )
            return true;
        if ( !this.column.isInViewport( mouseX, mouseY ) )
        {
            // Any click outside the viewport clears focus.
            m_7522_( null );
            // Clicks on the column outside the viewport are swallowed.
            return this.column.isInColumn( mouseX, mouseY );
        }
        // Forwarded in content space, matching the coordinates the content widgets keep.
        return super.m_6375_( mouseX, mouseY + this.column.scroll().offset(), button );
    }

    @Override
    public boolean m_6348_( double mouseX, double mouseY, int button )
    {
        // The release that ends a thumb drag never reaches the content.
        if ( this.column.stopThumbDrag() )
            return true;
        return super.m_6348_( mouseX, mouseY
            + this.column.scroll().offset(), button );
    }

    @Override
    public boolean m_7979_( double mouseX, double mouseY, int button, double dragX, double dragY )
    {
        if ( this.column.dragThumb( mouseY ) )
            return true;
        return super.m_7979_( mouseX, mouseY
            + this.column.scroll().offset(), button, dragX, dragY );
    }

    @Override
    public boolean m_6050_( double mouseX, double mouseY, double delta )
    {
        // The wheel outside the viewport is ignored. Inside it, content widgets get the wheel
        // before the column scrolls.
        if ( !this.column.isInViewport( mouseX, mouseY ) )
            return false;
        if ( super.m_6050_( mouseX, mouseY + this.column.scroll().offset(),
            delta ) )
            return true;
        return this.column.scrollByWheel( delta );
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
