/*
 * Edits the message shown for a plot's shop and sends it to the server together with the shop's
 * current open flag, which this screen leaves unchanged. buildContent places a label row, a
 * seven-line message field, a helper row sized for its tallest sentence and a Save button.
 * renderContent draws the length counter and the helper sentence that matches the current state.
 * Saving is refused while the shop is open and the message is blank. A new shop payload can
 * replace the current one while the screen is open. A plot-detail reply returns to the parent only
 * when the parent shows that same plot.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.MultiLineAtlasTextField;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SOpenMyPlots;
import com.bralevo.masuplots.common.net.packet.C2SRequestPlotDetail;
import com.bralevo.masuplots.common.net.packet.C2SSetShop;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.net.packet.S2COpenShopSettings;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

public final class ShopSettingsScreen extends LedgerScreen implements PlotDetailView {

    /**
     * The message field is sized to hold this many lines, and no more lines can be entered.
     */
    private static final int DESCRIPTION_LINES = 7;
    private static final int HELPER_LINES = 3;
    private static final int HELPER_LINE_HEIGHT = 10;

    /**
     * The helper line changes with the shop state, so the row reserves the
     * height of its tallest sentence and the button never shifts.
     */
    private static final List<String> HELPER_KEYS = List.of(
            "gui.masuplots.shop_settings.helper_open_empty",
            "gui.masuplots.shop_settings.helper_live",
            "gui.masuplots.shop_settings.helper_closed");

    /**
     * Replaced in place by refreshFromServer(S2COpenShopSettings), so every read goes through the
     * current payload.
     */
    private S2COpenShopSettings payload;
    /**
     * May be any Screen, and only a PlotDetailView parent gets the same-plot return path.
     */
    private final Screen parent;

    private MultiLineAtlasTextField messageField;
    private VaultButton saveButton;

    private int labelTop;
    private int helperTop;

    public ShopSettingsScreen(final S2COpenShopSettings payload, final Screen parent) {
        super(new TranslatableComponent("gui.masuplots.shop_settings.title"));
        this.payload = payload;
        this.parent = parent;
    }

    @Override
    public UUID detailPlotId() {
        return payload.getPlotId();
    }

    /**
     * Returns to the parent view when it shows the same plot, otherwise opens
     * a fresh detail screen for it.
     */
    @Override
    public void refreshFromServer(final S2COpenPlotDetail freshDetail) {
        // Matching on plot id keeps a detail for another plot from being shown in a parent that
        // displays a different one.
        if (parent instanceof PlotDetailView detailView
                && detailView.detailPlotId().equals(freshDetail.getPlotId())) {
            detailView.refreshFromServer(freshDetail);
            f_96541_.m_91152_(parent);
            return;
        }
        // Any other parent is left behind, and a new detail screen is opened for the plot.
        f_96541_.m_91152_(new PlotDetailScreen(freshDetail));
    }

    public void refreshFromServer(final S2COpenShopSettings freshPayload) {
        payload = freshPayload;
        // Before the first build there is no field yet, so only the payload is stored, and
        // buildContent reads the message from it.
        if (messageField == null) {
            return;
        }
        // setValue is skipped when the text already matches, so a payload with the same message
        // leaves the field as it is.
        if (!messageField.getValue().equals(freshPayload.getCurrentMessage())) {
            messageField.setValue(freshPayload.getCurrentMessage());
        }
        m_7522_(messageField);
        messageField.focus();
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        return LedgerColumn.TitleStrip.titled(m_96636_()).withBack()
                .withNote(new TextComponent(payload.getPlotDisplayName()), KitPainter.colors().onWoodKey());
    }

    @Override
    protected void onBack() {
        // Switches back first, then asks the server for that plot's detail so the parent shows
        // current data.
        if (parent instanceof PlotDetailView detailView) {
            f_96541_.m_91152_(parent);
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SRequestPlotDetail(detailView.detailPlotId()));
            return;
        }
        // Without a detail parent, this only sends the request; the screen itself does not switch
        // here.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SOpenMyPlots());
    }

    @Override
    protected int buildContent(final LedgerScreen.ContentArea area) {
        // Keeps the text already in the field across rebuilds, using the payload only when the
        // field does not exist yet.
        final String typed = messageField == null ? payload.getCurrentMessage() : messageField.getValue();
        final StackLayout stack = new StackLayout(area.top());
        labelTop = stack.place(11);
        stack.space(1);
        final int fieldHeight = MultiLineAtlasTextField.heightForLines(DESCRIPTION_LINES);
        messageField = area.add(new MultiLineAtlasTextField(
                f_96547_, area.left(), stack.place(fieldHeight), area.width(), fieldHeight,
                new TranslatableComponent("gui.masuplots.shop_settings.message_narration")));
        // This 180 must match the 180 shown by the counter in renderContent.
        messageField.setMaxLength(180);
        messageField.setMaxLines(DESCRIPTION_LINES);
        messageField.setValue(typed);
        m_94718_(messageField);
        messageField.focus();
        stack.space(4);
        // The row's height comes from the tallest helper sentence, not the current one, so the
        // button below never moves when the sentence changes.
        helperTop = stack.place(tallestHelperHeight(area.width()));
        stack.space(4);
        saveButton = area.add(new VaultButton(area.left(), stack.place(16), area.width(),
                16, VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.shop_settings.save"),
                button -> save()));
        return stack.height();
    }

    private static int tallestHelperHeight(final int width) {
        // Keeps the largest height over all three keys; for example, heights of 10, 20 and 30 give
        // 30.
        int tallest = 0;
        for (final String key : HELPER_KEYS) {
            tallest = Math.max(tallest, KitPainter.wrappedTextHeight(
                    new TranslatableComponent(key).getString(), width, HELPER_LINES, HELPER_LINE_HEIGHT));
        }
        return tallest;
    }

    private boolean openWithEmptyMessage() {
        // trim makes a message of only spaces count as empty, so "   " on an open shop blocks
        // saving.
        return payload.isCurrentOpen() && messageField.getValue().trim().isEmpty();
    }

    private void save() {
        // Repeats the blocked check that renderContent uses to set the button's state, so a call
        // that arrives anyway sends nothing.
        if (openWithEmptyMessage()) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(
                new C2SSetShop(payload.getPlotId(), messageField.getValue(), payload.isCurrentOpen()));
    }

    @Override
    protected void renderContent(final PoseStack pose, final LedgerScreen.ContentArea area,
            final int mouseX, final int mouseY, final float partialTick) {
        final ThemeTextColors colors = KitPainter.colors();
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.shop_settings.description"),
                new TranslatableComponent("gui.masuplots.common.count_of",
                        messageField.getCurrentLength(), 180),
                area.left(), area.right(), labelTop, colors.label(), mouseX, mouseY);
        final boolean blocked = openWithEmptyMessage();
        // Recomputed every frame, so the button's f_93623_ flag follows the typed text at once.
        saveButton.f_93623_ = !blocked;
        // The list order matters here: index 0 is the blocked warning, 1 is for an open shop and 2
        // is for a closed one.
        final String helperKey = blocked ? HELPER_KEYS.get(0)
                : (payload.isCurrentOpen() ? HELPER_KEYS.get(1) : HELPER_KEYS.get(2));
        KitPainter.wrappedText(pose, new TranslatableComponent(helperKey).getString(), area.left(), helperTop,
                area.width(), HELPER_LINES, blocked ? colors.bad() : colors.label(), HELPER_LINE_HEIGHT);
    }
}
