/*
 * Shows a plot transfer form that sends either a transfer offer to a named player or a cancel
 * request for the plot's pending offer. buildContent chooses between the recipient form and the
 * pending-offer view from a local countdown, and records the vertical positions that renderContent
 * later draws at. That countdown is re-anchored from the server each time the detail is refreshed.
 * The periodic override rebuilds the layout once the countdown reaches zero, which brings the form
 * back.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.C2STransferOffer;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Transfer plot subscreen: an info block and four stat rows, then either a recipient-name
 * field with a send button, or, while an outgoing offer is pending, its countdown and a
 * cancel button. When the countdown lapses, {@link #m_96624_()} requests a relayout so the
 * form shows again.
 */
public final class TransferPlotScreen extends PlotSubScreen {

    /**
     * Cap on wrapped info-text lines; buildContent and renderContent both pass it, so the reserved
     * height matches what gets drawn.
     */
    private static final int INFO_LINES = 3;
    /**
     * Must equal the number of rows renderContent draws, since buildContent reserves STAT_ROWS *
     * 11 pixels and each row takes 11.
     */
    private static final int STAT_ROWS = 4;

    private AtlasTextField recipientField;
    /** The typed recipient, kept across a relayout so rebuilding the form does not wipe the input. */
    private String typedRecipient = "";
    /** Local time at which the outgoing offer lapses, derived from the server's remaining time. */
    private long offerDeadlineMillis;
    /** Whether the outgoing-offer view is showing. */
    private boolean showingOffer;
    /**
     * These tops are set only in buildContent and read by renderContent, so a layout pass has to
     * run before any drawing.
     */
    private int infoTop;
    private int statsTop;
    private int offerTop;

    public TransferPlotScreen(S2COpenPlotDetail detail, PlotDetailScreen parent) {
        super(new TranslatableComponent("gui.masuplots.transfer.title"), detail, parent);
        readOfferDeadline();
    }

    @Override
    public void refreshFromServer(S2COpenPlotDetail fresh) {
        super.refreshFromServer(fresh);
        // Re-anchors the countdown because the refreshed detail carries a new remaining time.
        readOfferDeadline();
    }

    /** Anchors the local countdown to the server-reported outgoing-offer window. */
    private void readOfferDeadline() {
        // For example, if the server reports 30000 ms left and the clock reads T, the deadline
        // becomes T + 30000.
        offerDeadlineMillis = Util.m_137550_() + detail.getOutgoingOfferMillisLeft();
    }

    private long offerMillisLeft() {
        // With no recipient there is no offer, so the result is 0 whatever the stored deadline
        // holds.
        if (detail.getOutgoingOfferRecipient().isEmpty()) {
            return 0L;
        }
        // Clamped at zero so a lapsed deadline reads as 0 rather than a negative value.
        return Math.max(0L, offerDeadlineMillis - Util.m_137550_());
    }

    @Override
    public void m_96624_() {
        // The showingOffer check stops repeated relayouts while the form is already up; the
        // rebuild then sees 0 left and lays out the form.
        if (showingOffer && offerMillisLeft() == 0L) {
            requestRelayout();
        }
    }

    @Override
    protected int buildContent(LedgerScreen.ContentArea area) {
        StackLayout stack = new StackLayout(area.top());
        infoTop = stack.place(KitPainter.wrappedTextHeight(infoText(), area.width(), INFO_LINES, 10));
        stack.space(4);
        statsTop = stack.place(STAT_ROWS * 11);
        stack.space(4);
        // Fixed for this layout pass, so renderContent keeps drawing the offer line until the next
        // relayout, even if time runs out in between.
        showingOffer = offerMillisLeft() > 0L;
        if (showingOffer) {
            // Cleared so that sendOffer and the Enter handler do nothing while the offer view is
            // showing.
            recipientField = null;
            offerTop = stack.place(11);
            stack.space(4);
            area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                    VaultButton.Variant.DANGER,
                    new TranslatableComponent("gui.masuplots.transfer.cancel_offer"), b -> cancelOffer())
                    .withItemIcon(new ItemStack(Items.f_42127_)));
            return stack.height();
        } else {
            recipientField = area.add(new AtlasTextField(f_96547_, area.left(), stack.place(16),
                    area.width(), 16)
                    .withPlaceholder(new TranslatableComponent("gui.masuplots.transfer.recipient_placeholder")));
            recipientField.m_94199_(16);
            // Restores the earlier input, and the listener on the next line keeps typedRecipient
            // current, so a rebuild does not lose what was typed.
            recipientField.m_94144_(typedRecipient);
            recipientField.m_94151_(value -> typedRecipient = value);
            m_94718_(recipientField);
            stack.space(4);
            area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                    VaultButton.Variant.PRIMARY,
                    new TranslatableComponent("gui.masuplots.transfer.send_offer"), b -> sendOffer())
                    .withItemIcon(new ItemStack(Items.f_42614_)));
            return stack.height();
        }
    }

    private void cancelOffer() {
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(
                C2SPlotAction.Action.CANCEL_OFFER, detail.getPlotId(), 0L));
    }

    private static String infoText() {
        return new TranslatableComponent("gui.masuplots.transfer.info").getString();
    }

    private void sendOffer() {
        if (recipientField == null) {
            return;
        }
        // Surrounding spaces are trimmed; a blank name sends nothing.
        String name = recipientField.m_94155_().trim();
        if (name.isEmpty()) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(new C2STransferOffer(detail.getPlotId(), name));
    }

    /** Enter in the focused recipient field sends the offer. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Both the main Enter key and the keypad Enter key send the offer, but only while the
        // recipient field has focus; every other key falls through to the superclass.
        if (recipientField != null && m_7222_() == recipientField
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            sendOffer();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX,
            int mouseY, float partialTick) {
        ThemeTextColors colors = KitPainter.colors();
        KitPainter.wrappedText(pose, infoText(), area.left(), infoTop, area.width(),
                INFO_LINES, colors.ink(), 10);
        // The rows are placed in the same order and at the same 11-pixel step that buildContent
        // reserved from statsTop.
        StackLayout rows = new StackLayout(statsTop);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.size"),
                KitFormat.size(detail.getFootprintW(), detail.getFootprintL(),
                        detail.getHeightBlocks()),
                area.left(), area.right(), rows.place(11), colors.ink(),
                mouseX, mouseY);
        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
                KitCoins.detailGroups(detail.getUpkeepBronze()),
                new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
                area.left(), area.right(), rows.place(11), colors.price(),
                mouseX, mouseY);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.transfer.trusted"),
                new TranslatableComponent("gui.masuplots.transfer.trusted_cleared",
                        detail.getTrustedPlayers().size()),
                area.left(), area.right(), rows.place(11), colors.ink(),
                mouseX, mouseY);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.transfer.fee"),
                new TranslatableComponent("gui.masuplots.transfer.free"),
                area.left(), area.right(), rows.place(11), colors.good(),
                mouseX, mouseY);
        if (showingOffer) {
            // Rounds up to whole seconds, so 1 ms shows 1, 1000 ms shows 1 and 1001 ms shows 2; it
            // reaches 0 only once the time is fully gone.
            long secondsLeft = (offerMillisLeft() + 999L) / 1000L;
            KitPainter.fittedText(pose, new TranslatableComponent("gui.masuplots.transfer.offered_to",
                    detail.getOutgoingOfferRecipient(), secondsLeft), area.left(), offerTop,
                    area.width(), KitPainter.warningColour(), mouseX, mouseY);
        }
    }
}
