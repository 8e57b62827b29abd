package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.GridLayout;
import com.bralevo.masuplots.client.gui.kit.ItemGrid;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.ListRows;
import com.bralevo.masuplots.client.gui.kit.ScrollList;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.C2SRequestPlotDetail;
import com.bralevo.masuplots.common.net.packet.C2SVaultTake;
import com.bralevo.masuplots.common.net.packet.S2COpenMyPlots;
import com.bralevo.masuplots.common.plot.PlotState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * A plot owner's plots (with a detail panel for the selected one), their vault, and their
 * incoming transfer offers, in three tabs.
 *
 * <p>The payload snapshot is replaced by {@link #refreshFromServer}; the vault's contents
 * arrive separately through {@link #refreshVaultContents}.
 */
public final class MyPlotsScreen extends LedgerScreen
{
    /**
     * Tab indices follow the order of the labels in buildTitleStrip. Any index other than 1 or 2
     * builds and renders the plots tab.
     */
    private static final int PLOTS_TAB  = 0;

    private static final int VAULT_TAB  = 1;

    private static final int OFFERS_TAB = 2;

    /**
     * Side of the square state mark painted at the left of each plot row. buildPlots also uses it
     * as the space between the list and the hairline.
     */
    private static final int STATE_MARK_SIZE = 4;

    /**
     * Indent of a plot name from the row's left edge: the 4px mark plus 4px of air.
     */
    private static final int STATE_MARK_SPACE = 8;

    /** Clear air between the plots table and the selected-plot detail panel. */
    private static final int LIST_TO_DETAIL_GAP = 8;

    /** Offer plot names wrap to at most two lines before truncating. */
    private static final int OFFER_NAME_LINES = 2;

    /** Air between one offer card and the next. */
    private static final int OFFER_GAP = 8;

    /** The all-zero plot id sent with vault actions that name no plot. */
    private static final UUID NO_PLOT = new UUID(0L, 0L);

    /**
     * Replaced whole by refreshFromServer. selectedPlotId is re-checked against it each time.
     */
    private S2COpenMyPlots payload;

    /** The vault as last sent by the server; empty until the first update arrives. */
    private List<ItemStack> vaultStacks = new ArrayList<>();

    /** Whether any vault contents have arrived yet; until then the payload's count stands in. */
    private boolean vaultReceived;

    private int activeTab;

    /**
     * Null only while there are no owned plots. keepSelectionValid otherwise keeps it naming an
     * existing plot.
     */
    private UUID selectedPlotId;

    /**
     * Null unless the last build was the vault tab, so vault updates never reach a grid that is no
     * longer laid out.
     */
    private ItemGrid vaultGrid;

    /**
     * Set by buildPlots and read by renderPlotDetail, which only paints when a plot is selected,
     * the same case in which these are set.
     */
    private int hairlineY;

    private int detailTop;

    /**
     * Set by buildVault, read by renderVault.
     */
    private int vaultHintTop;

    /** The top of each offer card's name block, captured at allocation. */
    private final List<Integer> offerTops = new ArrayList<>();

    public MyPlotsScreen(final S2COpenMyPlots payload)
    {
        super(new TranslatableComponent("gui.masuplots.my_plots.title"));
        this.payload = payload;
        // With offers waiting and no plots yet, open on the offers tab.
        if (!payload.getIncomingOffers().isEmpty() && payload.getOwnedPlots().isEmpty())
        {
            this.activeTab = OFFERS_TAB;
        }
        keepSelectionValid();
    }

    /**
     * Applies a fresh {@link S2COpenMyPlots} snapshot to the live screen in place, so the
     * player stays on their current tab instead of the screen being re-opened.
     */
    public void refreshFromServer(final S2COpenMyPlots freshPayload)
    {
        this.payload = freshPayload;
        keepSelectionValid();
        requestRelayout();
    }

    /**
     * Applies new vault contents, updating the grid in place. Re-layout is requested only
     * while the vault tab is on-screen, the one place its size affects anything.
     */
    public void refreshVaultContents(final List<ItemStack> stacks)
    {
        // Copies the list, not the stacks, so later changes to the caller's list don't reach the
        // grid.
        this.vaultStacks = new ArrayList<>(stacks);
        this.vaultReceived = true;
        if (this.vaultGrid != null)
        {
            this.vaultGrid.setStacks(this.vaultStacks);
        }
        if (this.activeTab == VAULT_TAB)
        {
            requestRelayout();
        }
    }

    private void keepSelectionValid()
    {
        // A null selectedPlotId matches no plot, because equals(null) is false. So the first call
        // always falls through and picks the first plot, if any.
        if (selectedPlot() != null) return;
        final List<S2COpenMyPlots.OwnedPlotEntry> plots = payload.getOwnedPlots();
        // A selected plot that vanished from a fresh payload falls back to the first plot, or to
        // null when none are left.
        selectedPlotId = plots.isEmpty() ? null : plots.get(0).plotId;
    }

    private S2COpenMyPlots.OwnedPlotEntry selectedPlot()
    {
        for (final S2COpenMyPlots.OwnedPlotEntry plot : payload.getOwnedPlots())
        {
            if (plot.plotId.equals(selectedPlotId)) return plot;
        }
        return null;
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip()
    {
        final int offers = payload.getIncomingOffers().size();
        return LedgerColumn.TitleStrip.tabbed(List.of(
                new TranslatableComponent("gui.masuplots.my_plots.tab_plots"),
                new TranslatableComponent("gui.masuplots.my_plots.tab_vault"),
                offers == 0
                        ? new TranslatableComponent("gui.masuplots.my_plots.tab_offers")
                        : new TranslatableComponent("gui.masuplots.my_plots.tab_offers_count", offers)),
                this.activeTab);
    }

    /**
     * The vault's stack count: the received stacks once any contents have arrived (an empty
     * list included), otherwise the payload snapshot's count. One fact behind both the grid
     * sizing and the claim-all button's enabled state.
     */
    private int vaultStackCount()
    {
        return this.vaultReceived ? this.vaultStacks.size() : this.payload.getVaultStackCount();
    }

    @Override
    protected void onTabSelected(final int index)
    {
        this.activeTab = index;
    }

    @Override
    protected int buildContent(final ContentArea area)
    {
        // Only the active tab's builder sets these again, so clearing them keeps stale grid and
        // card positions from outliving a tab switch.
        vaultGrid = null;
        offerTops.clear();
        return switch (activeTab)
        {
            case VAULT_TAB -> buildVault(area);
            case OFFERS_TAB -> buildOffers(area);
            default -> buildPlots(area);
        };
    }

    /** The plots table, then the selected plot's detail panel and its manage button. */
    private int buildPlots(final ContentArea area)
    {
        final StackLayout stack = new StackLayout(area.top());
        final List<S2COpenMyPlots.OwnedPlotEntry> plots = payload.getOwnedPlots();
        // Reserve room for the detail panel and the gap above it before sizing the list.
        final int detailHeight = plots.isEmpty() ? 0 : plotDetailHeight();
        // The 8px gap is laid out below as 4 space + 1 hairline + 3 space, so the reserve and the
        // placement agree.
        final int roomForList = area.maxHeight()
                - (plots.isEmpty() ? 0 : LIST_TO_DETAIL_GAP + detailHeight);
        // Row height 15 here must match the 15 passed to heightForRows and to the ScrollList
        // itself.
        final int rows = ListRows.forItems(this.f_96544_, roomForList, 15, plots.size());
        final int listHeight = ScrollList.heightForRows(rows, 15);
        final ScrollList<S2COpenMyPlots.OwnedPlotEntry> list = area.add(new ScrollList<>(
                area.left(), stack.place(listHeight), area.width(), listHeight,
                15,
                new TranslatableComponent("gui.masuplots.my_plots.tab_plots"),
                this::paintPlotRow,
                plot ->
                {
                    selectedPlotId = plot.plotId;
                    requestRelayout();
                }))
                .withEmptyText(new TranslatableComponent("gui.masuplots.my_plots.no_plots"));
        list.setItems(plots);
        list.setSelectedItem(selectedPlot());
        // No plots means no hairline, detail panel or manage button.
        if (plots.isEmpty()) return stack.height();

        stack.space(STATE_MARK_SIZE);
        hairlineY = stack.place(1);
        stack.space(3);
        detailTop = stack.place(detailHeight);
        // Manage asks the server for the selected plot's detail.
        area.add(new VaultButton(area.left(), detailTop + detailHeight - 18, area.width(), 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.my_plots.manage_plot"), button ->
                        MasuPlotsChannel.INSTANCE.sendToServer(new C2SRequestPlotDetail(selectedPlotId)))
                        .withItemIcon(new ItemStack(Items.f_42573_)));
        return stack.height();
    }

    /**
     * The selected-plot panel's full height: its rows ({@link #plotStatRows}), a 4px margin,
     * then the 18px manage button. {@link #buildPlots} reserves this much, so the panel
     * paints exactly where it was reserved.
     */
    private int plotDetailHeight()
    {
        // Must count the same rows renderPlotDetail places. For example, an OWNED plot with debt
        // and pre-paid cycles has 5 rows: 5 * 11 + 4 + 18 = 77. A REPOSSESSED plot has 3: 33 + 22
        // = 55.
        return plotStatRows(selectedPlot()) * 11 + 4 + 18;
    }

    /**
     * The selected-plot panel's rows: header, timer and price, plus an outstanding-debt row
     * and a pre-paid row when those apply and the plot isn't REPOSSESSED.
     */
    private static int plotStatRows(final S2COpenMyPlots.OwnedPlotEntry plot)
    {
        // Header, timer, and then either upkeep or, for REPOSSESSED, reclaim price.
        int rows = 3;
        final PlotState state = KitFormat.state(plot.state);
        if (plot.accumulatedDebtBronze > 0 && state != PlotState.REPOSSESSED) rows++;
        if (plot.prePaidCycles > 0 && state != PlotState.REPOSSESSED) rows++;
        return rows;
    }

    /**
     * The timer that governs this plot right now - due, lapse, freeze end, or
     * repossession end.
     */
    private static PlotTimer timerOf(final S2COpenMyPlots.OwnedPlotEntry plot)
    {
        return PlotTimer.of(KitFormat.state(plot.state),
                plot.nextUpkeepDueEpochMillis, plot.prePaidCycles,
                plot.graceEndsAtEpochMillis,
                plot.frozenEndsAtEpochMillis,
                plot.repossessionWindowEndsAtEpochMillis);
    }

    /**
     * The timer's value colour: the "bad" colour for an owned plot carrying debt or with
     * upkeep due, otherwise the colour of the plot's state.
     */
    private static int timerColour(final S2COpenMyPlots.OwnedPlotEntry plot, final PlotTimer timer)
    {
        final PlotState state = KitFormat.state(plot.state);
        // Only OWNED plots switch to the "bad" colour. Debt on a plot in any other state keeps
        // that state's colour.
        if (state == PlotState.OWNED
                && (plot.accumulatedDebtBronze > 0 || timer.isDue()))
        {
            return KitPainter.colors().bad();
        }
        return KitPainter.stateColour(state);
    }

    private void paintPlotRow(final PoseStack pose, final S2COpenMyPlots.OwnedPlotEntry plot,
                              final int index, final ScrollList.Row row, final int mouseX, final int mouseY)
    {
        final PlotState state = KitFormat.state(plot.state);

        // State mark owns the row's left edge
        final int markTop = row.top() + (row.height() - STATE_MARK_SIZE) / 2;
        KitPainter.fillRect(pose, row.left(), markTop, row.left() + STATE_MARK_SIZE, markTop + STATE_MARK_SIZE,
                KitPainter.stateColour(state));

        // Timer flushes right
        final PlotTimer timer = timerOf(plot);
        final int timerWidth = KitPainter.textRight(pose, timer.remaining(),
                row.right(), row.textY(), timerColour(plot, timer));

        // Name fills the space between the mark and the timer
        final int nameLeft = row.left() + STATE_MARK_SPACE;
        // The name's width stops 8px short of the right-aligned timer, so a long name is fitted
        // rather than running under it.
        KitPainter.fittedText(pose, plot.displayName, nameLeft, row.textY(),
                row.right() - timerWidth - 8 - nameLeft, KitPainter.colors().ink(), mouseX, mouseY);
    }

    /**
     * The vault as a grid, with a hint line and a claim-all button beneath it. Claim-all is
     * only enabled while the vault holds something.
     */
    private int buildVault(final ContentArea area)
    {
        final StackLayout stack = new StackLayout(area.top());
        // The footer under the grid: 4 gap + hint (11) + 4 gap + claim-all button (18).
        final int footer = 4 + 11 + 4 + 18;
        final int roomForGrid = area.maxHeight() - footer;
        // 18 is the grid row height used for the row limit. The wanted row count comes from the
        // stack count and the width.
        final int rows = ListRows.forItems(this.f_96544_, roomForGrid, 18,
                ItemGrid.rowsFor(vaultStackCount(), area.width()));
        vaultGrid = area.add(new ItemGrid(area.left(), stack.place(ItemGrid.heightForRows(rows)),
                area.width(), rows, new TranslatableComponent("gui.masuplots.my_plots.tab_vault"),
                this::takeFromVault));
        // Fills a freshly built grid with the last vault contents received, which may still be
        // empty.
        vaultGrid.setStacks(this.vaultStacks);
        stack.space(4);
        vaultHintTop = stack.place(11);
        stack.space(4);
        final VaultButton claimAll = area.add(new VaultButton(area.left(), stack.place(18),
                area.width(), 18, VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.my_plots.claim_all"), button ->
                        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(
                                C2SPlotAction.Action.CLAIM_VAULT, NO_PLOT, 0L)))
                .withItemIcon(new ItemStack(Items.f_42009_)));
        claimAll.f_93623_ = vaultStackCount() > 0;
        return stack.height();
    }

    private void takeFromVault(final int index, final ItemStack stack, final int button)
    {
        // Button 1 takes half the stack, any other the whole; the item's id goes along with the slot.
        final ResourceLocation expectedId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Button 1 is the right mouse button in GLFW numbering.
        final C2SVaultTake.Mode mode = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? C2SVaultTake.Mode.HALF : C2SVaultTake.Mode.ALL;
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SVaultTake(index, mode, expectedId));
    }

    /**
     * Incoming transfer offers, one card each: the plot name wrapped to at most two lines,
     * its stat rows, then accept and decline buttons side by side.
     */
    private int buildOffers(final ContentArea area)
    {
        final StackLayout stack = new StackLayout(area.top());
        final List<S2COpenMyPlots.TransferOfferEntry> offers = payload.getIncomingOffers();
        // One 11px line, where renderOffers writes the no-offers text at the area's top.
        if (offers.isEmpty()) return 11;

        final int[] lefts = GridLayout.columnLefts(area.left(), area.width(), 2, 3);
        final int[] widths = GridLayout.columnWidths(area.width(), 2, 3);
        for (int index = 0; index < offers.size(); index++)
        {
            final S2COpenMyPlots.TransferOfferEntry offer = offers.get(index);
            // The 8px gap goes only between cards, not above the first.
            if (index > 0) stack.space(OFFER_GAP);
            // The captured top is where renderOffer starts this card. Offer i paints only if
            // buildOffers reached it.
            offerTops.add(stack.place(offerTextHeight(offer, area.width())));
            stack.space(4);
            // Card height is text + 4 + 16. A two-line name gives 22 + 33 + 4 + 16 = 75px, plus 8
            // before the next card.
            final int buttonTop = stack.place(16);
            area.add(new VaultButton(lefts[0], buttonTop, widths[0], 16, VaultButton.Variant.PRIMARY,
                    new TranslatableComponent("gui.masuplots.my_plots.accept"),
                    button -> sendOfferAction(C2SPlotAction.Action.ACCEPT_OFFER, offer.plotId)));
            area.add(new VaultButton(lefts[1], buttonTop, widths[1], 16, VaultButton.Variant.SECONDARY,
                    new TranslatableComponent("gui.masuplots.my_plots.decline"),
                    button -> sendOfferAction(C2SPlotAction.Action.DECLINE_OFFER, offer.plotId)));
        }
        return stack.height();
    }

    /**
     * One offer card's text block: the wrapped name, then its from / upkeep / expires
     * rows - one fact behind the layout and the paint.
     */
    private static int offerTextHeight(final S2COpenMyPlots.TransferOfferEntry offer, final int width)
    {
        // renderOffer must place the same name height and three 11px rows at the same width, or
        // painted text drifts off the buttons.
        return KitPainter.wrappedTextHeight(offer.plotDisplayName, width, OFFER_NAME_LINES, 11) + 11 * 3;
    }

    private static void sendOfferAction(final C2SPlotAction.Action action, final UUID plotId)
    {
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(action, plotId, 0L));
    }

    @Override
    protected void renderContent(final PoseStack pose, final ContentArea area, final int mouseX, final int mouseY, final float partialTick)
    {
        switch (activeTab)
        {
            case VAULT_TAB -> renderVault(pose, area);
            case OFFERS_TAB -> renderOffers(pose, area, mouseX, mouseY);
            default -> renderPlotDetail(pose, area, mouseX, mouseY);
        }
    }

    /** The selected plot's detail panel: name + state and timer rows, then the state-specific price rows. */
    private void renderPlotDetail(final PoseStack pose, final ContentArea area, final int mouseX, final int mouseY)
    {
        final S2COpenMyPlots.OwnedPlotEntry plot = selectedPlot();
        // Null only with no owned plots. In that case buildPlots set neither hairlineY nor
        // detailTop.
        if (plot == null) return;

        final ThemeTextColors colors = KitPainter.colors();
        KitPainter.hairline(pose, area.left(), area.right(), hairlineY);

        final StackLayout rows = new StackLayout(detailTop);

        // Name left; a state badge flushes right.
        final PlotState state = KitFormat.state(plot.state);
        // The order and count of rows.place calls below must match plotStatRows, since the manage
        // button sits directly under the reserved height.
        final int stateTop = rows.place(11);
        final int badgeWidth = KitPainter.stateBadge(pose, state, KitFormat.stateName(state), area.right(), stateTop);
        KitPainter.fittedText(pose, plot.displayName, area.left(), stateTop, area.width() - badgeWidth - 8,
                colors.title(), mouseX, mouseY);
        final PlotTimer timer = timerOf(plot);
        KitPainter.statRow(pose, timer.label(), timer.remaining(), area.left(), area.right(),
                rows.place(11), timerColour(plot, timer), mouseX, mouseY);

        // A REPOSSESSED plot shows its reclaim price in place of upkeep, and never shows debt or
        // pre-paid rows.
        if (state == PlotState.REPOSSESSED)
        {
            KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.reclaim_price"),
                    KitCoins.detailGroups(plot.reclaimPriceBronze), TextComponent.f_131282_,
                    area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);
        }
        else
        {
            KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
                    KitCoins.detailGroups(plot.upkeepBronze),
                    new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
                    area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);

            if (plot.accumulatedDebtBronze > 0)
            {
                KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.debt"),
                        KitCoins.detailGroups(plot.accumulatedDebtBronze), TextComponent.f_131282_,
                        area.left(), area.right(), rows.place(11), colors.bad(), mouseX, mouseY);
            }
            if (plot.prePaidCycles > 0)
            {
                KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.prepaid"),
                        KitFormat.cyclesWithDays(plot.prePaidCycles),
                        area.left(), area.right(), rows.place(11), colors.ink(), mouseX, mouseY);
            }
        }
    }

    /** The vault tab's one line of help; the grid widget paints everything above it. */
    private void renderVault(final PoseStack pose, final ContentArea area)
    {
        // Uses the same count as the grid sizing and the claim-all button, so the hint and the
        // button state agree.
        final Component hint = new TranslatableComponent(vaultStackCount() == 0
                ? "gui.masuplots.my_plots.vault_empty"
                : "gui.masuplots.my_plots.vault_hint");
        KitPainter.textCentred(pose, hint, area.left() + area.width() / 2, vaultHintTop, KitPainter.colors().label());
    }

    private void renderOffers(final PoseStack pose, final ContentArea area, final int mouseX, final int mouseY)
    {
        final List<S2COpenMyPlots.TransferOfferEntry> offers = payload.getIncomingOffers();
        if (offers.isEmpty())
        {
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.my_plots.no_offers"),
                    area.left(), area.top(), KitPainter.colors().label());
            return;
        }
        // Also bounded by offerTops, since a payload refresh can bring more offers than the last
        // layout allocated cards for.
        for (int index = 0; index < offers.size() && index < offerTops.size(); index++)
        {
            renderOffer(pose, offers.get(index), area, offerTops.get(index), mouseX, mouseY);
        }
    }

    /** One offer card: wrapped name, then its from / upkeep / expires rows. */
    private static void renderOffer(final PoseStack pose, final S2COpenMyPlots.TransferOfferEntry offer,
                                    final ContentArea area, final int top, final int mouseX, final int mouseY)
    {
        final ThemeTextColors colors = KitPainter.colors();
        final StackLayout rows = new StackLayout(top);

        // Wraps at area.width() with at most two 11px lines, the same arguments offerTextHeight
        // uses.
        final int nameTop = rows.place(KitPainter.wrappedTextHeight(offer.plotDisplayName, area.width(),
                OFFER_NAME_LINES, 11));
        KitPainter.wrappedText(pose, offer.plotDisplayName, area.left(), nameTop, area.width(), OFFER_NAME_LINES, colors.title(), 11);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.my_plots.offer_from"),
                new TextComponent(offer.fromPlayerName), area.left(), area.right(), rows.place(11), colors.ink(), mouseX, mouseY);
        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
                KitCoins.detailGroups(offer.upkeepBronze),
                new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
                area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.my_plots.offer_expires"),
                KitFormat.dueIn(offer.expiresAtEpochMillis), area.left(), area.right(),
                rows.place(11), KitPainter.warningColour(), mouseX, mouseY);
    }
}
