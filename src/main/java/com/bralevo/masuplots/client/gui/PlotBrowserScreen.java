/*
 * Lists the plots held in ClientPlotCache, sorted by price, and shows the selected plot's details
 * with a Buy button under the list. readCache takes a snapshot, sorts a copy in the current
 * direction and drops a selection whose plot is gone; m_96624_ repeats this and requests a
 * relayout whenever the snapshot differs from the stored one. buildContent sizes the detail block
 * from the selected plot first, gives the scroll list the remaining height, and records hairlineY
 * and detailTop, which renderContent reads to paint the hairline and the detail rows.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.ClientPlotCache;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.ListRows;
import com.bralevo.masuplots.client.gui.kit.ScrollList;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.PresetChip;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SBuyPlot;
import com.bralevo.masuplots.common.net.packet.C2SClosePreview;
import com.bralevo.masuplots.common.net.packet.C2SPreviewPlot;
import com.bralevo.masuplots.common.net.packet.S2CPlotSync;
import com.bralevo.masuplots.common.plot.PlotFootprint;
import com.bralevo.masuplots.common.plot.PlotShape;
import com.bralevo.masuplots.common.plot.PlotState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/**
 * The plot browser: a {@link LedgerColumn} title strip, a price-sort chip, a scrolling
 * list of the cached plots, and below a hairline a detail block for the selected plot
 * with a Buy button at its foot.
 *
 * <p>Selecting a row sends {@link C2SPreviewPlot}; closing the screen sends
 * {@link C2SClosePreview}.
 */
public final class PlotBrowserScreen extends LedgerScreen {

    /**
     * Shared by detailHeight and renderContent, so the measured and the painted name heights
     * agree.
     */
    private static final int NAME_LINES = 2;
    /**
     * The fixed rows are state, price, upkeep, size and location; a floors row is counted
     * separately.
     */
    private static final int STAT_ROWS = 5;
    /**
     * The 4 px mark plus the 8 px name offset leaves a 4 px gap before the name.
     */
    private static final int STATE_MARK_SIZE = 4;
    private static final int STATE_MARK_SPACE = 8;
    private static final int LIST_TO_DETAIL_GAP = 8;

    private boolean sortAscending = true;
    /**
     * May hold an id that is not in the cache; selectedPlot then returns null and the screen
     * behaves as if nothing were selected.
     */
    private UUID selectedPlotId;
    /**
     * The raw snapshot is kept only to compare against later snapshots; sortedPlots is what the
     * list, the note count and selection lookups use.
     */
    private List<S2CPlotSync.PlotSummary> cacheSnapshot = List.of();
    private List<S2CPlotSync.PlotSummary> sortedPlots = List.of();

    /**
     * Written by buildContent and read by renderContent, so painting relies on a layout pass
     * having run first.
     */
    private int hairlineY;
    private int detailTop;

    public PlotBrowserScreen() {
        super(new TranslatableComponent("gui.masuplots.browser.title"));
        readCache();
    }

    /** Opens with the given plot selected. */
    public PlotBrowserScreen(UUID focusedPlotId) {
        this();
        // Set after this() has already run readCache, so this id is only checked against the cache
        // on a later re-read.
        this.selectedPlotId = focusedPlotId;
    }

    private void readCache() {
        cacheSnapshot = ClientPlotCache.snapshot();
        List<S2CPlotSync.PlotSummary> sorted = new ArrayList<>(cacheSnapshot);
        // List.sort is stable, so plots with equal prices keep their cache order in both
        // directions.
        Comparator<S2CPlotSync.PlotSummary> byPrice = Comparator.comparingLong(plot -> plot.priceBronze);
        sorted.sort(sortAscending ? byPrice : byPrice.reversed());
        sortedPlots = sorted;
        // A selected plot that has left the cache is forgotten here rather than left pointing at
        // nothing.
        if (selectedPlot() == null) {
            selectedPlotId = null;
        }
    }

    @Override
    public void m_96624_() {
        // Re-read and re-flow whenever the cached catalogue changes.
        if (!ClientPlotCache.snapshot().equals(cacheSnapshot)) {
            readCache();
            requestRelayout();
        }
    }

    private S2CPlotSync.PlotSummary selectedPlot() {
        if (selectedPlotId == null) return null;
        for (S2CPlotSync.PlotSummary plot : sortedPlots) {
            if (plot.plotId.equals(selectedPlotId)) return plot;
        }
        return null;
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        // Exactly one plot takes the singular key; zero and larger counts use the plural key with
        // the count.
        Component note = sortedPlots.size() == 1
            ? new TranslatableComponent("gui.masuplots.browser.note_plot_one")
            : new TranslatableComponent("gui.masuplots.browser.note_plots", sortedPlots.size());
        return LedgerColumn.TitleStrip.titled(m_96636_()).withNote(note);
    }

    @Override
    protected int buildContent(LedgerScreen.ContentArea area) {
        StackLayout stack = new StackLayout(area.top());
        Component sortLabel = sortLabel();
        // The chip is sized to its current label, which is why each toggle relayouts to pick up
        // the other label.
        area.add(new PresetChip(area.left(), stack.place(16),
            PresetChip.widthFor(sortLabel), 16, sortLabel, false, chip -> {
                sortAscending = !sortAscending;
                readCache(); // re-sort the local view; no server round-trip
                requestRelayout();
            }));
        stack.space(4);

        // The detail block's height is decided first; the list gets the rest and scrolls.
        int detailHeight = detailHeight(area.width());
        // For example, maxHeight 200, 20 px used by chip and gap, an 8 px gap and a 33 px empty
        // detail block leave 139 px for the list.
        int roomForList = area.maxHeight() - stack.height() - LIST_TO_DETAIL_GAP - detailHeight;
        int rows = ListRows.forItems(f_96544_, roomForList, 15, sortedPlots.size());
        int listHeight = ScrollList.heightForRows(rows, 15);
        ScrollList<S2CPlotSync.PlotSummary> list = area.add(new ScrollList<S2CPlotSync.PlotSummary>(
            area.left(), stack.place(listHeight), area.width(), listHeight, 15,
            m_96636_(), this::paintRow, this::select))
            .withEmptyText(new TranslatableComponent("gui.masuplots.browser.no_plots"));
        list.setItems(sortedPlots);
        // Restores the highlight after each relayout; null leaves no row highlighted.
        list.setSelectedItem(selectedPlot());
        stack.space(4);

        // A 1 px hairline followed by 3 px of space before the detail block.
        hairlineY = stack.place(1);
        stack.space(3);
        detailTop = stack.place(detailHeight);

        // Anchored to the foot of the detail block; enabled only for a plot that is for sale.
        S2CPlotSync.PlotSummary selected = selectedPlot();
        // Placed at the block's bottom 18 px, inside the 22 px footer that detailHeight reserves,
        // so it sits 4 px below the last stat row.
        VaultButton buy = area.add(new VaultButton(area.left(), detailTop + detailHeight - 18,
            area.width(), 18, VaultButton.Variant.PRIMARY,
            new TranslatableComponent("gui.masuplots.browser.buy"), b -> buySelected())
            .withItemIcon(KitCoins.pileIcon()));
        // Only AVAILABLE plots enable the button; buySelected still guards against a null id.
        buy.f_93623_ = selected != null
            && KitFormat.state(selected.state) == PlotState.AVAILABLE;
        return stack.height();
    }

    private Component sortLabel() {
        return new TranslatableComponent(sortAscending
            ? "gui.masuplots.browser.sort_price_ascending"
            : "gui.masuplots.browser.sort_price_descending");
    }

    /** The chosen plot's name lines, its stat rows, and the Buy button row. */
    private int detailHeight(int width) {
        // 22 px is the 18 px button plus a 4 px gap above it.
        int footer = 22;
        S2CPlotSync.PlotSummary plot = selectedPlot();
        if (plot == null) {
            // A note line plus the button row.
            return 11 + footer;
        }
        // State, Price, Upkeep, Size, Location, plus Floors when the shape has any.
        int statRows = STAT_ROWS + (plot.shape().floorCount() > 0 ? 1 : 0);
        // For a name measuring 22 px on a shape with floors: 22 + 6 × 11 + 22 = 110 px.
        return KitPainter.wrappedTextHeight(plot.displayName, width, NAME_LINES, 11)
            + statRows * 11
            + footer;
    }

    private void select(S2CPlotSync.PlotSummary plot) {
        selectedPlotId = plot.plotId;
        // Sent on every click, including a second click on the already selected plot.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(plot.plotId));
        requestRelayout(); // the detail block's height follows the chosen plot
    }

    private void buySelected() {
        if (selectedPlotId != null) {
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SBuyPlot(selectedPlotId));
        }
    }

    /**
     * A plot row: a small state-coloured square at the left, the name, and the coin
     * price at the right — muted for plots not for sale.
     */
    private void paintRow(PoseStack pose, S2CPlotSync.PlotSummary plot, int index, ScrollList.Row row,
                          int mouseX, int mouseY) {
        PlotState state = KitFormat.state(plot.state);
        ThemeTextColors colors = KitPainter.colors();

        // Centres the mark vertically: with 15 px rows the offset is (15 − 4) / 2 = 5.
        int markTop = row.top() + (row.height() - STATE_MARK_SIZE) / 2;
        KitPainter.fillRect(pose, row.left(), markTop, row.left() + STATE_MARK_SIZE,
            markTop + STATE_MARK_SIZE, KitPainter.stateColour(state));

        // The price is drawn first, right-aligned, because its returned width limits how much room
        // the name gets.
        int priceWidth = KitPainter.coinGroups(pose, KitCoins.rowGroups(plot.priceBronze),
            row.right(), row.textY(),
            state == PlotState.AVAILABLE ? colors.price() : colors.muted());

        int nameLeft = row.left() + STATE_MARK_SPACE;
        int nameColour = state == PlotState.AVAILABLE ? colors.ink() : colors.muted();
        // The name fits between its left edge and 8 px before the price, e.g. right 300, price 40,
        // nameLeft 108 gives 144 px.
        KitPainter.fittedText(pose, plot.displayName, nameLeft, row.textY(),
            row.right() - priceWidth - 8 - nameLeft, nameColour, mouseX, mouseY);
    }

    @Override
    protected void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY, float partialTick) {
        ThemeTextColors colors = KitPainter.colors();

        KitPainter.hairline(pose, area.left(), area.right(), hairlineY);

        StackLayout rows = new StackLayout(detailTop);
        S2CPlotSync.PlotSummary plot = selectedPlot();
        // The single label line fills the 11 px note height detailHeight reserves for no
        // selection.
        if (plot == null) {
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.browser.select_a_plot"),
                area.left(), rows.place(11), colors.label());
            return;
        }

        // Rows are placed in the same order and heights detailHeight counts, so they end exactly
        // where the Buy button's footer begins.
        int nameTop = rows.place(KitPainter.wrappedTextHeight(plot.displayName, area.width(),
            NAME_LINES, 11));
        KitPainter.wrappedText(pose, plot.displayName, area.left(), nameTop, area.width(),
            NAME_LINES, colors.title(), 11);

        PlotState state = KitFormat.state(plot.state);
        int stateTop = rows.place(11);
        KitPainter.text(pose, new TranslatableComponent("gui.masuplots.browser.state"),
            area.left(), stateTop, colors.label());
        KitPainter.stateBadge(pose, state, KitFormat.stateName(state), area.right(), stateTop);

        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.browser.price"),
            KitCoins.detailGroups(plot.priceBronze), TextComponent.f_131282_,
            area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);
        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
            KitCoins.detailGroups(plot.upkeepBronze),
            new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
            area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);

        PlotShape shape = plot.shape();
        PlotFootprint footprint = PlotFootprint.of(shape);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.size"),
            KitFormat.size(footprint.widthX(), footprint.depthZ(), footprint.height()),
            area.left(), area.right(), rows.place(11), colors.ink(), mouseX, mouseY);
        // This conditional row matches the extra stat row detailHeight adds when the shape has
        // floors.
        if (shape.floorCount() > 0) {
            KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.floors"),
                new TextComponent(String.valueOf(shape.floorCount())),
                area.left(), area.right(), rows.place(11), colors.ink(), mouseX, mouseY);
        }
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.browser.location"),
            KitFormat.position(plot.centroid), area.left(), area.right(),
            rows.place(11), colors.ink(), mouseX, mouseY);
    }

    @Override
    public void m_7379_() {
        // Tells the server to stop the preview before the screen itself closes.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SClosePreview());
        super.m_7379_();
    }
}
