/*
 * Base for screens opened from a PlotDetailScreen. It keeps the plot detail and the parent, shows
 * the plot's display name in the title strip, and Back returns to the parent. A server refresh is
 * passed on to the parent as well, so both screens hold the same detail.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;

public abstract class PlotSubScreen extends LedgerScreen implements PlotDetailView {

    protected final PlotDetailScreen parent;
    /**
     * Not final, because refreshFromServer replaces it with the newer detail.
     */
    protected S2COpenPlotDetail detail;

    protected PlotSubScreen(final Component title, final S2COpenPlotDetail detail, final PlotDetailScreen parent) {
        super(title);
        this.detail = detail;
        this.parent = parent;
    }

    @Override
    public UUID detailPlotId() {
        return detail.getPlotId();
    }

    @Override
    public void refreshFromServer(final S2COpenPlotDetail freshDetail) {
        // The local copy is updated first, then the parent, then a relayout is requested so the
        // rebuilt content reads the new detail.
        detail = freshDetail;
        parent.refreshFromServer(freshDetail);
        requestRelayout();
    }

    protected final void returnToParentWith(final S2COpenPlotDetail freshDetail) {
        parent.refreshFromServer(freshDetail);
        // Refreshes the parent before switching to it, so it is already up to date when it is
        // shown.
        f_96541_.m_91152_(parent);
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        return LedgerColumn.TitleStrip.titled(m_96636_()).withBack()
                .withNote(new TextComponent(detail.getDisplayName()), KitPainter.colors().onWoodKey());
    }

    @Override
    protected void onBack() {
        f_96541_.m_91152_(parent);
    }
}
