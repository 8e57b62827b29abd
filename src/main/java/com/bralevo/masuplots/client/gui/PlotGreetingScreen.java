/*
 * Lets a player edit a plot's greeting (a title and an optional subtitle) and send it to the
 * server. buildContent stacks the rows from top to bottom with a StackLayout and stores each row's
 * top in a field. renderContent then uses those tops to draw the info text, the length counters, a
 * live preview and the helper text around the widgets. The Save button and Enter inside either
 * field both call save, which sends the fields' current values in a C2SSetGreeting. When the
 * server sends a fresh plot detail, this screen passes it to the parent and goes back to it.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SSetGreeting;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.plot.PlotGreeting;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

public final class PlotGreetingScreen extends PlotSubScreen {

    /**
     * buildContent and renderContent both use these line caps, so the height reserved for a
     * wrapped block matches what is drawn in it.
     */
    private static final int INFO_LINES = 2;
    private static final int HELPER_LINES = 2;
    private static final int TEXT_LINE_HEIGHT = 10;
    /**
     * PREVIEW_INSET is both the gap between rows and the padding inside the preview box. PREVIEW_H
     * leaves room for a title row at inset 4 and a subtitle row 11 below it.
     */
    private static final int PREVIEW_INSET = 4;
    private static final int PREVIEW_H = 27;

    private AtlasTextField titleField;
    private AtlasTextField subtitleField;

    /**
     * Row tops written by buildContent and read by renderContent, so they only hold meaningful
     * values after a build.
     */
    private int infoY;
    private int titleLabelY;
    private int subtitleLabelY;
    private int previewY;
    private int helperY;

    public PlotGreetingScreen(final S2COpenPlotDetail detail, final PlotDetailScreen parent) {
        super(new TranslatableComponent("gui.masuplots.greeting.title"), detail, parent);
    }

    @Override
    public void refreshFromServer(final S2COpenPlotDetail freshDetail) {
        // The base class stays open and lays itself out again. This screen instead refreshes the
        // parent with the new detail and returns to it, so any server refresh closes the editor.
        returnToParentWith(freshDetail);
    }

    @Override
    protected int buildContent(final LedgerScreen.ContentArea area) {
        // On the first build the fields are still null, so their text comes from the detail. On
        // later builds it is read from the existing fields via m_94155_, so rebuilding does not
        // throw away what is in them.
        final String typedTitle = titleField == null ? detail.getGreetingTitle() : titleField.m_94155_();
        final String typedSubtitle = subtitleField == null ? detail.getGreetingSubtitle() : subtitleField.m_94155_();
        final StackLayout stack = new StackLayout(area.top());
        // The width, line cap and line height here must match the wrappedText call in
        // renderContent, or the drawn text and its reserved row will disagree.
        infoY = stack.place(KitPainter.wrappedTextHeight(text("gui.masuplots.greeting.info"),
                area.width(), INFO_LINES, TEXT_LINE_HEIGHT));
        stack.space(PREVIEW_INSET);
        // Each field block is an 11-unit label row, a 1-unit gap and a 16-unit field, so 28 units
        // before the next inset.
        titleLabelY = stack.place(11);
        stack.space(1);
        // The placeholder is the plot's display name, the same name the preview passes to
        // PlotGreeting.titleLine.
        titleField = area.add(new AtlasTextField(
                f_96547_, area.left(), stack.place(16), area.width(), 16)
                .withPlaceholder(new TextComponent(detail.getDisplayName())));
        titleField.m_94199_(PlotGreeting.TITLE_MAX_LENGTH);
        // Puts the carried-over text back into the field that buildContent has just created.
        titleField.m_94144_(typedTitle);
        stack.space(PREVIEW_INSET);
        subtitleLabelY = stack.place(11);
        stack.space(1);
        subtitleField = area.add(new AtlasTextField(
                f_96547_, area.left(), stack.place(16), area.width(), 16)
                .withPlaceholder(new TranslatableComponent("gui.masuplots.greeting.subtitle_placeholder")));
        subtitleField.m_94199_(PlotGreeting.SUBTITLE_MAX_LENGTH);
        subtitleField.m_94144_(typedSubtitle);
        stack.space(PREVIEW_INSET);
        // Reserves the preview box that renderPreview draws into at previewY.
        previewY = stack.place(PREVIEW_H);
        stack.space(PREVIEW_INSET);
        helperY = stack.place(KitPainter.wrappedTextHeight(text("gui.masuplots.greeting.helper"), area.width(), HELPER_LINES, TEXT_LINE_HEIGHT));
        stack.space(PREVIEW_INSET);
        area.add(new VaultButton(area.left(), stack.place(18), area.width(),
                18, VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.greeting.save"), button -> save())
                .withItemIcon(new ItemStack(Items.f_42777_)));
        m_94718_(titleField);
        // Returns the combined height of every placed row and gap, so adding or resizing any row
        // moves every row below it.
        return stack.height();
    }

    private static String text(final String key) {
        return new TranslatableComponent(key).getString();
    }

    /**
     * Shared by the Enter key and the save button.
     */
    private void save() {
        // Sends the field values as typed, not the PlotGreeting.clean versions that the preview
        // shows.
        MasuPlotsChannel.INSTANCE.sendToServer(
                new C2SSetGreeting(detail.getPlotId(), titleField.m_94155_(), subtitleField.m_94155_()));
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // Enter or keypad Enter saves only while focus is on one of the two fields, and the key is
        // consumed. Any other key, or Enter elsewhere, goes to the superclass.
        final boolean inField = m_7222_() == titleField || m_7222_() == subtitleField;
        if (inField && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            save();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderContent(final PoseStack pose, final LedgerScreen.ContentArea area,
            final int mouseX, final int mouseY, final float partialTick) {
        final ThemeTextColors colors = KitPainter.colors();
        KitPainter.wrappedText(pose, text("gui.masuplots.greeting.info"), area.left(), infoY,
                area.width(), INFO_LINES, colors.ink(), TEXT_LINE_HEIGHT);
        // The counters read the live field text every frame, so they follow typing without waiting
        // for a rebuild.
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.greeting.title_label"),
                new TranslatableComponent("gui.masuplots.common.count_of",
                        titleField.m_94155_().length(), PlotGreeting.TITLE_MAX_LENGTH),
                area.left(), area.right(), titleLabelY, colors.label(), mouseX, mouseY);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.greeting.subtitle_label"),
                new TranslatableComponent("gui.masuplots.common.count_of",
                        subtitleField.m_94155_().length(), PlotGreeting.SUBTITLE_MAX_LENGTH),
                area.left(), area.right(), subtitleLabelY, colors.label(), mouseX, mouseY);
        renderPreview(pose, area);
        KitPainter.wrappedText(pose, text("gui.masuplots.greeting.helper"), area.left(), helperY,
                area.width(), HELPER_LINES, colors.muted(), TEXT_LINE_HEIGHT);
    }

    private void renderPreview(final PoseStack pose, final LedgerScreen.ContentArea area) {
        final ThemeTextColors colors = KitPainter.colors();
        KitPainter.boxPart(pose, ThemePart.WELL, area.left(), previewY, area.width(), PREVIEW_H);
        // The preview shows the cleaned strings, and these cleaned strings decide whether anything
        // counts as set.
        final String title = PlotGreeting.clean(titleField.m_94155_());
        final String subtitle = PlotGreeting.clean(subtitleField.m_94155_());
        // Example: if the area is 200 wide, text is centred at left + 100 and clipped to 192. The
        // title sits at previewY + 4, the subtitle at previewY + 15, and the "none" line at
        // previewY + 9, between the two.
        final int centreX = area.left() + area.width() / 2;
        final int textWidth = area.width() - 2 * PREVIEW_INSET;
        final int titleY = previewY + PREVIEW_INSET;
        // When nothing is set, one placeholder line is drawn halfway between the two rows in place
        // of the title and subtitle.
        if (!PlotGreeting.isSet(title, subtitle)) {
            KitPainter.woodTextCentred(pose,
                    new TextComponent(fit(text("gui.masuplots.greeting.preview_none"), textWidth)),
                    centreX, titleY + 5, colors.placeholder());
            return;
        }
        KitPainter.woodTextCentred(pose,
                new TextComponent(fit(PlotGreeting.titleLine(title, detail.getDisplayName()), textWidth)),
                centreX, titleY, colors.onWoodKey());
        // An empty cleaned subtitle leaves its row blank, while the title line is still drawn.
        if (!subtitle.isEmpty()) {
            KitPainter.woodTextCentred(pose, new TextComponent(fit(subtitle, textWidth)),
                    centreX, titleY + 11, colors.onWood());
        }
    }

    private String fit(final String line, final int width) {
        // Measures with f_96547_::m_92895_. A line that fits comes back unchanged; a longer one is
        // cut so that it, plus "...", stays within width.
        return TextLayout.fit(line, width, f_96547_::m_92895_);
    }
}
