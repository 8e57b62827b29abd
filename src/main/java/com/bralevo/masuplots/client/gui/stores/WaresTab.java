/*
 * Builds and paints the wares tab of the stores screen. The catalog's wares pass through a
 * WareQuery into the shown list, which feeds a search field, three toolbar chips, a scrolling ware
 * list and a detail panel for the selected ware. buildContent places the widgets and stores the
 * hairline and detail positions that renderContent reuses, so a layout must be built before
 * painting or before any chip or search callback fires. The selection is held as a ware id and
 * looked up again in the shown list, so a query or catalog change that drops the ware clears it.
 * Query and selection changes call back through relayout and noteChanged, and server requests go
 * out on MasuPlotsChannel.
 */
package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.BrowserAtlas;
import com.bralevo.masuplots.client.gui.VaultButton;
import com.bralevo.masuplots.client.gui.kit.GridLayout;
import com.bralevo.masuplots.client.gui.kit.IconButton;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitRenderContext;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.ListRows;
import com.bralevo.masuplots.client.gui.kit.ScrollList;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.client.gui.widget.PresetChip;
import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPreviewPlot;
import com.bralevo.masuplots.common.net.packet.C2SRefreshWares;
import com.bralevo.masuplots.common.net.packet.C2SShopAction;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Stores tab listing wares, with search, filter chips, a detail panel and a teleport to the shop. */
final class WaresTab implements StoresTab {

    /**
     * Most lines the ware name may wrap to beside the header icon; headerHeight and renderHeader
     * both pass it, so the measured and painted heights agree.
     */
    private static final int NAME_LINES = 2;
    /**
     * Cap on wrapped lines for the price sentence in the detail panel, shared by detailHeight and
     * renderPrice.
     */
    private static final int PRICE_LINES = 2;
    /**
     * Side of an item icon in pixels, also used as the height of the search field, the refresh
     * button and the chips.
     */
    private static final int ICON_SIZE = 16;
    /** Gap between an icon and the text beside it. */
    private static final int ICON_TEXT_GAP = 4;
    /** Horizontal pitch of the item icons in a barter row. */
    private static final int TRADE_ICON_STRIDE = 20;
    /** Height of one barter row in the detail panel. */
    private static final int TRADE_ROW_HEIGHT = 18;
    /** Space between the list and the detail panel, hairline included. */
    private static final int LIST_TO_DETAIL_GAP = 8;

    /**
     * Asks the owner to rebuild the layout; run after a selection and when the detail panel would
     * change height.
     */
    private final Runnable relayout;
    /**
     * Tells the owner that note() may now read differently; run after each query change.
     */
    private final Runnable noteChanged;

    /**
     * Replaced whole by onCatalogChanged; each assignment of shown derives it from this catalog
     * with the current query.
     */
    private StoresCatalog catalog;
    private WareQuery query = WareQuery.DEFAULT;
    /**
     * The filtered and sorted wares; the list, the note's count and the selection lookup read this
     * rather than the raw catalog.
     */
    private List<WareEntry> shown;
    /** Kept as the ware id rather than a list index, since re-filtering can reorder the list. */
    private String selectedWareId;

    /**
     * Created in buildContent; applyQuery and the sort chip use it, so they rely on a layout
     * having been built.
     */
    private ScrollList<WareEntry> list;
    private VaultButton teleportButton;
    private final List<PresetChip> chips = new ArrayList<>();

    // Geometry stashed by buildContent() for renderContent().
    private int hairlineY;
    /**
     * Top of the detail panel, where renderContent starts its own StackLayout.
     */
    private int detailTop;
    /** Last laid-out detail panel height --- a relayout is requested when it changes. */
    private int detailHeight;

    WaresTab(StoresCatalog catalog, Runnable relayout, Runnable noteChanged) {
        this.catalog = catalog;
        this.relayout = relayout;
        this.noteChanged = noteChanged;
        // The shown set is derived at construction so note() has a count before the first layout.
        this.shown = query.apply(catalog.wares(), catalog::plotName);
    }

    @Override
    public void onCatalogChanged(StoresCatalog fresh) {
        this.catalog = fresh;
        this.shown = query.apply(catalog.wares(), catalog::plotName);
        // The selection survives only if its ware id is still among the freshly filtered wares;
        // otherwise it is cleared and the panel shows its prompt.
        if (selected() == null) {
            selectedWareId = null;
        }
    }

    /**
     * Linear scan of shown for the stored id; null when nothing is selected or the ware was
     * filtered out or removed from the catalog.
     */
    private WareEntry selected() {
        if (selectedWareId == null) {
            return null;
        }
        for (WareEntry w : shown) {
            if (w.getWareId().equals(selectedWareId)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public Component note() {
        // Missing data outranks staleness; only when neither applies does the note count the shown
        // wares, with its own key for exactly one.
        if (catalog.waresUnavailable()) {
            return new TranslatableComponent("gui.masuplots.stores.note_no_data");
        }
        if (catalog.waresStale()) {
            return new TranslatableComponent("gui.masuplots.stores.note_stale",
                    KitFormat.duration(catalog.mirrorAgeMillis()));
        }
        return shown.size() == 1
                ? new TranslatableComponent("gui.masuplots.stores.note_item_one")
                : new TranslatableComponent("gui.masuplots.stores.note_items", shown.size());
    }

    @Override
    public int noteColour() {
        // Returns the warning colour in exactly the cases where note() shows the no-data or stale
        // text, and 0 otherwise.
        return catalog.waresUnavailable() || catalog.waresStale() ? KitPainter.warningOnWood() : 0;
    }

    @Override
    public int buildContent(LedgerScreen.ContentArea area, int screenHeight) {
        // Rows stack downward from the area's top; each place call returns that row's top and
        // grows the running height this method returns.
        StackLayout stack = new StackLayout(area.top());

        // Search field and refresh button, then the filter toolbar.
        int searchTop = stack.place(ICON_SIZE);
        // Leaves room for the square refresh button at the right edge plus a 3-pixel gap.
        int searchWidth = area.width() - ICON_SIZE - 3;
        AtlasTextField search = area.add(
                new AtlasTextField(KitPainter.font(), area.left(), searchTop, searchWidth, ICON_SIZE)
                        .withSearchGlyph()
                        .withPlaceholder(new TranslatableComponent("gui.masuplots.stores.search_placeholder")));
        // Seeds the field with query.search() so a rebuild keeps the typed text, and each edit
        // runs a new query through applyQuery.
        search.m_94144_(query.search());
        search.m_94151_(text -> applyQuery(query.withSearch(text)));
        // Refresh only sends C2SRefreshWares; nothing local changes on the click.
        area.add(IconButton.ofGlyph(area.right() - ICON_SIZE, searchTop, ICON_SIZE, BrowserAtlas.GLYPH_REFRESH,
                KitPainter.colors().onWood(), new TranslatableComponent("gui.masuplots.stores.refresh"),
                b -> MasuPlotsChannel.INSTANCE.sendToServer(new C2SRefreshWares())));
        stack.space(4);

        addToolbar(area, stack.place(ICON_SIZE));
        stack.space(4);

        // The panel height is fixed before the list so the list gets what remains; it is also
        // stored so applyQuery can tell when a relayout is needed.
        detailHeight = detailHeight(area.width());
        // Example: maxHeight 300 with a stack height of 40, the 8-pixel gap and a 62-pixel empty
        // panel leaves 190 pixels for the list.
        int available = area.maxHeight() - stack.height() - LIST_TO_DETAIL_GAP - detailHeight;
        int rowCount = ListRows.forRoom(screenHeight, available, KitTheme.WARE_ROW_HEIGHT);
        // The list height is derived back from the row count that ListRows.forRoom picks, rather
        // than taken straight from the available room.
        int listHeight = ScrollList.heightForRows(rowCount, KitTheme.WARE_ROW_HEIGHT);
        list = area.add(new ScrollList<WareEntry>(area.left(), stack.place(listHeight),
                area.width(), listHeight, KitTheme.WARE_ROW_HEIGHT,
                new TranslatableComponent("gui.masuplots.stores.tab_wares"),
                this::paintRow, this::select));
        // Filled at once so the new list shows the current items, empty text and selection.
        updateList();
        stack.space(4);

        // The 4-pixel space above, this 1-pixel hairline and the 3 below add up to the 8-pixel
        // LIST_TO_DETAIL_GAP already reserved.
        hairlineY = stack.place(1);
        stack.space(3);
        // Reserves the full detail height; renderContent paints into it starting from detailTop.
        detailTop = stack.place(detailHeight);

        // Teleport button at the foot of the detail panel, active only with a selection.
        teleportButton = area.add(new VaultButton(area.left(),
                detailTop + detailHeight - 18, area.width(), 18,
                VaultButton.Variant.PRIMARY, new TranslatableComponent("gui.masuplots.stores.teleport_to_shop"),
                b -> teleport()).withItemIcon(new ItemStack(Items.f_42584_)));
        teleportButton.f_93623_ = selected() != null;

        return stack.height();
    }

    private void addToolbar(LedgerScreen.ContentArea area, int top) {
        // Cleared so a repeated build does not pile up old chips; renderChipTooltips pairs chips
        // with hints by position, in filter, sort, sold-out order.
        chips.clear();
        // Each chip is sized to fit its own widest label key, so the width doesn't change with its state.
        int[] widths = new int[3];
        widths[0] = widestChip(List.of("gui.masuplots.stores.chip_for_sale",
                "gui.masuplots.stores.chip_buying", "gui.masuplots.stores.chip_barter",
                "gui.masuplots.stores.chip_all_trades"));
        widths[1] = widestChip(List.of("gui.masuplots.stores.chip_sort_name",
                "gui.masuplots.stores.chip_sort_price_ascending",
                "gui.masuplots.stores.chip_sort_price_descending"));
        widths[2] = widestChip(List.of("gui.masuplots.stores.chip_sold_out"));
        // The preferred widths go through GridLayout.fitPreferred with the area width and a count
        // of 3, then leftsFor turns them into left edges from the area's left.
        widths = GridLayout.fitPreferred(widths, area.width(), 3);
        int[] lefts = GridLayout.leftsFor(area.left(), widths, 3);

        // The sort chip also scrolls the list back to the top.
        chips.add(area.add(new PresetChip(lefts[0], top, widths[0], ICON_SIZE, filterLabel(),
                query.filter() != WareQuery.TradeFilter.ALL, chip -> {
                    // Cycles to the next filter, relabels the chip and highlights it whenever the
                    // filter is anything but ALL.
                    applyQuery(query.withFilter(query.filter().next()));
                    chip.m_93666_(filterLabel());
                    chip.setSelected(query.filter() != WareQuery.TradeFilter.ALL);
                })));
        // Starts unselected and never calls setSelected, so the sort chip carries no highlight;
        // only its label shows the order.
        chips.add(area.add(new PresetChip(lefts[1], top, widths[1], ICON_SIZE, sortLabel(), false, chip -> {
            applyQuery(query.withSort(query.sort().next()));
            chip.m_93666_(sortLabel());
            // Runs after applyQuery, so the list already holds the re-sorted items when it returns
            // to the top.
            list.scrollState().scrollTo(0);
        })));
        chips.add(area.add(new PresetChip(lefts[2], top, widths[2], ICON_SIZE,
                new TranslatableComponent("gui.masuplots.stores.chip_sold_out"), query.showSoldOut(), chip -> {
                    // Flips the sold-out flag; the label stays fixed and only the highlight tracks
                    // the state.
                    applyQuery(query.withShowSoldOut(!query.showSoldOut()));
                    chip.setSelected(query.showSoldOut());
                })));
    }

    /**
     * The largest PresetChip.widthFor over the translated keys, or 0 for an empty list.
     */
    private static int widestChip(List<String> labelKeys) {
        int widest = 0;
        for (String key : labelKeys) {
            widest = Math.max(widest, PresetChip.widthFor(new TranslatableComponent(key)));
        }
        return widest;
    }

    private Component filterLabel() {
        // A switch expression must cover each TradeFilter constant, so adding one will not compile
        // until it has a label key.
        return new TranslatableComponent(switch (query.filter()) {
            case SALE_ONLY -> "gui.masuplots.stores.chip_for_sale";
            case PURCHASE_ONLY -> "gui.masuplots.stores.chip_buying";
            case BARTER_ONLY -> "gui.masuplots.stores.chip_barter";
            case ALL -> "gui.masuplots.stores.chip_all_trades";
        });
    }

    private Component sortLabel() {
        // Same exhaustive switch over the sort constants; a new sort needs its own label key here.
        return new TranslatableComponent(switch (query.sort()) {
            case NAME -> "gui.masuplots.stores.chip_sort_name";
            case PRICE_ASCENDING -> "gui.masuplots.stores.chip_sort_price_ascending";
            case PRICE_DESCENDING -> "gui.masuplots.stores.chip_sort_price_descending";
        });
    }

    /** Adopts a query, re-derives the shown set, keeps the selection if it survived, and --- when the
     *  detail panel's height changes --- asks for a relayout. */
    private void applyQuery(WareQuery newQuery) {
        query = newQuery;
        shown = query.apply(catalog.wares(), catalog::plotName);
        if (selected() == null) {
            selectedWareId = null;
        }
        updateList();
        // The teleport button stays enabled only while the selected ware survives the new query.
        teleportButton.f_93623_ = selected() != null;
        noteChanged.run();
        // Measured with the list's width, which buildContent set to the area width, so the
        // comparison matches how detailHeight was computed at layout.
        if (detailHeight(list.m_5711_()) != detailHeight) {
            relayout.run();
        }
    }

    private void updateList() {
        // The selected item passed on is null when nothing is selected or the selection fell out
        // of the shown set.
        list.setItems(shown);
        list.withEmptyText(new TranslatableComponent(emptyTextKey()));
        list.setSelectedItem(selected());
    }

    private String emptyTextKey() {
        // Order matters: unavailable data beats an empty hub, which beats a filter with no
        // matches, so the empty text names the actual cause.
        if (catalog.waresUnavailable()) {
            return "gui.masuplots.stores.wares_unavailable";
        }
        if (catalog.wares().isEmpty()) {
            return "gui.masuplots.stores.wares_none_on_hub";
        }
        return "gui.masuplots.stores.wares_no_matches";
    }

    /**
     * Stores the id, asks the server for a plot preview when the ware has a plot, then requests a
     * relayout since the panel height depends on the selection.
     */
    private void select(WareEntry w) {
        selectedWareId = w.getWareId();
        if (w.getPlotId() != null) {
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(w.getPlotId()));
        }
        relayout.run();
    }

    private void teleport() {
        WareEntry w = selected();
        // Does nothing without a selection or when the ware has no plot id to teleport to.
        if (w == null || w.getPlotId() == null) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SShopAction(
                C2SShopAction.Action.TELEPORT, w.getPlotId()));
        Minecraft.m_91087_().m_91152_(null);
    }

    // --- detail panel geometry ---

    private int detailHeight(int width) {
        // Mirrors what renderContent paints: a 33-pixel footer always, plus 29 with no selection,
        // giving 62; a barter ware with an 18-pixel header totals 18 + 36 + 33 = 87.
        int footer = 33;                            // shop/stock line and teleport button
        WareEntry w = selected();
        if (w == null) {
            return 29 + footer;
        }
        int h = headerHeight(w, width) + footer;
        // Barter panels have two fixed trade rows; other kinds have the wrapped price of at most
        // two 11-pixel lines, plus one 11-pixel line when an extra sold item exists.
        if (w.getTradeKind() == WareEntry.TradeKind.BARTER) {
            h += 2 * TRADE_ROW_HEIGHT;
        } else {
            h += KitPainter.wrappedTextHeight(priceLine(w).getString(), width, PRICE_LINES, 11);
            if (w.getSellSlot1() != null) {
                h += 11;
            }
        }
        return h;
    }

    /** Header height: the icon, or the name wrapped beside it to at most two lines, whichever is taller. */
    private static int headerHeight(WareEntry w, int width) {
        // The name is measured at the panel width minus icon and gap, like renderHeader; the
        // header is never shorter than 18, the icon plus 2.
        int textH = KitPainter.wrappedTextHeight(w.getDisplayName(), nameWidth(width), NAME_LINES, 11);
        return Math.max(ICON_SIZE + 2, textH);
    }

    private static int nameWidth(int panelWidth) {
        // Example: a 200-pixel panel leaves 180 pixels for the name (200 - 16 - 4).
        return panelWidth - ICON_SIZE - ICON_TEXT_GAP;
    }

    /** Per-each when the bundle is one item, per-lot otherwise.
     *  "pays" when purchasing: the trader takes the item and hands over the bronze. */
    private static Component priceLine(WareEntry w) {
        // Example: a bundle of 8 for sale uses price_per with the spelled price and 8, while a
        // single purchased item uses pays_each with only the price.
        String price = KitCoins.spelled(w.getPriceBronze());
        boolean purchase = w.getTradeKind() == WareEntry.TradeKind.PURCHASE;
        if (w.getBundleSize() == 1) {
            return new TranslatableComponent(purchase
                    ? "gui.masuplots.stores.pays_each" : "gui.masuplots.stores.price_each", price);
        }
        return new TranslatableComponent(purchase
                ? "gui.masuplots.stores.pays_per" : "gui.masuplots.stores.price_per", price, w.getBundleSize());
    }

    // --- list rows ---

    private void paintRow(PoseStack pose, WareEntry w, int index, ScrollList.Row r, int mouseX, int mouseY) {
        ThemeTextColors tc = KitPainter.colors();
        // The icon sits 2 pixels left of the row's left edge and 1 below its top; nameLeft repeats
        // that offset before adding the icon and gap.
        KitPainter.itemWithCount(pose, stackOf(w), r.left() - 2, r.top() + 1);

        // The price is right-aligned first; the name fits into the remaining width.
        int priceWidth = paintRowPrice(pose, w, r);
        int nameLeft = r.left() - 2 + ICON_SIZE + ICON_TEXT_GAP;
        // Wares with no trades left, zero or negative, get the muted colour.
        int nameColour = w.getTradesAvailable() <= 0 ? tc.muted() : tc.ink();
        // The name gets the room between nameLeft and the price, less an 8-pixel gap.
        KitPainter.fittedText(pose, w.getDisplayName(), nameLeft, r.textY(),
                r.right() - priceWidth - 8 - nameLeft, nameColour, mouseX, mouseY);
    }

    /** Paints the row's right-aligned price --- coins, with a "buys" label for purchases, or a barter
     *  marker --- and returns its width for the name to fit around. */
    private static int paintRowPrice(PoseStack pose, WareEntry w, ScrollList.Row r) {
        // Barter rows show only a marker text in the accent colour, and its width is what the name
        // fits around.
        if (w.getTradeKind() == WareEntry.TradeKind.BARTER) {
            return KitPainter.textRight(pose, new TranslatableComponent("gui.masuplots.stores.row_barter"),
                    r.right(), r.textY(), KitPainter.accentColour());
        }
        var groups = KitCoins.rowGroups(w.getPriceBronze());
        // Coins are drawn right-aligned at the row's right edge; their width positions the buys
        // label.
        int coinsWidth = KitPainter.coinGroups(pose, groups, r.right(), r.textY());
        if (w.getTradeKind() != WareEntry.TradeKind.PURCHASE) {
            return coinsWidth;
        }
        Component buys = new TranslatableComponent("gui.masuplots.stores.row_buys");
        // The buys label ends 3 pixels left of the coins, and the returned width includes that
        // gap.
        return coinsWidth + 3 + KitPainter.textRight(pose, buys, r.right() - coinsWidth - 3, r.textY(),
                KitPainter.colors().label());
    }

    // --- the static canvas: toolbar tooltips, the hairline, the detail panel ---

    @Override
    public void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY) {
        renderChipTooltips(mouseX, mouseY);

        // Drawn at the y that buildContent stored.
        KitPainter.hairline(pose, area.left(), area.right(), hairlineY);

        // A fresh stack from detailTop places the same sizes detailHeight summed, so the painted
        // parts stay within the reserved panel.
        StackLayout stack = new StackLayout(detailTop);
        WareEntry w = selected();
        if (w == null) {
            // The prompt sits 5 pixels down an 18-pixel slot when nothing is selected.
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.stores.select_an_item"),
                    area.left(), stack.place(18) + 5,
                    KitPainter.colors().label());
            return;
        }

        renderHeader(pose, w, area, stack.place(headerHeight(w, area.width())), mouseX, mouseY);

        if (w.getTradeKind() == WareEntry.TradeKind.BARTER) {
            // Barter: what the player gives, then what the player gets.
            renderTradeRow(pose, new TranslatableComponent("gui.masuplots.stores.give"), area.left(),
                    stack.place(TRADE_ROW_HEIGHT),
                    List.of(stackOf(w.getBarterSlot0()), stackOf(w.getBarterSlot1())), mouseX, mouseY);
            // The get row shows the ware's own stack and any second sold slot; stackOf gives an
            // empty stack for a null slot, which renderTradeRow skips.
            renderTradeRow(pose, new TranslatableComponent("gui.masuplots.stores.get"), area.left(),
                    stack.place(TRADE_ROW_HEIGHT), List.of(stackOf(w), stackOf(w.getSellSlot1())), mouseX, mouseY);
        } else {
            renderPrice(pose, w, area, stack, mouseX, mouseY);
        }

        // The shop and stock line sits below the price or trade rows, above the teleport button at
        // the panel's foot.
        renderShopAndStock(pose, w, area, stack.place(11), mouseX, mouseY);
    }

    private void renderChipTooltips(int mouseX, int mouseY) {
        // Explanations for the toolbar chips' states --- hovered chips only.
        String[] hints = {"gui.masuplots.stores.chip_filter_hint", "gui.masuplots.stores.chip_sort_hint",
                "gui.masuplots.stores.chip_sold_out_hint"};
        // Chips and hints pair by position, so the chip order set in addToolbar decides which hint
        // each chip shows.
        for (int i = 0; i < chips.size(); i++) {
            PresetChip chip = chips.get(i);
            if (KitPainter.isOver(mouseX, mouseY, chip.f_93620_, chip.f_93621_, chip.m_5711_(), chip.m_93694_())) {
                // The tooltip lists the chip's own text from m_6035_, then its hint line.
                KitRenderContext.offerTooltip(List.of(chip.m_6035_(), new TranslatableComponent(hints[i])));
            }
        }
    }

    private static void renderHeader(PoseStack pose, WareEntry w, LedgerScreen.ContentArea area, int top,
            int mouseX, int mouseY) {
        int headerHeight = headerHeight(w, area.width());
        ItemStack stack = stackOf(w);
        // The icon is centred vertically: in a 22-pixel header it sits at top + 3.
        int iconTop = top + (headerHeight - ICON_SIZE) / 2;
        KitPainter.item(pose, stack, area.left(), iconTop);
        if (KitPainter.isOver(mouseX, mouseY, area.left(), iconTop, ICON_SIZE, ICON_SIZE)) {
            KitRenderContext.offerTooltip(KitPainter.itemTooltip(stack));
        }

        int textWidth = nameWidth(area.width());
        int textHeight = KitPainter.wrappedTextHeight(w.getDisplayName(), textWidth, NAME_LINES, 11);
        // The name block is centred vertically in the header, one pixel lower.
        KitPainter.wrappedText(pose, w.getDisplayName(), area.left() + ICON_SIZE + ICON_TEXT_GAP,
                top + (headerHeight - textHeight) / 2 + 1, textWidth, NAME_LINES,
                KitPainter.colors().title(), 11);
    }

    private static void renderPrice(PoseStack pose, WareEntry w, LedgerScreen.ContentArea area,
            StackLayout stack, int mouseX, int mouseY) {
        int ink = KitPainter.colors().ink();
        String price = priceLine(w).getString();
        // Measured with the same width and line cap as detailHeight, so the slot placed here
        // matches the reserved space.
        int priceHeight = KitPainter.wrappedTextHeight(price, area.width(), PRICE_LINES, 11);
        int priceTop = stack.place(priceHeight);
        KitPainter.wrappedText(pose, price, area.left(), priceTop, area.width(), PRICE_LINES, ink, 11);
        // Hovering a bundle price shows the price per item.
        if (w.getBundleSize() > 1 && w.getPriceBronze() > 0
                && KitPainter.isOver(mouseX, mouseY, area.left(), priceTop, area.width(), priceHeight)) {
            // Two decimals under Locale.ROOT, so the decimal separator does not change with the
            // player's locale.
            String each = String.format(Locale.ROOT, "%.2f", WareQuery.pricePerItemBronze(w));
            KitRenderContext.offerTooltip(List.of(
                    new TranslatableComponent("gui.masuplots.stores.bronze_per_item", each)));
        }

        // An extra sold slot adds one 11-pixel line with its count and name, the same line
        // detailHeight adds when getSellSlot1 is not null.
        WareEntry.TradeSlot extra = w.getSellSlot1();
        if (extra != null) {
            KitPainter.fittedText(pose, new TranslatableComponent("gui.masuplots.stores.extra_item",
                            extra.bundleSize(), extra.displayName()),
                    area.left(), stack.place(11), area.width(), ink, mouseX, mouseY);
        }
    }

    private static void renderTradeRow(PoseStack pose, Component label, int left, int top,
            List<ItemStack> stacks, int mouseX, int mouseY) {
        // A label, then the non-empty stacks at TRADE_ICON_STRIDE apart.
        int labelWidth = KitPainter.text(pose, label, left, top + 5, KitPainter.colors().ink());
        // Icons start at least 28 pixels from left, or 4 past a wider label; a 30-pixel label puts
        // the first icon at left + 34 and the next at left + 54.
        int cursor = left + Math.max(labelWidth + 4, 28);
        for (ItemStack stack : stacks) {
            // Empty stacks are skipped without advancing the cursor, so the remaining icons close
            // up.
            if (stack.m_41619_()) {
                continue;
            }
            KitPainter.itemWithCount(pose, stack, cursor, top + 1);
            if (KitPainter.isOver(mouseX, mouseY, cursor, top + 1, ICON_SIZE, ICON_SIZE)) {
                KitRenderContext.offerTooltip(KitPainter.itemTooltip(stack));
            }
            cursor += TRADE_ICON_STRIDE;
        }
    }

    private void renderShopAndStock(PoseStack pose, WareEntry w, LedgerScreen.ContentArea area, int top,
            int mouseX, int mouseY) {
        ThemeTextColors tc = KitPainter.colors();
        // The stock text is right-aligned; the shop name fits into the rest.
        boolean soldOut = w.getTradesAvailable() <= 0;
        Component stock = soldOut
                ? new TranslatableComponent("gui.masuplots.stores.stock_sold_out") : stockText(w);
        // Stock is right-aligned in the good colour, or the bad colour with the sold-out text.
        int stockWidth = KitPainter.textRight(pose, stock, area.right(), top,
                soldOut ? tc.bad() : tc.good());
        // Example: a 200-pixel panel with a 50-pixel stock text leaves 142 pixels for the shop
        // name.
        int shopRoom = area.width() - stockWidth - 8;
        String shopName = catalog.plotName(w.getPlotId());
        int shopWidth = KitPainter.fittedText(pose, shopName, area.left(), top, shopRoom,
                tc.label(), mouseX, mouseY);

        // The hover box covers the drawn shop name, from one pixel above the text and 10 pixels
        // high.
        if (KitPainter.isOver(mouseX, mouseY, area.left(), top - 1, shopWidth, 10)) {
            List<Component> lines = new ArrayList<>();
            lines.add(new TextComponent(shopName));
            lines.add(new TranslatableComponent("gui.masuplots.stores.run_by_owner",
                    catalog.ownerName(w.getPlotId())));
            lines.add(new TranslatableComponent("gui.masuplots.stores.trader_at",
                    KitFormat.position(w.getTraderPos())));
            if (w.getTradeKind() == WareEntry.TradeKind.PURCHASE) {
                // Bronze the trader pays out across all remaining purchases.
                long funds = w.getTradesAvailable() * w.getPriceBronze();
                // Example: 5 remaining purchases at 12 bronze each show 60 bronze of funds.
                lines.add(new TranslatableComponent("gui.masuplots.stores.trader_funds", KitFormat.bronze(funds)));
            }
            KitRenderContext.offerTooltip(lines);
        }
    }

    private static Component stockText(WareEntry w) {
        // Stock count, abbreviated from 10,000 up, in the trade kind's wording.
        String n = abbreviatedCount(w.getTradesAvailable());
        return new TranslatableComponent(switch (w.getTradeKind()) {
            case SALE -> "gui.masuplots.stores.stock_sale";
            case PURCHASE -> "gui.masuplots.stores.stock_purchase";
            case BARTER -> "gui.masuplots.stores.stock_barter";
        }, n);
    }

    /** Under 10,000 the count reads whole; from there on it has one decimal and a k, M or B suffix. */
    private static String abbreviatedCount(int count) {
        // Example: 12,345 reads 12.3k and 2,500,000 reads 2.5M; any count below 10,000, negatives
        // included, prints whole.
        if (count < 10_000) {
            return Integer.toString(count);
        }
        if (count < 1_000_000) {
            return String.format(Locale.ROOT, "%.1fk", count / 1_000.0);
        }
        if (count < 1_000_000_000) {
            return String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
        }
        // An int tops out near 2.1 billion, so the B form never reads much past 2.1B.
        return String.format(Locale.ROOT, "%.1fB", count / 1_000_000_000.0);
    }

    /** The ware's stack, rebuilt from its item id, bundle size and NBT. An unknown item id yields an
     *  empty stack --- the row still renders. */
    private static ItemStack stackOf(WareEntry w) {
        // Wraps the primary fields in a TradeSlot so a single builder serves the ware and its
        // barter slots.
        return stackOf(new WareEntry.TradeSlot(w.getItemId(), w.getBundleSize(), w.getItemNbtBase64(),
                w.getDisplayName()));
    }

    /** One trade slot rebuilt like the primary --- empty when there is no slot. */
    private static ItemStack stackOf(WareEntry.TradeSlot t) {
        if (t == null) {
            return ItemStack.f_41583_;
        }
        // An item id the registry does not know, or one resolving to Items.f_41852_, yields an
        // empty stack.
        Item item = ForgeRegistries.ITEMS.getValue(t.itemId());
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        // The count is at least 1, so a zero or negative bundle size still shows the item.
        ItemStack stack = new ItemStack(item, Math.max(1, t.bundleSize()));
        CompoundTag nbt = t.decodeItemNbt();
        // NBT is attached only when decodeItemNbt returns a tag.
        if (nbt != null) {
            stack.m_41751_(nbt);
        }
        return stack;
    }
}
