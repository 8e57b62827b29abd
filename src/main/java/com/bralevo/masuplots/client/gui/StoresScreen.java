package com.bralevo.masuplots.client.gui;

import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.client.gui.widget.TabStrip;
import com.bralevo.masuplots.common.cross.WareEntry;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SClosePreview;
import com.bralevo.masuplots.common.net.packet.C2SPreviewPlot;
import com.bralevo.masuplots.common.net.packet.C2SRefreshWares;
import com.bralevo.masuplots.common.net.packet.C2SShopAction;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Full-screen "Open Shops" modal with two tabs.
 *
 * <p>SHOPS lists the open shops (favorites first, the rest shuffled with the
 * payload's seed) above a detail pane and Teleport / Favorite / Report / Close
 * buttons. WARES is a searchable, filterable and sortable index of traded
 * items with Teleport, Filter, Show Empty, Refresh, Sort and Close controls.
 *
 * <p>Everything is drawn from atlas regions through {@link GuiSpriteRenderer}.
 * {@link #refreshFromServer} swaps in a new payload while keeping the
 * selection, scroll positions and filter/sort settings where still valid.
 */
public final class StoresScreen extends Screen {

private static final int SIDEBAR_WIDTH = 240;
private static final int SIDEBAR_MARGIN = 8;
private static final int CONTENT_PADDING = 10;
private static final int HEADER_HEIGHT = 20;
private static final int TAB_HEIGHT = 14;
private static final int ROW_HEIGHT_SHOP = 24;
private static final int ROW_HEIGHT_WARE = 22;
private static final int DETAIL_HEIGHT = 100;

// text palette -----------------------------------------------------------
private static final int TEXT_CREAM = 0xFFF3E3B1;
private static final int TEXT_GOLD = 0xFFFFD97A;
private static final int TEXT_DIM = 0xFF9C8550;
private static final int TEXT_WHITE = 0xFFFFFFFF;
private static final int TEXT_RED = 0xFFE85050;

private static final String[] TAB_LABELS = { "SHOPS", "WARES" };

// search box -------------------------------------------------------------
private static final String SEARCH_PLACEHOLDER = "Search items...";

// ware-tab toolbar labels ------------------------------------------------
private static final String EMPTY_LABEL_OFF = "☐ Show Empty";
private static final String EMPTY_LABEL_ON = "☑ Show Empty";
private static final String REFRESH_TOOLTIP = "Refresh ware list";

// Mirror age past which the WARES detail pane shows a "data is stale" banner.
private static final long STALE_DATA_THRESHOLD_MILLIS = 60_000L;

// state ------------------------------------------------------------------
private S2COpenStores payload;
private List<S2COpenStores.ShopEntry> orderedShops = Collections.emptyList();
private List<WareEntry> wares = Collections.emptyList();
private Map<UUID, String> plotNameByPlotId = new HashMap<>();
private Map<UUID, String> plotOwnerByPlotId = new HashMap<>();
private UUID focusedPlotId;
private String focusedWareId;
private int scrollOffset; // first visible row in the SHOPS tab
private int wareScrollOffset; // first visible row in the WARES tab
private int hoveredRowIndex = -1;
private int hoveredWareIndex = -1;

// layout -----------------------------------------------------------------
private int sidebarLeft, sidebarTop, sidebarHeight;
private int contentLeft, contentRight, contentWidth;
private int tabsY, bodyTop;
private int listTop, listBottom, listHeight;
private int rowsLeft, rowsRight, rowsWidth, visibleRows;
private int detailTop;
private static final int BUTTON_HEIGHT = 18;
private static final int SECTION_GAP = 5;
// Scrollbar dimensions.
private static final int SCROLLBAR_WIDTH = 6;
private static final int SCROLLBAR_GAP = 2;

// widgets ----------------------------------------------------------------
private TabStrip tabs;
private int activeTab; // 0=SHOPS, 1=WARES

// SHOPS-tab widgets
private VaultButton teleportButton;
private VaultButton favoriteButton;
private VaultButton reportButton;
private VaultButton closeButton;

// WARES-tab widgets
private AtlasTextField searchField;
private VaultButton filterCycleButton; // cycles filter: SALE-only / PURCHASE-only / BARTER-only / ALL
private VaultButton showEmptyButton; // toggles empty wares on/off
private VaultButton refreshButton; // sends C2SRefreshWares
private VaultButton sortButton; // cycles Name / Price ASC / Price DESC

/**
 * Returns the appropriate label for the {@code ☐/☑ Show Empty} button based on
 * the current state of {@link #showEmpty}. Kept as a function (not a constant
 * field) so the boolean check runs at render-time and the button always matches
 * the live state.
 */
private String emptyButtonLabel() {
	return showEmpty ? "☑ Show Empty" : "☐ Show Empty";
}

// Cached filtered ware list, rebuilt whenever the underlying ware data,
// filter mode, sort mode, search text, or show-empty toggle changes. Avoids
// per-frame rebuilds when the screen is just rendering and nothing has changed.
private List<WareEntry> cachedFilteredWares = Collections.emptyList();

// Text-search filter state -----------------------------------------------
private TradeFilter filterMode = TradeFilter.SALE_ONLY;
private WareSort sortMode = WareSort.NAME;
private boolean showEmpty = false;
private String lastAppliedSearch = "";

// detail-pane state ------------------------------------------------------
private record IconHotspot(int x, int y, ItemStack stack) {}
private final List<IconHotspot> detailIconHotspots = new ArrayList<>();

private boolean pendingPreselect;

// scrollbar drag state ---------------------------------------------------
private boolean draggingScrollbar;
// 0 = SHOPS, 1 = WARES - captured at the start of a scrollbar drag so that
// mid-drag tab swaps don't continue to move the previous tab's scroll offset
// (and vice versa). The drag ends on mouseReleased.
private int draggingScrollbarTab;
// Y offset within the thumb that the user grabbed, measured from the thumb's
// top. Lets dragging preserve the grab point so the thumb doesn't visually jump
// to the mouse on click. Half the thumb height if the user clicked on the track.
private double scrollbarThumbGrabOffset;

private enum TradeFilter {
	SALE_ONLY("Filter: Sale"),
	PURCHASE_ONLY("Filter: Purchase"),
	BARTER_ONLY("Filter: Barter"),
	ALL("Filter: All");
	final String label;
	TradeFilter(String label) { this.label = label; }
	TradeFilter next() {
		TradeFilter[] vs = TradeFilter.values();
		return vs[(ordinal() + 1) % vs.length];
	}
	boolean matches(WareEntry.TradeKind k) {
		return switch (this) {
			case SALE_ONLY -> k == WareEntry.TradeKind.SALE;
			case PURCHASE_ONLY -> k == WareEntry.TradeKind.PURCHASE;
			case BARTER_ONLY -> k == WareEntry.TradeKind.BARTER;
			case ALL -> true;
		};
	}
}

private enum WareSort {
	NAME("Sort: Name"),
	PRICE_ASC("Sort: Price ASC"),
	PRICE_DESC("Sort: Price DESC");
	final String label;
	WareSort(String label) { this.label = label; }
	WareSort next() {
		WareSort[] vs = WareSort.values();
		return vs[(ordinal() + 1) % vs.length];
	}
}

public StoresScreen(S2COpenStores payload) {
	super(new TextComponent("Open Shops"));
	this.payload = payload;
	this.pendingPreselect = true;
	this.activeTab = (payload.getTab() == S2COpenStores.Tab.WARES) ? 1 : 0;
	rebuildOrderedList();
	rebuildWaresList();
}

/**
 * Swaps in a fresh payload from the server. Takes the active tab from the
 * new payload and keeps the focused plot/ware, scroll positions and
 * filter/sort state where they are still valid.
 */
public void refreshFromServer(S2COpenStores fresh) {
	this.payload = fresh;
	int freshTab = (fresh.getTab() == S2COpenStores.Tab.WARES) ? 1 : 0;
	boolean tabChanged = freshTab != this.activeTab;
	this.activeTab = freshTab;
	rebuildOrderedList();
	rebuildWaresList();
	// Drop selection if the focused entry vanished from the new payload.
	if (this.focusedPlotId != null && findEntry(this.focusedPlotId) == null) {
		this.focusedPlotId = null;
	}
	if (this.focusedWareId != null && findWare(this.focusedWareId) == null) {
		this.focusedWareId = null;
	}
	if (tabChanged && this.tabs != null) {
		m_7856_();
	}
	updateActionButtonStates();
}

private void rebuildOrderedList() {
	List<S2COpenStores.ShopEntry> favorites = new ArrayList<>();
	List<S2COpenStores.ShopEntry> others = new ArrayList<>();
	for (S2COpenStores.ShopEntry e : payload.getShops()) {
		if (e.favorited) {
			favorites.add(e);
		} else {
			others.add(e);
		}
	}
	Collections.shuffle(others, new Random(payload.getShuffleSeed()));
	List<S2COpenStores.ShopEntry> merged = new ArrayList<>(favorites.size() + others.size());
	merged.addAll(favorites);
	merged.addAll(others);
	this.orderedShops = merged;
	this.plotNameByPlotId.clear();
	this.plotOwnerByPlotId.clear();
	for (S2COpenStores.ShopEntry e : merged) {
		this.plotNameByPlotId.put(e.plotId, e.displayName);
		this.plotOwnerByPlotId.put(e.plotId, e.ownerName);
	}
	clampScrollOffset();
}

private void rebuildWaresList() {
	this.wares = new ArrayList<>(payload.getWares());
	recomputeFilteredWares();
}

/**
 * Recompute {@link #cachedFilteredWares} from {@link #wares} +
 * {@link #filterMode} + {@link #sortMode} + {@link #showEmpty} + the AtlasTextField
 * search query. Called whenever any of those inputs change. Cheap enough
 * for live keystrokes on small ware lists.
 */
private void recomputeFilteredWares() {
	String search = searchField == null ? "" : searchField.m_94155_();
	this.lastAppliedSearch = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
	List<WareEntry> filtered = new ArrayList<>();
	for (WareEntry w : wares) {
		if (!filterMode.matches(w.getTradeKind())) continue;
		if (!showEmpty && w.getTradesAvailable() <= 0) continue;
		if (!lastAppliedSearch.isEmpty()) {
			String label = w.getDisplayName().toLowerCase(Locale.ROOT);
			if (!label.contains(lastAppliedSearch)) continue;
		}
		filtered.add(w);
	}
	sortWares(filtered);
	this.cachedFilteredWares = filtered;
	clampWareScrollOffset();
	if (focusedWareId != null) {
		boolean stillVisible = false;
		for (WareEntry w : filtered) {
			if (focusedWareId.equals(w.getWareId())) { stillVisible = true; break; }
		}
		if (!stillVisible) {
			this.focusedWareId = null;
			updateActionButtonStates();
		}
	}
}

@Override
protected void m_7856_() {
	super.m_7856_();
	computeLayout();

	this.tabs = new TabStrip(contentLeft, tabsY, contentWidth, TAB_HEIGHT,
			TAB_LABELS, activeTab,
			idx -> {
				activeTab = idx;
				hoveredRowIndex = -1;
				hoveredWareIndex = -1;
				rebuildWidgetsForTab();
			});

	rebuildWidgetsForTab();
	applyPreselectIfPending();
	updateActionButtonStates();
}

/**
 * Re-create the per-tab widget set based on {@link #activeTab}. Called from
 * {@code init()} and from the tab-change callback. Removes any previously-
 * registered widgets from the underlying Screen first.
 */
private void rebuildWidgetsForTab() {
	// Recompute layout so listTop accounts for tab-specific chrome:
	// WARES reserves room above the rows for the search field. The
	// search-field y is computed below from this value.
	computeLayout();

	// Tear down the previous tab's widgets.
	for (net.minecraft.client.gui.components.AbstractWidget w : tabWidgets) {
		m_169411_(w);
	}
	tabWidgets.clear();

	// Bottom button row; both tabs stack their footer buttons upward from here.
	int footerY2 = sidebarTop + sidebarHeight - CONTENT_PADDING - BUTTON_HEIGHT;

	if (activeTab == 0) {
		// === SHOPS TAB ===
		closeButton = new VaultButton(contentLeft, footerY2, contentWidth, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent("Close"),
				b -> m_7379_());
		addTabWidget(closeButton);

		int teleportButtonY = footerY2 - SECTION_GAP - BUTTON_HEIGHT * 2 - SECTION_GAP;
		teleportButton = new VaultButton(contentLeft, teleportButtonY, contentWidth, BUTTON_HEIGHT,
				VaultButton.Variant.PRIMARY,
				new TextComponent("➜ TELEPORT TO SHOP"),
				b -> teleportShopAndClose());
		addTabWidget(teleportButton);

		int favReportY = teleportButtonY + BUTTON_HEIGHT + SECTION_GAP;
		int halfWidth = (contentWidth - 4) / 2;
		favoriteButton = new VaultButton(contentLeft, favReportY, halfWidth, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent("Favorite"),
				b -> sendShopAction(C2SShopAction.Action.FAVORITE_TOGGLE));
		reportButton = new VaultButton(contentLeft + halfWidth + 4, favReportY, halfWidth, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent("Report"),
				b -> sendShopAction(C2SShopAction.Action.REPORT));
		addTabWidget(favoriteButton);
		addTabWidget(reportButton);
	} else {
		// === WARES TAB ===
		// Sort + Close row at the bottom; Filter / Show Empty / Refresh
		// row above; Teleport above that; search text field above the rows.
		int pad = 4;

		// Sort button (left) + Close button (right).
		int halfWidth = (contentWidth - pad) / 2;
		sortButton = new VaultButton(contentLeft, footerY2, halfWidth, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent(sortMode.label),
				b -> cycleWareSort());
		closeButton = new VaultButton(contentLeft + halfWidth + pad, footerY2,
				contentWidth - halfWidth - pad, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent("Close"),
				b -> m_7379_());
		addTabWidget(sortButton);
		addTabWidget(closeButton);

		// Filter + Show Empty + Refresh row sits directly above the Sort row.
		int filterRowY = footerY2 - SECTION_GAP - BUTTON_HEIGHT;
		int teleportButtonY = filterRowY - SECTION_GAP - BUTTON_HEIGHT;

		teleportButton = new VaultButton(contentLeft, teleportButtonY, contentWidth, BUTTON_HEIGHT,
				VaultButton.Variant.PRIMARY,
				new TextComponent("➜ TELEPORT TO SHOP"),
				b -> teleportToWarePlotAndClose());
		addTabWidget(teleportButton);

		// Three buttons on the Filter/Stock row - Filter cycle (left), Show
		// Empty toggle (center, takes the slack), Refresh 18x18 (right). All
		// three heights match BUTTON_HEIGHT so they align with the Sort and
		// Close row below.
		int innerPad = 4;
		int btnPadding = 12;
		int refreshButtonW = 18;
		// Filter cycle button: auto-size to the WIDEST filter label so it's
		// stable across cycling (the button doesn't jump width when the
		// label changes).
		int maxFilterLabelW = 0;
		for (TradeFilter tf : TradeFilter.values()) {
			maxFilterLabelW = Math.max(maxFilterLabelW, this.f_96547_.m_92895_(tf.label));
		}
		int filterButtonW = maxFilterLabelW + btnPadding;
		int filterBtnX = contentLeft;
		int refreshBtnX = contentLeft + contentWidth - refreshButtonW;
		int stockButtonX = filterBtnX + filterButtonW + innerPad;
		int stockButtonW = (refreshBtnX - innerPad) - stockButtonX;
		// If the panel is too narrow for the natural sizes, trim the filter
		// button first (down to a legibility floor) before letting the stock
		// button shrink.
		int minStockW = this.f_96547_.m_92895_("☐ Show Empty") + btnPadding;
		if (stockButtonW < minStockW) {
			int deficit = minStockW - stockButtonW;
			filterButtonW = Math.max(40, filterButtonW - deficit);
			stockButtonX = filterBtnX + filterButtonW + innerPad;
			stockButtonW = (refreshBtnX - innerPad) - stockButtonX;
		}
		this.filterCycleButton = new VaultButton(filterBtnX, filterRowY, filterButtonW, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent(filterMode.label),
				b -> cycleFilter());
		this.showEmptyButton = new VaultButton(stockButtonX, filterRowY, stockButtonW, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent(emptyButtonLabel()),
				b -> {
					showEmpty = !showEmpty;
					showEmptyButton.m_93666_(new TextComponent(emptyButtonLabel()));
					recomputeFilteredWares();
				});
		// Refresh uses the unicode ⟳ glyph as the label; the tooltip is
		// drawn in m_6305_.
		this.refreshButton = new VaultButton(refreshBtnX, filterRowY, refreshButtonW, BUTTON_HEIGHT,
				VaultButton.Variant.SECONDARY,
				new TextComponent("⟳"),
				b -> {
					// Ask the server for a fresh ware list.
					MasuPlotsChannel.INSTANCE.sendToServer(new C2SRefreshWares());
				}).withLabelOffset(1, 0);
		addTabWidget(filterCycleButton);
		addTabWidget(showEmptyButton);
		addTabWidget(refreshButton);

		// Search field sits just above listTop.
		int searchH = 14;
		this.searchField = new AtlasTextField(this.f_96547_,
				contentLeft + 2, listTop - searchH - 2,
				contentWidth - 4, searchH);
		this.searchField.m_94199_(48);
		this.searchField.m_94144_(lastAppliedSearch);
		this.searchField.m_94167_(lastAppliedSearch.isEmpty() ? SEARCH_PLACEHOLDER : "");
		// Re-filter on every edit and show the placeholder only while empty.
		this.searchField.m_94151_(value -> {
			this.searchField.m_94167_(value.isEmpty() ? SEARCH_PLACEHOLDER : "");
			recomputeFilteredWares();
		});
		addTabWidget(searchField);
	}
}

/** Push a widget onto the per-tab list and register it with the Screen. */
private final List<net.minecraft.client.gui.components.AbstractWidget> tabWidgets = new ArrayList<>();
private <T extends net.minecraft.client.gui.components.AbstractWidget> T addTabWidget(T widget) {
	m_142416_(widget);
	tabWidgets.add(widget);
	return widget;
}

private void cycleFilter() {
	filterMode = filterMode.next();
	// Show the newly selected filter on the button.
	if (filterCycleButton != null) {
		filterCycleButton.m_93666_(new TextComponent(filterMode.label));
	}
	recomputeFilteredWares();
}

private void cycleWareSort() {
	sortMode = sortMode.next();
	wareScrollOffset = 0;
	if (sortButton != null) {
		sortButton.m_93666_(new TextComponent(sortMode.label));
	}
	recomputeFilteredWares();
}

private void sortWares(List<WareEntry> wares) {
	Comparator<WareEntry> comparator = switch (sortMode) {
		case NAME -> wareNameComparator();
		case PRICE_ASC -> warePriceComparator(true);
		case PRICE_DESC -> warePriceComparator(false);
	};
	wares.sort(comparator);
}

private Comparator<WareEntry> wareNameComparator() {
	return Comparator
			.comparing((WareEntry ware) -> safeLower(ware.getDisplayName()))
			.thenComparing(ware -> safeLower(plotNameByPlotId.get(ware.getPlotId())))
			.thenComparing(WareEntry::getWareId);
}

private Comparator<WareEntry> warePriceComparator(boolean ascending) {
	Comparator<WareEntry> tieBreaker = wareNameComparator();
	return (left, right) -> {
		boolean leftHasPrice = hasMoneyPrice(left);
		boolean rightHasPrice = hasMoneyPrice(right);
		if (leftHasPrice != rightHasPrice) {
			return leftHasPrice ? -1 : 1;
		}
		int result = 0;
		if (leftHasPrice) {
			result = Double.compare(pricePerItemBronze(left), pricePerItemBronze(right));
			if (!ascending) {
				result = -result;
			}
		}
		if (result != 0) {
			return result;
		}
		return tieBreaker.compare(left, right);
	};
}

private static boolean hasMoneyPrice(WareEntry ware) {
	return ware.getTradeKind() != WareEntry.TradeKind.BARTER
			&& ware.getPriceBronze() > 0L;
}

private static double pricePerItemBronze(WareEntry ware) {
	return (double) ware.getPriceBronze() / Math.max(1, ware.getBundleSize());
}

private static String safeLower(String value) {
	return value == null ? "" : value.toLowerCase(Locale.ROOT);
}

private void applyPreselectIfPending() {
	if (!pendingPreselect) return;
	pendingPreselect = false;
	UUID target = payload.getPreselectPlotId();
	if (target == null) return;
	int idx = -1;
	for (int i = 0; i < orderedShops.size(); i++) {
		if (orderedShops.get(i).plotId.equals(target)) {
			idx = i;
			break;
		}
	}
	if (idx < 0) return;
	focusedPlotId = target;
	if (idx >= visibleRows) {
		scrollOffset = idx - Math.max(0, visibleRows / 2);
		clampScrollOffset();
	}
	MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(target));
}

private void computeLayout() {
	this.sidebarLeft = f_96543_ - SIDEBAR_WIDTH - SIDEBAR_MARGIN;
	this.sidebarTop = SIDEBAR_MARGIN;
	this.sidebarHeight = f_96544_ - SIDEBAR_MARGIN * 2;

	this.contentLeft = sidebarLeft + CONTENT_PADDING;
	this.contentRight = sidebarLeft + SIDEBAR_WIDTH - CONTENT_PADDING;
	this.contentWidth = contentRight - contentLeft;

	this.tabsY = sidebarTop + CONTENT_PADDING + HEADER_HEIGHT + 4;
	this.bodyTop = tabsY + TAB_HEIGHT + 5;

	// Footer button stack (see rebuildWidgetsForTab for wiring):
	// three rows + two gaps in both tabs, bottom-anchored on footerY2.
	int footerActionHeight = BUTTON_HEIGHT * 3 + SECTION_GAP * 2;
	int detailBottom = sidebarTop + sidebarHeight - CONTENT_PADDING - footerActionHeight - SECTION_GAP;
	this.detailTop = detailBottom - 100;
	// WARES tab reserves a 16px row above the rows for the search field.
	// SHOPS uses that headroom for extra row space.
	int searchHeadroom = (activeTab == 1) ? 16 : 0;
	this.listTop = bodyTop + searchHeadroom;
	this.listBottom = detailTop - SECTION_GAP;
	this.listHeight = listBottom - listTop;

	this.rowsLeft = contentLeft + 3;
	// Reserve room on the right edge for the scrollbar track.
	this.rowsRight = contentRight - 3 - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
	this.rowsWidth = rowsRight - rowsLeft;
	// Row height steps with the tab: SHOPS is two text lines (24px), WARES
	// is dense item visuals (22px).
	int rowH = (activeTab == 0) ? 24 : 22;
	this.visibleRows = Math.max(1, (listHeight - 6) / (rowH + 1));
}

// --------------------------------------------------------------------------
// Button state
// --------------------------------------------------------------------------

private void updateActionButtonStates() {
	if (activeTab == 0) {
		boolean hasFocus = focusedPlot() != null;
		if (teleportButton != null) { teleportButton.f_93623_ = hasFocus; teleportButton.f_93624_ = hasFocus; }
		if (favoriteButton != null) {
			favoriteButton.f_93623_ = hasFocus; favoriteButton.f_93624_ = hasFocus;
			S2COpenStores.ShopEntry focused = focusedPlot();
			favoriteButton.m_93666_(new TextComponent(focused != null && focused.favorited ? "★ Favorited" : "☆ Favorite"));
		}
		if (reportButton != null) { reportButton.f_93623_ = hasFocus; reportButton.f_93624_ = hasFocus; }
	} else {
		// WARES tab - only the Teleport button needs gating; it is hidden
		// while no ware is selected. Close stays always-enabled.
		WareEntry w = focusedWare();
		if (teleportButton != null) { teleportButton.f_93623_ = (w != null); teleportButton.f_93624_ = (w != null); }
	}
}

// --------------------------------------------------------------------------
// Rendering
// --------------------------------------------------------------------------

@Override
public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
	this.m_93172_(poseStack, 0, 0, f_96543_, f_96544_, 0x30000000);

	clampScrollOffset();
	clampWareScrollOffset();
	if (activeTab == 0) {
		hoveredRowIndex = computeHoveredShopRowIndex(mouseX, mouseY);
	} else {
		hoveredWareIndex = computeHoveredWareRowIndex(mouseX, mouseY);
	}

	GuiSpriteRenderer.bindAtlas();
	GuiSpriteRenderer.blitNineSlice(poseStack, BrowserAtlas.PANEL,
			sidebarLeft, sidebarTop, SIDEBAR_WIDTH, sidebarHeight);

	// Four corner ornaments, stamped without rotation, overhanging each
	// sidebar corner by 4px.
	BrowserAtlas.Region corner = BrowserAtlas.CORNER_ORNAMENT;
	GuiSpriteRenderer.blitStretched(poseStack, corner,
			sidebarLeft - 4, sidebarTop - 4, corner.width, corner.height);
	GuiSpriteRenderer.blitStretched(poseStack, corner,
			sidebarLeft + SIDEBAR_WIDTH - corner.width + 4, sidebarTop - 4, corner.width, corner.height);
	GuiSpriteRenderer.blitStretched(poseStack, corner,
			sidebarLeft - 4, sidebarTop + sidebarHeight - corner.height + 4, corner.width, corner.height);
	GuiSpriteRenderer.blitStretched(poseStack, corner,
			sidebarLeft + SIDEBAR_WIDTH - corner.width + 4, sidebarTop + sidebarHeight - corner.height + 4, corner.width, corner.height);

	int headerY = sidebarTop + CONTENT_PADDING;
	GuiSpriteRenderer.blitNineSlice(poseStack, BrowserAtlas.HEADER,
			contentLeft, headerY, contentWidth, HEADER_HEIGHT);
	renderHeaderText(poseStack, headerY);

	if (tabs != null) tabs.render(poseStack, mouseX, mouseY);

	GuiSpriteRenderer.bindAtlas();
	GuiSpriteRenderer.blitNineSlice(poseStack, BrowserAtlas.INSET,
			contentLeft, listTop, contentWidth, listHeight);
	GuiSpriteRenderer.blitNineSlice(poseStack, BrowserAtlas.INSET,
			contentLeft, detailTop, contentWidth, 100);

	if (activeTab == 0) {
		if (orderedShops.isEmpty()) {
			renderShopsEmptyState(poseStack);
		} else {
			renderShopRows(poseStack);
			renderShopScrollbar(poseStack);
			renderShopDetail(poseStack);
		}
	} else {
		renderWaresBody(poseStack, mouseX, mouseY);
	}

	updateActionButtonStates();

	GuiSpriteRenderer.bindAtlas();
	super.m_6305_(poseStack, mouseX, mouseY, partialTicks);

	// Tooltip for the ⟳ icon button. The button label is just the unicode
	// glyph; the tooltip carries the verbose explanation for anyone hovering.
	if (activeTab == 1 && refreshButton != null
			&& mouseX >= refreshButton.f_93620_
			&& mouseX < refreshButton.f_93620_ + refreshButton.m_5711_()
			&& mouseY >= refreshButton.f_93621_
			&& mouseY < refreshButton.f_93621_ + refreshButton.m_93694_()) {
		m_96602_(poseStack, new TextComponent(REFRESH_TOOLTIP), mouseX, mouseY);
	}

	if (activeTab == 1 && !detailIconHotspots.isEmpty()) {
		for (IconHotspot hot : detailIconHotspots) {
			if (mouseX >= hot.x() && mouseX < hot.x() + 16
					&& mouseY >= hot.y() && mouseY < hot.y() + 16) {
				m_6057_(poseStack, hot.stack(), mouseX, mouseY);
				break;
			}
		}
	}
}

private void renderShopsEmptyState(PoseStack poseStack) {
	int centerY = listTop + listHeight / 2 - 8;
	String line1 = "No shops are open right now.";
	int w1 = this.f_96547_.m_92895_(line1);
	this.f_96547_.m_92883_(poseStack, line1, contentLeft + (contentWidth - w1) / 2,
			centerY, TEXT_DIM);
	String line2 = "Plot owners can open a shop via";
	int w2 = this.f_96547_.m_92895_(line2);
	this.f_96547_.m_92883_(poseStack, line2, contentLeft + (contentWidth - w2) / 2,
			centerY + 14, TEXT_DIM);
	String line3 = "Manage Plot -> Shop Settings.";
	int w3 = this.f_96547_.m_92895_(line3);
	this.f_96547_.m_92883_(poseStack, line3, contentLeft + (contentWidth - w3) / 2,
			centerY + 24, TEXT_DIM);
}

private void renderHeaderText(PoseStack poseStack, int headerY) {
	String title = (activeTab == 0) ? "OPEN SHOPS" : "WARES INDEX";
	int textW = this.f_96547_.m_92895_(title);
	int textX = contentLeft + (contentWidth - textW) / 2;
	int textY = headerY + 6;
	this.f_96547_.m_92883_(poseStack, title, textX + 1, textY + 1, 0xFF2A1530);
	this.f_96547_.m_92883_(poseStack, title, textX, textY, TEXT_CREAM);
}

// --------------------------------------------------------------------------
// SHOPS tab rows
// --------------------------------------------------------------------------

private int computeHoveredShopRowIndex(int mouseX, int mouseY) {
	if (orderedShops.isEmpty()) return -1;
	if (mouseX < rowsLeft || mouseX > rowsRight) return -1;
	if (mouseY < listTop + 4 || mouseY >= listTop + listHeight - 4) return -1;
	int dy = mouseY - (listTop + 4);
	int SHOP_ROW_HEIGHT = 24;
	int STEP = SHOP_ROW_HEIGHT + 1;
	int scrollIndex = dy / STEP;
	int globalIndex = scrollOffset + scrollIndex;
	if (globalIndex >= scrollOffset + visibleRows) return -1;
	if (globalIndex >= orderedShops.size()) return -1;
	return globalIndex;
}

private int computeHoveredWareRowIndex(int mouseX, int mouseY) {
	List<WareEntry> filtered = cachedFilteredWares;
	if (filtered.isEmpty()) return -1;
	if (mouseX < rowsLeft || mouseX > rowsRight) return -1;
	if (mouseY < listTop + 4 || mouseY >= listTop + listHeight - 4) return -1;
	int dy = mouseY - (listTop + 4);
	int WARE_ROW_HEIGHT = 22;
	int STEP = WARE_ROW_HEIGHT + 1;
	int scrollIndex = dy / STEP;
	int globalIndex = wareScrollOffset + scrollIndex;
	if (globalIndex >= wareScrollOffset + visibleRows) return -1;
	if (globalIndex >= filtered.size()) return -1;
	return globalIndex;
}

private void renderShopRows(PoseStack poseStack) {
	int rowsTop = listTop + 4;
	int SHOP_ROW_HEIGHT = 24;
	for (int i = 0; i < visibleRows; i++) {
		int idx = scrollOffset + i;
		if (idx >= orderedShops.size()) break;
		S2COpenStores.ShopEntry entry = orderedShops.get(idx);
		int rowY = rowsTop + i * (SHOP_ROW_HEIGHT + 1);

		BrowserAtlas.Region bg;
		if (entry.plotId.equals(focusedPlotId)) {
			bg = BrowserAtlas.ROW_SELECTED;
		} else if (idx == hoveredRowIndex) {
			bg = BrowserAtlas.ROW_HOVER;
		} else {
			bg = BrowserAtlas.ROW_NORMAL;
		}
		GuiSpriteRenderer.bindAtlas();
		GuiSpriteRenderer.blitStretched(poseStack, bg, rowsLeft, rowY, rowsWidth, SHOP_ROW_HEIGHT);

		boolean sel = entry.plotId.equals(focusedPlotId);

		int textX = rowsLeft + 8;
		if (entry.favorited) {
			this.f_96547_.m_92883_(poseStack, "★", textX, rowY + 3, TEXT_GOLD);
			textX += 8;
		}
		int nameColor = sel ? TEXT_WHITE : TEXT_CREAM;
		java.lang.String name = this.f_96547_.m_92834_(entry.displayName, Math.max(0, (rowsLeft + rowsWidth) - textX - 6));
		this.f_96547_.m_92883_(poseStack, name, textX, rowY + 3, nameColor);

		String preview = convertColorCodes(entry.shopMessage).replace('\n', ' ').replace('\r', ' ');
		String trimmedPreview = this.f_96547_.m_92834_(preview, rowsWidth - 12);
		if (trimmedPreview.length() < preview.length()) {
			trimmedPreview = this.f_96547_.m_92834_(preview, rowsWidth - 12 - this.f_96547_.m_92895_("...")) + "...";
		}
		this.f_96547_.m_92883_(poseStack, trimmedPreview, rowsLeft + 8, rowY + 13, TEXT_DIM);
	}
}

/**
 * SHOPS-tab scrollbar - mirrors the WARES-tab renderWareScrollbar. Only
 * draws when the entry count exceeds visibleRows (otherwise the user can
 * see all rows and the track would just clutter the panel).
 * Position uses the same x/y as the WARES track so the scrollbar lines
 * up at the right edge of the rows rect in both tab modes.
 */
private void renderShopScrollbar(PoseStack poseStack) {
	int total = orderedShops.size();
	if (total <= visibleRows) return;
	GuiSpriteRenderer.bindAtlas();
	int trackX = scrollbarTrackX();
	int trackY = scrollbarTrackY();
	int trackH = scrollbarTrackHeight();
	GuiSpriteRenderer.blitThreeSliceVertical(poseStack, BrowserAtlas.SCROLL_TRACK,
			trackX, trackY, trackH);
	int thumbH = Math.max(12, trackH * visibleRows / total);
	int maxScroll = total - visibleRows;
	int thumbY = trackY + (trackH - thumbH) * scrollOffset / Math.max(1, maxScroll);
	GuiSpriteRenderer.blitThreeSliceVertical(poseStack, BrowserAtlas.SCROLL_THUMB,
			trackX, thumbY, thumbH);
}

// --------------------------------------------------------------------------
// SHOPS tab detail pane
// --------------------------------------------------------------------------

private void renderShopDetail(PoseStack poseStack) {
	S2COpenStores.ShopEntry focus = focusedPlot();
	if (focus == null) {
		String hint = "Select a shop";
		int w = this.f_96547_.m_92895_(hint);
		this.f_96547_.m_92883_(poseStack, hint, contentLeft + (contentWidth - w) / 2,
				detailTop + 50 - 4, TEXT_DIM);
		return;
	}

	String title = this.f_96547_.m_92834_(focus.displayName, contentWidth - 12);
	int titleW = this.f_96547_.m_92895_(title);
	this.f_96547_.m_92883_(poseStack, title, contentLeft + (contentWidth - titleW) / 2,
			detailTop + 6, TEXT_CREAM);

	String runBy = "Run by " + focus.ownerName;
	int runByW = this.f_96547_.m_92895_(runBy);
	this.f_96547_.m_92883_(poseStack, runBy, contentLeft + (contentWidth - runByW) / 2,
			detailTop + 18, TEXT_DIM);

	// Top divider.
	GuiSpriteRenderer.bindAtlas();
	GuiSpriteRenderer.blitThreeSliceHorizontal(poseStack, BrowserAtlas.DIVIDER,
			contentLeft + 6, detailTop + 30, contentWidth - 12);

	int bodyWrap = contentWidth - 16;
	int maxBodyLines = 4;
	List<String> lines = wrapMessageToLines(convertColorCodes(focus.shopMessage), bodyWrap, maxBodyLines);
	int ly = detailTop + 36;
	for (String line : lines) {
		this.f_96547_.m_92883_(poseStack, line, contentLeft + 8, ly, TEXT_CREAM);
		ly += 10;
	}

	String targetLine = "Located at " + focus.homePos.m_123341_()
			+ ", " + focus.homePos.m_123342_()
			+ ", " + focus.homePos.m_123343_();
	this.f_96547_.m_92883_(poseStack, targetLine, contentLeft + 8, detailTop + 100 - 14, TEXT_DIM);
}

// --------------------------------------------------------------------------
// WARES tab body
// --------------------------------------------------------------------------

private void renderWaresBody(PoseStack poseStack, int mouseX, int mouseY) {
	List<WareEntry> filtered = cachedFilteredWares;

	if (filtered.isEmpty()) {
		String emptyMsg = wares.isEmpty()
				? (payload.getMirrorAgeMillis() == Long.MAX_VALUE
						? "Trade hub data unavailable -- try again in a moment."
						: "No tradeable items on the hub.")
				: "No matches for these filters.";
		drawCenteredWrappedText(poseStack, emptyMsg,
				contentLeft + 8, contentWidth - 16, listTop + listHeight / 2 - 10,
				TEXT_DIM, 2);
	} else {
		renderWareRows(poseStack, mouseX, mouseY);
		renderWareScrollbar(poseStack);
	}

	renderWareDetail(poseStack);
}

/**
 * Vertical scrollbar drawn on the right edge of the ware-rows area when
 * the filtered list is taller than {@link #visibleRows}. The thumb's size
 * and position track the current {@link #wareScrollOffset} and the
 * visible/total ratio.
 *
 * <p>The scrollbar sits just right of {@code rowsRight} so dragging it
 * doesn't interfere with clicks on the rows.
 */
private void renderWareScrollbar(PoseStack poseStack) {
	int total = cachedFilteredWares.size();
	if (total <= visibleRows) return;
	GuiSpriteRenderer.bindAtlas();
	int trackX = scrollbarTrackX();
	int trackY = scrollbarTrackY();
	int trackH = scrollbarTrackHeight();
	// Track background.
	GuiSpriteRenderer.blitThreeSliceVertical(poseStack, BrowserAtlas.SCROLL_TRACK,
			trackX, trackY, trackH);
	// Thumb - size proportional to visible/total, clamped to a minimum so
	// a heavily-scrollable list still leaves a clickable handle.
	int thumbH = Math.max(12, trackH * visibleRows / total);
	int maxScroll = total - visibleRows;
	int thumbY = trackY + (trackH - thumbH) * wareScrollOffset / Math.max(1, maxScroll);
	GuiSpriteRenderer.blitThreeSliceVertical(poseStack, BrowserAtlas.SCROLL_THUMB,
			trackX, thumbY, thumbH);
}

private void renderWareRows(PoseStack poseStack, int mouseX, int mouseY) {
	List<WareEntry> filtered = cachedFilteredWares;
	net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = net.minecraft.client.Minecraft.m_91087_().m_91291_();
	int rowsTop = listTop + 4;
	int WARE_ROW_HEIGHT = 22;
	for (int i = 0; i < visibleRows; i++) {
		int idx = wareScrollOffset + i;
		if (idx >= filtered.size()) break;
		WareEntry ware = filtered.get(idx);
		int rowY = rowsTop + i * (WARE_ROW_HEIGHT + 1);

		BrowserAtlas.Region bg;
		if (ware.getWareId().equals(focusedWareId)) {
			bg = BrowserAtlas.ROW_SELECTED;
		} else if (idx == hoveredWareIndex) {
			bg = BrowserAtlas.ROW_HOVER;
		} else {
			bg = BrowserAtlas.ROW_NORMAL;
		}
		GuiSpriteRenderer.bindAtlas();
		GuiSpriteRenderer.blitStretched(poseStack, bg, rowsLeft, rowY, rowsWidth, WARE_ROW_HEIGHT);

		// Item icon, rebuilt on the client from the ware's item id + NBT.
		ItemStack stack = reconstructItemStack(ware);
		int iconX = rowsLeft + 8;
		int iconY = rowY + 3;
		itemRenderer.m_115203_(stack, iconX, iconY);
		itemRenderer.m_115169_(this.f_96547_, stack, iconX, iconY);

		// Display name on the right of the icon - clipped if it doesn't fit
		// the row width.
		int textX = iconX + 18;
		boolean selected = ware.getWareId().equals(focusedWareId);
		int nameColor = selected ? TEXT_WHITE : TEXT_CREAM;
		int nameMaxWidth = Math.max(0, (rowsLeft + rowsWidth) - textX - 36); // reserve room for trades-avail too
		String displayName = this.f_96547_.m_92834_(ware.getDisplayName(), nameMaxWidth);
		this.f_96547_.m_92883_(poseStack, displayName, textX, rowY + 2, nameColor);

		// Trades-available count ("xN"), or "out" when none are left.
		String tag = (ware.getTradesAvailable() <= 0)
				? "out"
				: "x" + formatCountAbbreviated(ware.getTradesAvailable());
		int tagColor = (ware.getTradesAvailable() <= 0) ? TEXT_DIM : TEXT_GOLD;
		int tagWidth = this.f_96547_.m_92895_(tag);
		this.f_96547_.m_92883_(poseStack, tag, rowsLeft + rowsWidth - tagWidth - 4, rowY + 2, tagColor);

		// Price line beneath the name. Uses a kind-aware label so PURCHASE
		// rows read "Buying for ..." and BARTER rows read "Barter".
		String priceLine = switch (ware.getTradeKind()) {
			case SALE -> ware.getPriceDisplay();
			case PURCHASE -> "Buying for " + ware.getPriceDisplay();
			case BARTER -> "Barter";
		};
		int priceMaxWidth = Math.max(0, (rowsLeft + rowsWidth) - textX - 4);
		priceLine = clipWithEllipsis(priceLine, priceMaxWidth);
		this.f_96547_.m_92883_(poseStack, priceLine, textX, rowY + 12, TEXT_DIM);
	}
}

private void renderWareDetail(PoseStack poseStack) {
	detailIconHotspots.clear();
	WareEntry focus = focusedWare();
	if (focus == null) {
		String hint = "Select an item";
		int w = this.f_96547_.m_92895_(hint);
		this.f_96547_.m_92883_(poseStack, hint, contentLeft + (contentWidth - w) / 2,
				detailTop + 50 - 4, TEXT_DIM);
		renderStalenessBannerIfNeeded(poseStack);
		return;
	}

	// Title: display name.
	String title = this.f_96547_.m_92834_(focus.getDisplayName().toUpperCase(Locale.ROOT), contentWidth - 12);
	int titleW = this.f_96547_.m_92895_(title);
	this.f_96547_.m_92883_(poseStack, title, contentLeft + (contentWidth - titleW) / 2,
			detailTop + 6, TEXT_CREAM);

	// "Sold by" / "Bought by" / "Bartered by" line + plot/owner name.
	String plotName = plotNameByPlotId.getOrDefault(focus.getPlotId(),
			focus.getPlotId() == null ? "?" : focus.getPlotId().toString().substring(0, 8));
	String ownerName = plotOwnerByPlotId.getOrDefault(focus.getPlotId(), "?");
	String verb = switch (focus.getTradeKind()) {
		case SALE -> "Sold by ";
		case PURCHASE -> "Bought by ";
		case BARTER -> "Bartered by ";
	};
	String verbLine = verb + ownerName + " at " + plotName;
	int verbLineW = this.f_96547_.m_92895_(verbLine);
	this.f_96547_.m_92883_(poseStack, verbLine, contentLeft + (contentWidth - verbLineW) / 2,
			detailTop + 18, TEXT_DIM);

	// Top divider.
	GuiSpriteRenderer.bindAtlas();
	GuiSpriteRenderer.blitThreeSliceHorizontal(poseStack, BrowserAtlas.DIVIDER,
			contentLeft + 6, detailTop + 30, contentWidth - 12);

	// Price / give line(s) - kind-aware. SALE: "Price:" line plus an
	// optional secondary slot. PURCHASE: "Pays:" instead of "Price:".
	// BARTER: "Give:" + "Get:" rows drawn as item icons + counts.
	int y = detailTop + 36;
	switch (focus.getTradeKind()) {
		case SALE -> {
			String priceLine = "Price: " + focus.getPriceDisplay() + " per " + focus.getBundleSize();
			y = drawWrappedDetailLine(poseStack, priceLine, y, TEXT_CREAM, 3);
			if (focus.getBundleSize() > 1 && focus.getPriceBronze() > 0) {
				double perItem = (double) focus.getPriceBronze() / (double) focus.getBundleSize();
				String perItemLine = String.format(Locale.ROOT, "(%.2f bronze per item)", perItem);
				this.f_96547_.m_92883_(poseStack, perItemLine, contentLeft + 8, y, TEXT_DIM);
				y += 10;
			}
			if (focus.getSellSlot1() != null) {
				WareEntry.TradeSlot s1 = focus.getSellSlot1();
				String secondary = "+ " + s1.bundleSize() + "x " + s1.displayName();
				secondary = this.f_96547_.m_92834_(secondary, contentWidth - 16);
				this.f_96547_.m_92883_(poseStack, secondary, contentLeft + 8, y, TEXT_CREAM);
				y += 10;
			}
		}
		case PURCHASE -> {
			String pays = "Pays: " + focus.getPriceDisplay() + " per " + focus.getBundleSize();
			y = drawWrappedDetailLine(poseStack, pays, y, TEXT_CREAM, 3);
			if (focus.getBundleSize() > 1 && focus.getPriceBronze() > 0) {
				double perItem = (double) focus.getPriceBronze() / (double) focus.getBundleSize();
				String perItemLine = String.format(Locale.ROOT, "(%.2f bronze per item)", perItem);
				this.f_96547_.m_92883_(poseStack, perItemLine, contentLeft + 8, y, TEXT_DIM);
				y += 10;
			}
			if (focus.getSellSlot1() != null) {
				WareEntry.TradeSlot s1 = focus.getSellSlot1();
				String secondary = "+ " + s1.bundleSize() + "x " + s1.displayName();
				secondary = this.f_96547_.m_92834_(secondary, contentWidth - 16);
				this.f_96547_.m_92883_(poseStack, secondary, contentLeft + 8, y, TEXT_CREAM);
				y += 10;
			}
		}
		case BARTER -> {
			// "Give:" = barter slot 0 (+ slot 1 if present); "Get:" = the
			// ware's own item (+ sell slot 1 if present).
			this.f_96547_.m_92883_(poseStack, "Give:", contentLeft + 8, y + 4, TEXT_CREAM);
			renderTradeSlotIcons(poseStack, contentLeft + 8 + 28, y,
					focus.getBarterSlot0(), focus.getBarterSlot1());
			y += 18;
			this.f_96547_.m_92883_(poseStack, "Get:", contentLeft + 8, y + 4, TEXT_CREAM);
			// Render the ware's primary item itself as the first "Get" icon.
			WareEntry.TradeSlot getSlot = new WareEntry.TradeSlot(
					focus.getItemId(), focus.getBundleSize(),
					focus.getItemNbtBase64(), focus.getDisplayName());
			renderTradeSlotIcons(poseStack, contentLeft + 8 + 28, y,
					getSlot, focus.getSellSlot1());
			y += 18;
		}
	}

	// Stock line - wording depends on the kind so users know which way
	// trades will settle. The trader location follows on its own line.
	String stockLine = switch (focus.getTradeKind()) {
		case SALE -> String.format(Locale.ROOT, "Trades available: %s",
				formatCountAbbreviated(focus.getTradesAvailable()));
		case PURCHASE -> {
			long fundsBronze = (long) focus.getTradesAvailable() * focus.getPriceBronze();
			yield String.format(Locale.ROOT, "Purchases available: %s (trader has %,d bronze)",
					formatCountAbbreviated(focus.getTradesAvailable()), fundsBronze);
		}
		case BARTER -> String.format(Locale.ROOT, "Barters available: %s",
				formatCountAbbreviated(focus.getTradesAvailable()));
	};
	stockLine = this.f_96547_.m_92834_(stockLine, contentWidth - 16);
	this.f_96547_.m_92883_(poseStack, stockLine, contentLeft + 8, y, TEXT_CREAM);
	y += 10;

	if (focus.getTraderPos() != null) {
		String posLine = "Located at " + focus.getTraderPos().m_123341_()
				+ ", " + focus.getTraderPos().m_123342_()
				+ ", " + focus.getTraderPos().m_123343_();
		this.f_96547_.m_92883_(poseStack, posLine, contentLeft + 8, y, TEXT_DIM);
	}

	renderStalenessBannerIfNeeded(poseStack);
}

/**
 * Word-wraps {@code text} to {@code maxWidth}, clipping to {@code maxLines}
 * and draws each line at {@code (contentLeft + 8, startY + idx*10)}. Returns
 * the y position one row BELOW the last drawn line so the caller can
 * position the next line under this one.
 */
private int drawWrappedDetailLine(PoseStack poseStack, String line, int startY,
		int color, int maxLines) {
	List<String> wrapped = wrapTextToLinesWithEllipsis(line, contentWidth - 16, maxLines);
	int y = startY;
	for (String w : wrapped) {
		this.f_96547_.m_92883_(poseStack, w, contentLeft + 8, y, color);
		y += 10;
	}
	return y;
}

/**
 * Renders the item icons for a trade-slot pair on the BARTER detail pane.
 * Each slot draws an ItemStack with the standard item-render path and
 * records its 16x16 box for tooltip hit-testing - the actual tooltip is
 * drawn at the END of {@code m_6305_} so it lands above the GUI sprites.
 *
 * <p>{@code x} is the start X of the icon canvas; {@code y} is the top Y.
 * Slots are spaced 20px apart. Null or empty slots are skipped silently.
 */
private void renderTradeSlotIcons(PoseStack poseStack, int x, int y,
		WareEntry.TradeSlot slot0, WareEntry.TradeSlot slot1) {
	net.minecraft.client.renderer.entity.ItemRenderer itemRenderer =
			net.minecraft.client.Minecraft.m_91087_().m_91291_();
	int cursor = x;
	for (WareEntry.TradeSlot slot : new WareEntry.TradeSlot[] { slot0, slot1 }) {
		if (slot == null) continue;
		ItemStack stack = reconstructItemStack(slot);
		if (stack.m_41619_()) continue;
		itemRenderer.m_115203_(stack, cursor, y);
		itemRenderer.m_115169_(this.f_96547_, stack, cursor, y);
		// Stash the icon box for tooltip hit-testing.
		detailIconHotspots.add(new IconHotspot(cursor, y, stack));
		cursor += 20;
	}
}

/**
 * Builds a fresh {@link ItemStack} from a {@link WareEntry.TradeSlot}.
 * Used by barter-slot rendering (ware rows build their stack via
 * {@link #reconstructItemStack(WareEntry)}). Returns
 * {@link ItemStack#f_41583_} (EMPTY) if the slot is null or the registry
 * lookup misses.
 */
private ItemStack reconstructItemStack(WareEntry.TradeSlot slot) {
	if (slot == null) return ItemStack.f_41583_;
	net.minecraft.world.item.Item it = net.minecraftforge.registries.ForgeRegistries.ITEMS
			.getValue(slot.itemId());
	if (it == null) return ItemStack.f_41583_;
	ItemStack stack = new ItemStack(it, Math.max(1, slot.bundleSize()));
	net.minecraft.nbt.CompoundTag nbt = slot.decodeItemNbt();
	if (nbt != null) stack.m_41751_(nbt);
	return stack;
}

/**
 * When {@link #payload}'s mirror age crosses {@link #STALE_DATA_THRESHOLD_MILLIS},
 * the WARES detail pane shows a warning line at its bottom edge.
 * Pure visual signal - the rest of the pane still renders normally so the
 * player can make a decision with the data they have.
 */
private void renderStalenessBannerIfNeeded(PoseStack poseStack) {
	long age = payload.getMirrorAgeMillis();
	if (age < 0L || age <= STALE_DATA_THRESHOLD_MILLIS) return;
	String msg = "⚠ Trade hub data is stale - Refresh ↓";
	String clipped = this.f_96547_.m_92834_(msg, contentWidth - 12);
	this.f_96547_.m_92883_(poseStack, clipped, contentLeft + 8, detailTop + 100 - 14, TEXT_RED);
}

private ItemStack reconstructItemStack(WareEntry ware) {
	// Item id + count + NBT come from the WareEntry's fields directly.
	net.minecraft.resources.ResourceLocation id = ware.getItemId();
	net.minecraft.world.item.Item it = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id);
	if (it == null) return ItemStack.f_41583_;
	ItemStack stack = new ItemStack(it, Math.max(1, ware.getBundleSize()));
	net.minecraft.nbt.CompoundTag nbt = ware.decodeItemNbt();
	if (nbt != null) stack.m_41751_(nbt);
	return stack;
}

// --------------------------------------------------------------------------
// Text wrappers
// --------------------------------------------------------------------------

private List<String> wrapMessageToLines(String msg, int width, int maxLines) {
	List<String> out = new ArrayList<>();
	if (msg == null || msg.isEmpty()) return out;
	String[] paragraphs = msg.split("\n");
	for (String paragraph : paragraphs) {
		String remainder = paragraph;
		while (!remainder.isEmpty() && out.size() < maxLines) {
			String fit = this.f_96547_.m_92834_(remainder, width);
			if (fit.isEmpty()) break;
			out.add(fit);
			remainder = remainder.substring(fit.length());
		}
		if (out.size() >= maxLines) break;
	}
	if (out.size() == maxLines) {
		int total = 0;
		for (String s : out) total += s.length();
		if (total < msg.replace("\n", "").length()) {
			String last = out.remove(out.size() - 1);
			last = this.f_96547_.m_92834_(last, width - this.f_96547_.m_92895_("..."));
			out.add(last + "...");
		}
	}
	return out;
}

private void drawCenteredWrappedText(PoseStack poseStack, String msg, int x, int width,
		int centerY, int color, int maxLines) {
	List<String> lines = wrapTextToLines(msg, width, maxLines);
	if (lines.isEmpty()) return;
	int total = (lines.size() - 1) * 10 + 8;
	int top = centerY - total / 2;
	int y = top;
	for (String line : lines) {
		int w = this.f_96547_.m_92895_(line);
		this.f_96547_.m_92883_(poseStack, line, x + (width - w) / 2, y, color);
		y += 10;
	}
}

private List<String> wrapTextToLines(String msg, int width, int maxLines) {
	List<String> out = new ArrayList<>();
	if (msg == null || msg.isEmpty() || maxLines <= 0) return out;
	String[] words = msg.trim().split("\\s+");
	StringBuilder cur = new StringBuilder();
	for (String word : words) {
		String candidate = cur.length() == 0 ? word : cur + " " + word;
		if (this.f_96547_.m_92895_(candidate) <= width) {
			cur.setLength(0);
			cur.append(candidate);
			continue;
		}
		if (cur.length() > 0) {
			out.add(cur.toString());
			if (out.size() >= maxLines) break;
			cur.setLength(0);
		}
		if (this.f_96547_.m_92895_(word) <= width) {
			cur.append(word);
		} else {
			out.add(this.f_96547_.m_92834_(word, width));
			if (out.size() >= maxLines) break;
		}
	}
	if (out.size() < maxLines && cur.length() > 0) out.add(cur.toString());
	return out;
}

/**
 * Like {@link #wrapTextToLines} but when the text would overflow
 * {@code maxLines}, the last line is replaced with a clipped version that has
 * an ellipsis appended ("...") - used by the WARES detail price line so it
 * doesn't spill over the panel edge.
 */
private List<String> wrapTextToLinesWithEllipsis(String msg, int width, int maxLines) {
	List<String> lines = wrapTextToLines(msg, width, Integer.MAX_VALUE);
	if (lines.size() <= maxLines) return lines;
	List<String> out = new ArrayList<>(lines.subList(0, maxLines));
	String last = out.get(maxLines - 1);
	out.set(maxLines - 1, clipWithEllipsis(last + "...", width));
	return out;
}

private String clipWithEllipsis(String text, int width) {
	if (text == null || text.isEmpty() || width <= 0) return "";
	if (this.f_96547_.m_92895_(text) <= width) return text;
	String suffix = "...";
	int maxPrefix = Math.max(0, width - this.f_96547_.m_92895_(suffix));
	if (maxPrefix <= 0) return this.f_96547_.m_92834_(suffix, width);
	String prefix = this.f_96547_.m_92834_(text, maxPrefix).stripTrailing();
	return prefix + suffix;
}

// --------------------------------------------------------------------------
// Lookups + state
// --------------------------------------------------------------------------

private S2COpenStores.ShopEntry focusedPlot() {
	return focusedPlotId == null ? null : findEntry(focusedPlotId);
}

private S2COpenStores.ShopEntry findEntry(UUID plotId) {
	for (S2COpenStores.ShopEntry e : orderedShops) {
		if (e.plotId.equals(plotId)) return e;
	}
	return null;
}

private WareEntry focusedWare() {
	return focusedWareId == null ? null : findWare(focusedWareId);
}

private WareEntry findWare(String wareId) {
	for (WareEntry w : wares) {
		if (w.getWareId().equals(wareId)) return w;
	}
	return null;
}

private void clampScrollOffset() {
	int maxOffset = Math.max(0, orderedShops.size() - visibleRows);
	if (scrollOffset > maxOffset) scrollOffset = maxOffset;
	if (scrollOffset < 0) scrollOffset = 0;
}

private void clampWareScrollOffset() {
	int maxOffset = Math.max(0, cachedFilteredWares.size() - visibleRows);
	if (wareScrollOffset > maxOffset) wareScrollOffset = maxOffset;
	if (wareScrollOffset < 0) wareScrollOffset = 0;
}

// --------------------------------------------------------------------------
// Scrollbar coordinates
// --------------------------------------------------------------------------

private int scrollbarTrackX() {
	return rowsRight + SCROLLBAR_GAP;
}

private int scrollbarTrackY() {
	return listTop + 4;
}

private int scrollbarTrackHeight() {
	return listHeight - 8;
}

private int scrollbarTotalForTab(int tab) {
	return tab == 0 ? orderedShops.size() : cachedFilteredWares.size();
}

private int scrollbarScrollOffsetForTab(int tab) {
	return tab == 0 ? scrollOffset : wareScrollOffset;
}

private void setScrollbarScrollOffsetForTab(int tab, int offset) {
	if (tab == 0) {
		scrollOffset = offset;
		clampScrollOffset();
	} else {
		wareScrollOffset = offset;
		clampWareScrollOffset();
	}
}

private boolean isMouseOverScrollbar(double mouseX, double mouseY, int tab) {
	int total = scrollbarTotalForTab(tab);
	if (total <= visibleRows) return false;
	int trackX = scrollbarTrackX();
	int trackY = scrollbarTrackY();
	int trackH = scrollbarTrackHeight();
	// Hit-test on the bounding box. The thumb sits entirely inside the track
	// rect so a single test covers both track-backdrop clicks and thumb hits.
	return mouseX >= trackX && mouseX < trackX + SCROLLBAR_WIDTH
			&& mouseY >= trackY && mouseY < trackY + trackH;
}

private int scrollbarThumbHeight(int total) {
	int trackH = scrollbarTrackHeight();
	return Math.max(12, trackH * visibleRows / Math.max(1, total));
}

private int scrollbarThumbY(int tab) {
	int total = scrollbarTotalForTab(tab);
	int maxScroll = Math.max(1, total - visibleRows);
	int trackH = scrollbarTrackHeight();
	int thumbH = scrollbarThumbHeight(total);
	return scrollbarTrackY() + (trackH - thumbH) * scrollbarScrollOffsetForTab(tab) / maxScroll;
}

/**
 * Recomputes the scroll offset on the drag's captured tab from the current
 * mouse Y, preserving the grab point captured at drag start.
 */
private void updateScrollbarDrag(double mouseY) {
	int total = scrollbarTotalForTab(draggingScrollbarTab);
	if (total <= visibleRows) return;
	int trackY = scrollbarTrackY();
	int trackH = scrollbarTrackHeight();
	int thumbH = scrollbarThumbHeight(total);
	int travel = Math.max(1, trackH - thumbH);
	double thumbTopTarget = mouseY - scrollbarThumbGrabOffset;
	double ratio = (thumbTopTarget - trackY) / travel;
	ratio = Math.max(0.0, Math.min(1.0, ratio));
	int maxScroll = Math.max(0, total - visibleRows);
	int newOffset = (int) Math.round(ratio * maxScroll);
	setScrollbarScrollOffsetForTab(draggingScrollbarTab, newOffset);
}

// --------------------------------------------------------------------------
// Action senders
// --------------------------------------------------------------------------

private void sendShopAction(C2SShopAction.Action action) {
	if (focusedPlotId == null) return;
	MasuPlotsChannel.INSTANCE.sendToServer(new C2SShopAction(action, focusedPlotId));
}

private void teleportShopAndClose() {
	if (focusedPlotId == null) return;
	MasuPlotsChannel.INSTANCE.sendToServer(
			new C2SShopAction(C2SShopAction.Action.TELEPORT, focusedPlotId));
	this.f_96541_.m_91152_(null);
}

private void teleportToWarePlotAndClose() {
	WareEntry w = focusedWare();
	// Teleport to the plot that lists the focused ware.
	if (w == null || w.getPlotId() == null) return;
	MasuPlotsChannel.INSTANCE.sendToServer(
			new C2SShopAction(C2SShopAction.Action.TELEPORT, w.getPlotId()));
	this.f_96541_.m_91152_(null);
}

// --------------------------------------------------------------------------
// Input
// --------------------------------------------------------------------------

@Override
public boolean m_6375_(double mouseX, double mouseY, int button) {
	if (tabs != null && tabs.mouseClicked(mouseX, mouseY, button)) return true;

	// Scrollbar drag start - left mouse button on the scrollbar track or thumb.
	if (button == 0 && isMouseOverScrollbar(mouseX, mouseY, activeTab)) {
		draggingScrollbar = true;
		draggingScrollbarTab = activeTab;
		int total = scrollbarTotalForTab(activeTab);
		int thumbY = scrollbarThumbY(activeTab);
		int thumbH = scrollbarThumbHeight(total);
		if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
			// Click on the thumb itself - preserve the user's grab point so
			// dragging feels anchored to the cursor (no jump-to-center).
			scrollbarThumbGrabOffset = mouseY - thumbY;
		} else {
			// Click on the track backdrop - snap the thumb to center on the
			// cursor and start the drag from there.
			scrollbarThumbGrabOffset = thumbH / 2.0;
			updateScrollbarDrag(mouseY);
		}
		return true;
	}

	if (activeTab == 0) {
		{
			int idx = computeHoveredShopRowIndex((int) mouseX, (int) mouseY);
			if (idx >= 0 && idx < orderedShops.size()) {
				S2COpenStores.ShopEntry clicked = orderedShops.get(idx);
				focusedPlotId = clicked.plotId;
				updateActionButtonStates();
				MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(clicked.plotId));
				return true;
			}
		}
	} else {
		// WARES tab clicks
		{
			int idx = computeHoveredWareRowIndex((int) mouseX, (int) mouseY);
			if (idx >= 0 && idx < cachedFilteredWares.size()) {
				WareEntry clicked = cachedFilteredWares.get(idx);
				focusedWareId = clicked.getWareId();
				updateActionButtonStates();
				// Preview the plot that lists this ware.
				if (clicked.getPlotId() != null) {
					MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(clicked.getPlotId()));
				}
				return true;
			}
		}
	}
	return super.m_6375_(mouseX, mouseY, button);
}

@Override
public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
	if (draggingScrollbar && button == 0) {
		updateScrollbarDrag(mouseY);
		return true;
	}
	return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
}

@Override
public boolean m_6348_(double mouseX, double mouseY, int button) {
	if (button == 0 && draggingScrollbar) {
		draggingScrollbar = false;
		return true;
	}
	return super.m_6348_(mouseX, mouseY, button);
}

@Override
public boolean m_6050_(double mouseX, double mouseY, double delta) {
	// Reject scrolls outside the row + scrollbar rect (x range).
	int scrollbarRight = rowsRight + SCROLLBAR_GAP + SCROLLBAR_WIDTH;
	if (mouseX < rowsLeft || mouseX > scrollbarRight) return false;
	if (mouseY < listTop || mouseY > listBottom) return false;
	int step = delta > 0 ? -1 : 1;
	if (activeTab == 0) {
		scrollOffset += step;
		clampScrollOffset();
	} else {
		wareScrollOffset += step;
		clampWareScrollOffset();
	}
	return true;
}

@Override
public void m_7379_() {
	// Tell the server to drop the plot preview before closing.
	MasuPlotsChannel.INSTANCE.sendToServer(new C2SClosePreview());
	super.m_7379_();
}

@Override
public boolean m_7043_() {
	return false;
}

// --------------------------------------------------------------------------
// Static helpers
// --------------------------------------------------------------------------

private static String formatCountAbbreviated(int count) {
	if (count < 10_000) return Integer.toString(count);
	if (count < 1_000_000) return String.format(Locale.ROOT, "%.1fk", count / 1_000.0);
	if (count < 1_000_000_000) return String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
	return String.format(Locale.ROOT, "%.1fB", count / 1_000_000_000.0);
}

private static String convertColorCodes(String input) {
	if (input == null || input.isEmpty()) return "";
	char[] chars = input.toCharArray();
	for (int i = 0; i < chars.length - 1; i++) {
		if (chars[i] == '&' && ChatFormatting.m_126645_(chars[i + 1]) != null) {
			// Swap & with the section sign so MC's chat-formatting
			// translator picks it up. Cheaper than parsing.
			chars[i] = '§';
		}
	}
	return new String(chars);
}
}
