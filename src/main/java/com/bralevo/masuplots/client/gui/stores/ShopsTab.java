package com.bralevo.masuplots.client.gui.stores;

import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.BrowserAtlas;
import com.bralevo.masuplots.client.gui.TextLayout;
import com.bralevo.masuplots.client.gui.VaultButton;
import com.bralevo.masuplots.client.gui.kit.IconButton;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.ListRows;
import com.bralevo.masuplots.client.gui.kit.ScrollList;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPreviewPlot;
import com.bralevo.masuplots.common.net.packet.C2SShopAction;
import com.bralevo.masuplots.common.net.packet.S2COpenStores;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The "Shops" tab: a name/owner/favourite list, and a detail panel for
 * the selected shop with Teleport / Favourite / Report actions.
 *
 * <p>Selecting a shop also sends a preview of its plot to the server.
 */
final class ShopsTab implements StoresTab {
    /** Shop names wrap over at most two lines. */
    private static final int NAME_LINES = 2;
    /** Lines given to a shop message. */
    private static final int DESCRIPTION_LINES = 4;
    /** Line height of the shop message. */
    private static final int DESCRIPTION_LINE_HEIGHT = 10;
    /** Between a favourite star and its shop's name. */
    private static final int ICON_GAP = 4;
    /** Row space for the favourite star: the icon and a gap. */
    private static final int STAR_SPACE = ThemeIcon.STAR.width() + ICON_GAP;
    /** Room between the shop list and the detail panel: a gap, the
     * hairline, and another gap. */
    private static final int LIST_TO_DETAIL_GAP = 8;

    private final Runnable relayout;
    private StoresCatalog catalog;
    private UUID selectedPlotId;
    private int hairlineY;
    private int detailTop;

    ShopsTab(StoresCatalog catalog, Runnable relayout) {
        this.catalog = catalog;
        this.relayout = relayout;
    }

    /** Selects a shop that is actually listed, previewing it exactly as
     * a click would. A shop not present leaves the selection alone. */
    void preselect(UUID plotId) {
        if (catalog.shop(plotId) != null) {
            select(plotId);
        }
    }

    /** The preselect of a refresh: honour {@code plotId} as
     * {@link StoresPreselect#selectsOnRefresh} decides. The fresh
     * catalog is already in place, so it answers whether the shop is listed. */
    void preselectOnRefresh(UUID plotId) {
        if (StoresPreselect.selectsOnRefresh(selectedPlotId, plotId, catalog.shop(plotId) != null)) {
            select(plotId);
        }
    }

    @Override
    public void onCatalogChanged(StoresCatalog freshCatalog) {
        this.catalog = freshCatalog;
        // The selected shop may no longer exist in the refreshed
        // payload - drop the selection rather than leave a detail
        // panel for a shop that is not there.
        if (catalog.shop(selectedPlotId) == null) {
            selectedPlotId = null;
        }
    }

    @Override
    public Component note() {
        return new TranslatableComponent("gui.masuplots.stores.note_open", catalog.shops().size());
    }

    @Override
    public int noteColour() {
        return 0;
    }

    @Override
    public int buildContent(LedgerScreen.ContentArea area, int screenHeight) {
        // The list takes whatever room the detail panel leaves over.
        StackLayout stack = new StackLayout(area.top());
        boolean hasShops = !catalog.shops().isEmpty();
        int detailHeight = hasShops ? detailHeight(area.width()) : 0;
        int roomForList = area.maxHeight() - (hasShops ? LIST_TO_DETAIL_GAP + detailHeight : 0);
        int rows = ListRows.forItems(screenHeight, roomForList, KitTheme.SHOP_ROW_HEIGHT, catalog.shops().size());
        int listHeight = ScrollList.heightForRows(rows, KitTheme.SHOP_ROW_HEIGHT);
        ScrollList<S2COpenStores.ShopEntry> list = area.add(new ScrollList<>(area.left(), stack.place(listHeight),
                area.width(), listHeight, KitTheme.SHOP_ROW_HEIGHT, new TranslatableComponent("gui.masuplots.stores.tab_shops"),
                this::paintRow, shop -> select(shop.plotId)))
                .withEmptyText(new TranslatableComponent("gui.masuplots.stores.no_shops"));
        list.setItems(catalog.shops());
        list.setSelectedItem(catalog.shop(selectedPlotId));

        if (!hasShops) {
            // The empty list already says so - no hairline or detail panel.
            return stack.height();
        }

        stack.space(4);
        hairlineY = stack.place(1);
        stack.space(3);
        detailTop = stack.place(detailHeight);
        // The actions sit at the bottom edge of the detail panel.
        addActions(area, detailTop + detailHeight - 20);
        return stack.height();
    }

    /** Height of the detail panel; with no shop selected it holds a
     * single prompt line above the action row. */
    private int detailHeight(int width) {
        S2COpenStores.ShopEntry shop = catalog.shop(selectedPlotId);
        int actions = 24;
        if (shop == null) {
            return 11 + actions;
        }
        return KitPainter.wrappedTextHeight(shop.displayName, width, NAME_LINES, 11)
                + 11 + descriptionHeight(shop, width) + 2 + 11 + actions;
    }

    /** The shop message's height, whether it is short, long, or none. */
    private static int descriptionHeight(S2COpenStores.ShopEntry shop, int width) {
        return KitPainter.wrappedTextHeight(description(shop), width, DESCRIPTION_LINES, DESCRIPTION_LINE_HEIGHT);
    }

    /** The shop message with its markup converted to section codes - the
     * form both sizing and drawing are computed against. */
    private static String description(S2COpenStores.ShopEntry shop) {
        return TextLayout.withSectionCodes(shop.shopMessage);
    }

    /** Adds the teleport, favourite and report buttons along the bottom
     * of the detail panel; they are inactive while no shop is selected. */
    private void addActions(LedgerScreen.ContentArea area, int rowTop) {
        S2COpenStores.ShopEntry shop = catalog.shop(selectedPlotId);
        boolean selected = shop != null;

        int iconsWidth = 48;
        VaultButton teleport = area.add(new VaultButton(area.left(), rowTop + 1, area.width() - iconsWidth, 18,
                VaultButton.Variant.PRIMARY, new TranslatableComponent("gui.masuplots.stores.teleport"),
                button -> teleport()).withItemIcon(new ItemStack(Items.f_42584_)));
        teleport.f_93623_ = selected;

        boolean favourite = selected && shop.favorited;
        IconButton favouriteButton = area.add(
                IconButton.ofThemeIcon(area.right() - 40 - 4, rowTop, 20, ThemeIcon.STAR, new TranslatableComponent(
                        favourite ? "gui.masuplots.stores.unfavourite" : "gui.masuplots.stores.favourite"),
                button -> sendAction(C2SShopAction.Action.FAVORITE_TOGGLE))
                .withIconOpacity(favourite ? 1.0F : KitTheme.UNFAVOURITED_STAR_OPACITY));
        favouriteButton.setSelected(favourite);
        favouriteButton.f_93623_ = selected;

        IconButton reportButton = area.add(IconButton.ofGlyph(area.right() - 20, rowTop, 20,
                BrowserAtlas.GLYPH_FLAG, KitPainter.badOnWood(),
                new TranslatableComponent("gui.masuplots.stores.report"), button -> sendAction(C2SShopAction.Action.REPORT)));
        reportButton.f_93623_ = selected;
    }

    /** Selects {@code plotId}, sends a preview of its plot and relays out. */
    private void select(UUID plotId) {
        this.selectedPlotId = plotId;
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPreviewPlot(plotId));
        relayout.run();
    }

    private void sendAction(C2SShopAction.Action action) {
        if (selectedPlotId == null) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SShopAction(action, selectedPlotId));
    }

    private void teleport() {
        if (selectedPlotId == null) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(
                new C2SShopAction(C2SShopAction.Action.TELEPORT, selectedPlotId));
        // Close the screen once the teleport is requested.
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Paints a row: the favourite star, the shop name, and the owner
     * name at the right. */
    private void paintRow(PoseStack pose, S2COpenStores.ShopEntry shop, int index, ScrollList.Row row,
                          int mouseX, int mouseY) {
        ThemeTextColors colors = KitPainter.colors();
        KitPainter.icon(pose, ThemeIcon.STAR, row.left(), row.top() + (row.height() - ThemeIcon.STAR.height()) / 2,
                shop.favorited ? 1.0F : KitTheme.UNFAVOURITED_STAR_OPACITY);

        Font font = KitPainter.font();
        int ownerRoom = Math.min(font.m_92895_(shop.ownerName), (row.right() - row.left()) / 3);
        KitPainter.fittedText(pose, shop.ownerName, row.right() - ownerRoom, row.textY(),
                ownerRoom, colors.label(), mouseX, mouseY);
        int nameLeft = row.left() + STAR_SPACE;
        KitPainter.fittedText(pose, shop.displayName, nameLeft, row.textY(),
                row.right() - ownerRoom - 8 - nameLeft, colors.ink(), mouseX, mouseY);
    }

    @Override
    public void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY) {
        // No shops, no detail panel.
        if (catalog.shops().isEmpty()) {
            return;
        }
        ThemeTextColors colors = KitPainter.colors();
        KitPainter.hairline(pose, area.left(), area.right(), hairlineY);

        StackLayout stack = new StackLayout(detailTop);
        S2COpenStores.ShopEntry shop = catalog.shop(selectedPlotId);
        if (shop == null) {
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.stores.select_a_shop"),
                    area.left(), stack.place(11), colors.label());
            return;
        }
        int nameTop = stack.place(KitPainter.wrappedTextHeight(shop.displayName, area.width(), NAME_LINES, 11));
        KitPainter.wrappedText(pose, shop.displayName, area.left(), nameTop, area.width(), NAME_LINES,
                colors.title(), 11);
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.stores.run_by"),
                Component.m_130674_(shop.ownerName), area.left(), area.right(), stack.place(11),
                colors.ink(), mouseX, mouseY);
        int descriptionTop = stack.place(descriptionHeight(shop, area.width()));
        KitPainter.formattedWrappedText(pose, description(shop), area.left(),
                descriptionTop, area.width(), DESCRIPTION_LINES, colors.ink(), DESCRIPTION_LINE_HEIGHT);
        stack.space(2);
        // The location line, behind a map pin.
        int locationTop = stack.place(11);
        KitPainter.glyph(pose, BrowserAtlas.GLYPH_PIN, area.left(), locationTop, colors.label());
        KitPainter.text(pose, KitFormat.position(shop.homePos),
                area.left() + BrowserAtlas.GLYPH_PIN.width + 4, locationTop, colors.label());
    }
}
