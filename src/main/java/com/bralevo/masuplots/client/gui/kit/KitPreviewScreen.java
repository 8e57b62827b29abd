/*
 * Builds a three-page preview of the ledger widgets, filled from fixed sample shops, wares and
 * actions. On each layout, buildTitleStrip and buildContent read `page`, and buildContent places
 * every widget through a StackLayout. renderContent then paints the non-widget text by recomputing
 * the same offsets, or by reading positions back from built widgets through detailActions or the
 * m_6702_ children. Those reserved heights and the painted heights must stay equal. Chip presses,
 * list selection and toggles write the fields page, listTab, selectedShop, selectedWare and
 * listedInStores, then ask for a relayout so the widgets are rebuilt from those fields.
 */
package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.ThemeIcon;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.BrowserAtlas;
import com.bralevo.masuplots.client.gui.VaultButton;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.client.gui.widget.MultiLineAtlasTextField;
import com.bralevo.masuplots.client.gui.widget.PresetChip;
import com.bralevo.masuplots.client.gui.widget.Toggle;
import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.economy.CoinTier;
import com.bralevo.masuplots.common.plot.PlotState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Preview of the ledger widgets, filled with sample data: a plot detail page, a gallery of parts
 * and the shop and ware lists.
 */
public final class KitPreviewScreen extends LedgerScreen {

    /** A stand-in long enough to prove the elision prevents overflowing inside KitPainter.fittedText. */
    private static final String LONG_NAME =
            "MMMMMMMMMMMMMMMM's Enchanted Emporium of Fine Wares";
    /** A stand-in description long enough to fill the wrapped text area. */
    private static final String DESCRIPTION =
            "Fresh cod, salmon and tropical fish every morning. Bring your own bucket; bulk orders at "
                    + "https://example.com/masucraft/fish-shop-order-form-for-guilds welcome.";
    /** The list never shrinks below this many rows. */
    private static final int MIN_LIST_ROWS = 3;
    /** The list never grows beyond this many rows. */
    private static final int MAX_LIST_ROWS = 9;

    /** The preview pages, switched by the chip row at the top. */
    private enum Page { DETAIL, PARTS, LISTS }

    /**
     * One row of the shops list; favourite picks a full-opacity or faded star in paintShopRow,
     * while description and location are only drawn in the detail block under the list.
     */
    private record SampleShop(String name, String owner, String description, String location,
                              boolean favourite) {}

    /**
     * priceBronze is a total in bronze that CoinGroups splits into coin groups; a bundle of 1
     * selects the price_each wording, any other bundle selects price_per with the bundle count.
     */
    private record SampleWare(Item item, String name, long priceBronze,
                              int bundle, int stock, String shop) {}

    /**
     * nameKey becomes the button's translated name; a value whose string is empty makes
     * renderActionCaption drop both the gap and the value.
     */
    private record SampleAction(ItemStack icon, String nameKey,
                                Component value) {}

    /**
     * The position in this list is the index stored in selectedShop; the LISTS title note shows
     * its size, 10. Entries include long names and a long description, so the row and detail
     * painters have text they must elide or wrap.
     */
    private static final List<SampleShop> SHOPS = List.of(
            new SampleShop("Fish Shop", "Dorrin",
                    "Fresh cod, salmon and tropical fish every morning. Bring your own bucket; "
                            + "bulk orders at https://example.com/masucraft/fish-shop-order-form-for-guilds welcome.",
                    "305, 65, 1005", true),
            new SampleShop("The Lantern", "Oske", "Lanterns, chains and soul torches.",
                    "331, 64, 1002", true),
            new SampleShop("Iron Forge", "Kolbe", "Tools repaired while you wait.",
                    "340, 64, 1008", false),
            new SampleShop("Library", "Wren", "Enchanted books, sorted by level.",
                    "352, 66, 1001", false),
            new SampleShop("Junk Bazaar", "Tav", "Everything must go.",
                    "360, 64, 1003", false),
            new SampleShop(LONG_NAME, "MMMMMMMMMMMMMMMM",
                    "Fresh cod, salmon and tropical fish every morning. Bring your own bucket; "
                            + "bulk orders at https://example.com/masucraft/fish-shop-order-form-for-guilds welcome.",
                    "365, 64, 1009", false),
            new SampleShop("Holy Relics", "Mira", "Golden apples and nether stars.",
                    "300, 70, 1000", false),
            new SampleShop("Map Room", "Ivo", "Spyglasses and explorer maps.",
                    "310, 64, 1007", false),
            new SampleShop("The Bakery", "Lou", "Bread, cake and pumpkin pie.",
                    "318, 64, 1006", false),
            new SampleShop("Stone Yard", "Brann", "Polished stone in bulk.",
                    "326, 64, 1004", false));

    /**
     * Prices run from 1 to 118097 bronze, so rows show different numbers of coin groups; the last
     * entry's 50-character name and the long pickaxe name test the space left beside the price.
     */
    private static final List<SampleWare> WARES = List.of(
            new SampleWare(Items.f_42690_,
                    "Enchanted Book", 91L, 1, 4, "Library"),
            new SampleWare(Items.f_42526_,
                    "Raw Cod", 45L, 16, 12, "Fish Shop"),
            new SampleWare(Items.f_42383_,
                    "Iron Sword", 162L, 1, 3, "Iron Forge"),
            new SampleWare(Items.f_41959_,
                    "Block of Diamond", 15309L, 1, 2, "Iron Forge"),
            new SampleWare(Items.f_42686_,
                    "Nether Star", 118097L, 1, 1, "Holy Relics"),
            new SampleWare(Items.f_42527_,
                    "Raw Salmon", 54L, 16, 20, "Fish Shop"),
            new SampleWare(Items.f_42393_,
                    "Enchanted Diamond Pickaxe of the Ancient Vault King", 46656L, 1, 3, LONG_NAME),
            new SampleWare(Items.f_42778_,
                    "Lantern", 27L, 4, 30, "The Lantern"),
            new SampleWare(Items.f_42436_,
                    "Golden Apple", 405L, 1, 6, "Holy Relics"),
            new SampleWare(Items.f_42656_,
                    "M".repeat(50), 1L, 1, 1, "Junk Bazaar"));

    /**
     * Chooses the title strip, the content builder and the painter; the screen opens on the detail
     * page.
     */
    private Page page = Page.DETAIL;
    /**
     * 0 shows shops and 1 shows wares; it persists across page switches, so returning to LISTS
     * reopens the last tab.
     */
    private int listTab;
    /**
     * Each tab keeps its own selected index, so switching tabs restores each tab's selection
     * instead of resetting it.
     */
    private int selectedShop;
    private int selectedWare;
    /**
     * The widgets are rebuilt on every relayout, so the toggle's state is stored here for the new
     * toggle to start from.
     */
    private boolean listedInStores = true;
    /** The detail page's action icons; one of them is selected at a time. */
    private final List<IconButton> detailActions = new ArrayList<>();

    public KitPreviewScreen() {
        super(new TranslatableComponent("gui.masuplots.kit.title"));
    }

    // ------------------------------------------------------------------ navigation

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        // The switch covers every Page value; only the LISTS strip is tabbed, and its note counts
        // the entries of whichever list the current tab shows.
        return switch (page) {
            case DETAIL -> LedgerColumn.TitleStrip.titled(new TextComponent("Fish Shop"))
                    .withBack()
                    .withNote(KitFormat.stateName(PlotState.OWNED),
                            KitPainter.stateColourOnWood(PlotState.OWNED));
            case PARTS -> LedgerColumn.TitleStrip.titled(
                            new TranslatableComponent("gui.masuplots.kit.parts_title"))
                    .withBack()
                    .withNote(new TranslatableComponent("gui.masuplots.kit.version_note"));
            case LISTS -> LedgerColumn.TitleStrip.tabbed(
                            List.of(new TranslatableComponent("gui.masuplots.kit.tab_shops"),
                                    new TranslatableComponent("gui.masuplots.kit.tab_wares")),
                            listTab)
                    .withNote(new TextComponent(Integer.toString(
                            listTab == 0 ? SHOPS.size() : WARES.size())));
        };
    }

    @Override
    protected void onBack() {
        // On the detail page back calls m_7379_ and stops; from any other page it returns to the
        // detail page.
        if (page == Page.DETAIL) {
            m_7379_();
            return;
        }
        page = Page.DETAIL;
        // Needed because buildContent chooses its widgets from page; without it the old page's
        // widgets would stay.
        relayout();
    }

    @Override
    protected void onTabSelected(int index) {
        // Only the index is recorded; buildLists, shopsDetailHeight and renderListDetail read
        // listTab to choose between shops and wares.
        listTab = index;
    }

    @Override
    protected int buildContent(ContentArea area) {
        // Each place(h) returns the top of a block h high and moves the cursor down, and space
        // adds a gap; the final height is returned as the content height.
        StackLayout stack = new StackLayout(area.top());
        // The chips take 16 plus a 4 gap, and renderContent adds the same 16 + 4 to find where
        // page content starts, so both must change together.
        addPageChips(area, stack.place(16));
        stack.space(4);

        switch (page) {
            case DETAIL -> buildDetail(area, stack);
            case PARTS  -> buildParts(area, stack);
            case LISTS  -> buildLists(area, stack);
        }
        return stack.height();
    }

    /** The page switcher: one chip per page, the current one selected. */
    private void addPageChips(ContentArea area, int top) {
        // Three columns with a gap of 3; index i serves lefts, widths and keys together, so the
        // keys must stay in the declaration order of Page.
        int[] lefts = GridLayout.columnLefts(area.left(), area.width(), 3, 3);
        int[] widths = GridLayout.columnWidths(area.width(), 3, 3);
        Page[] pages = Page.values();
        String[] keys = {"gui.masuplots.kit.page_detail", "gui.masuplots.kit.page_parts",
                "gui.masuplots.kit.page_lists"};
        for (int i = 0; i < pages.length; i++) {
            Page target = pages[i];
            // The callback captures this iteration's target, so each chip switches to its own page
            // rather than the last one.
            area.add(new PresetChip(lefts[i], top, widths[i], 16,
                    new TranslatableComponent(keys[i]),
                    target == page, chip -> showPage(target)));
        }
    }

    private void showPage(Page target) {
        // Pressing the chip of the current page does nothing, so the scroll position and widgets
        // stay as they are.
        if (target == page) {
            return;
        }
        page = target;
        // Start the new page scrolled to the top.
        column.scroll().scrollTo(0);
        relayout();
    }

    // ------------------------------------------------------------------ page builders

    private void buildDetail(ContentArea area, StackLayout stack) {
        // Room for the stat rows painted in renderDetail.
        stack.place(55);
        // The 55 reserved above is five stat rows of 11 each, which renderDetail draws from this
        // same top; adding a stat row there means raising the reserve here.
        stack.space(4);
        // Full width and 18 high, with an empty handler: it only shows the primary look with an
        // item icon.
        area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.kit.teleport_home"),
                button -> { }).withItemIcon(new ItemStack(Items.f_42584_)));
        stack.space(5);
        // Six actions, three of which have an empty value, so the caption shows the name alone for
        // those.
        List<SampleAction> actions = List.of(
                new SampleAction(KitCoins.pileIcon(), "gui.masuplots.kit.action_pay",
                        new TranslatableComponent("gui.masuplots.kit.bronze_amount", 35)),
                new SampleAction(new ItemStack(Items.f_42522_),
                        "gui.masuplots.kit.action_home", TextComponent.f_131282_),
                new SampleAction(new ItemStack(Items.f_42656_),
                        "gui.masuplots.kit.action_trust", new TextComponent("0/5")),
                new SampleAction(new ItemStack(Items.f_42614_),
                        "gui.masuplots.kit.action_transfer", TextComponent.f_131282_),
                new SampleAction(new ItemStack(Items.f_42383_),
                        "gui.masuplots.kit.action_flags",
                        new TranslatableComponent("gui.masuplots.kit.pvp_off")),
                new SampleAction(new ItemStack(Items.f_42438_),
                        "gui.masuplots.kit.action_shop_text",
                        TextComponent.f_131282_));
        int iconTop = stack.place(20);
        // Gives one left edge per action so 20-wide icons spread across the area from left to
        // right.
        int[] lefts = GridLayout.spreadEvenly(area.left(), area.right(), actions.size(), 20);
        // buildContent runs on every relayout, so old buttons are dropped; otherwise get(0) and
        // the caption loops would see buttons no longer on screen.
        detailActions.clear();
        for (int i = 0; i < actions.size(); i++) {
            SampleAction action = actions.get(i);
            IconButton button = IconButton.ofItem(lefts[i], iconTop, action.icon(),
                    new TranslatableComponent(action.nameKey()),
                    pressed -> selectDetailAction((IconButton) pressed))
                    .withValue(action.value())
                    .withoutTooltip();
            detailActions.add(area.add(button));
        }
        // Every rebuild creates new buttons, so the selection returns to the first action after
        // each relayout.
        detailActions.get(0).setSelected(true);
        // Room for the action caption painted in renderActionCaption.
        stack.space(3);
        stack.place(8);
        // The divider, then the listed-in-stores row.
        stack.space(6);
        // The 1-high divider lands at captionTop + 8 + 6, which renderDetail writes as captionTop
        // + 8 + 3 + 3.
        stack.place(1);
        stack.space(4);
        // The toggle row starts 5 below the divider top, the divider + 1 + 3 + 1 that renderDetail
        // uses to paint the row's label at toggleRowTop + 2.
        int toggleRowTop = stack.place(12);
        // A 20-wide toggle right-aligned to the area; its callback stores the state so the next
        // rebuild starts from it.
        area.add(new Toggle(area.right() - 20, toggleRowTop, 20, 12, listedInStores,
                new TranslatableComponent("gui.masuplots.kit.listed_in_stores"),
                on -> listedInStores = on));
    }

    private void selectDetailAction(IconButton pressed) {
        // Compares by identity and deselects every other button, so exactly one stays selected
        // when the pressed button is in the list.
        for (IconButton action : detailActions) {
            action.setSelected(action == pressed);
        }
    }

    private void buildParts(ContentArea area, StackLayout stack) {
        // One gap value used between the halves and between every row of this page.
        int gap = 4;
        // Buttons side by side in two halves, each variant next to a disabled twin.
        int[] halves = GridLayout.columnLefts(area.left(), area.width(), 2, gap);
        // The second column's width is used for both halves.
        int halfWidth = GridLayout.columnWidths(area.width(), 2, gap)[1];

        int primaryTop = stack.place(18);
        area.add(new VaultButton(halves[0], primaryTop, halfWidth, 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.kit.teleport"),
                button -> { }).withItemIcon(new ItemStack(Items.f_42584_)));
        // The right copy matches the left one; setting its f_93623_ to false below makes it the
        // twin that the comment above describes.
        VaultButton offline = area.add(new VaultButton(halves[1], primaryTop, halfWidth, 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.kit.teleport"),
                button -> { }).withItemIcon(new ItemStack(Items.f_42584_)));
        offline.f_93623_ = false;
        stack.space(gap);

        // The second row sets a primary and a secondary button side by side at the same height.
        int plainTop = stack.place(16);
        area.add(new VaultButton(halves[0], plainTop, halfWidth, 16, VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.kit.pay_amount", 140),
                button -> { }));
        area.add(new VaultButton(halves[1], plainTop, halfWidth, 16, VaultButton.Variant.SECONDARY,
                new TranslatableComponent("gui.masuplots.kit.set_home"),
                button -> { }));
        stack.space(gap);

        int secondaryTop = stack.place(16);
        // The left half takes a secondary button with f_93623_ set to false; the right half gets
        // LONG_NAME to show a label wider than its button.
        VaultButton disabled = area.add(new VaultButton(halves[0], secondaryTop, halfWidth, 16,
                VaultButton.Variant.SECONDARY,
                new TranslatableComponent("gui.masuplots.kit.set_home"),
                button -> { }));
        disabled.f_93623_ = false;
        area.add(new VaultButton(halves[1], secondaryTop, halfWidth, 16, VaultButton.Variant.SECONDARY,
                new TextComponent(LONG_NAME), button -> { }));
        stack.space(gap);

        // addIconRow and addChipRow each get only their row top from the stack and lay out their
        // widgets horizontally.
        addIconRow(area, stack.place(20));
        stack.space(gap);

        addChipRow(area, stack.place(16));
        stack.space(gap);

        // The amount field shows a bronze suffix; m_94144_ is given "140", the same number as the
        // pay button's label.
        AtlasTextField amount = area.add(new AtlasTextField(f_96547_, area.left(), stack.place(16),
                area.width(), 16).withSuffix(
                        new TranslatableComponent("gui.masuplots.kit.bronze")));
        amount.m_94144_("140");
        stack.space(gap);

        area.add(new AtlasTextField(f_96547_, area.left(),
                stack.place(16), area.width(), 16).withSearchGlyph().withPlaceholder(
                        new TranslatableComponent("gui.masuplots.kit.search_placeholder")));
        stack.space(gap);

        // The height for five lines is placed in the stack and also passed as the field's own
        // height, so the reserve and the widget agree.
        int linesHeight = MultiLineAtlasTextField.heightForLines(5);
        MultiLineAtlasTextField description = area.add(new MultiLineAtlasTextField(f_96547_,
                area.left(), stack.place(linesHeight), area.width(), linesHeight,
                new TranslatableComponent("gui.masuplots.kit.description_narration")));
        // The value is cut to at most the same 180 characters the field accepts; the Math.min
        // bound lets a shorter text pass whole.
        description.setMaxLength(180);
        description.setValue(DESCRIPTION.substring(0, Math.min(180, DESCRIPTION.length())));
        stack.space(6);

        // The row reserves 14 for 12-high toggles. The off toggle's left edge is right - 46, so
        // its right edge is right - 26, leaving a 6 gap before the on toggle at right - 20.
        int toggleTop = stack.place(14);
        area.add(new Toggle(area.right() - 20, toggleTop, 20, 12, true,
                new TranslatableComponent("gui.masuplots.kit.toggle_on_label"),
                on -> { }));
        area.add(new Toggle(area.right() - 40 - 6, toggleTop, 20, 12, false,
                new TranslatableComponent("gui.masuplots.kit.toggle_off_label"),
                on -> { }));
        stack.space(4);

        // Room for the divider, state badges, paragraph and coin piles painted in renderParts.
        stack.place(1);
        stack.space(3);
        // One 11-high row per PlotState, matching the loop in renderParts.
        stack.place(PlotState.values().length * 11);
        stack.space(4);

        // Same text, width, line limit 4 and line height 10 as renderParts uses to paint, followed
        // by 16 for the coin pile row.
        stack.place(KitPainter.wrappedTextHeight(DESCRIPTION, area.width(), 4, 10));
        stack.space(4);
        stack.place(16);
    }

    private void addIconRow(ContentArea area, int top) {
        // Item buttons step 24 to the right from the area's left edge; the third has f_93623_ set
        // to false.
        int cursor = area.left();
        var items = new ItemStack[] {
                KitCoins.pileIcon(),
                new ItemStack(Items.f_42522_),
                new ItemStack(Items.f_42656_)
        };
        String[] keys = {"gui.masuplots.kit.action_pay", "gui.masuplots.kit.action_home",
                "gui.masuplots.kit.action_trust"};
        for (int i = 0; i < items.length; i++) {
            IconButton button = area.add(IconButton.ofItem(cursor, top, items[i],
                    new TranslatableComponent(keys[i]), pressed -> { }));
            if (i == 2) {
                button.f_93623_ = false;
            }
            cursor += 24;
        }
        // Glyph buttons at the right end of the row: refresh, then a favourite star that toggles.
        int glyphTop = top + 2;
        // The refresh glyph starts at right - 36 and the star at right - 16; both are 16 wide with
        // a 4 gap, so the star ends at the area's right edge.
        int glyphLeft = area.right() - 32 - 4;
        area.add(IconButton.ofGlyph(glyphLeft, glyphTop, 16, BrowserAtlas.GLYPH_REFRESH,
                KitPainter.colors().onWood(),
                new TranslatableComponent("gui.masuplots.kit.refresh"), pressed -> { }));
        var favourite = area.add(IconButton.ofThemeIcon(glyphLeft + 16 + 4, glyphTop, 16, ThemeIcon.STAR,
                new TranslatableComponent("gui.masuplots.kit.favourite"),
                pressed -> ((IconButton) pressed).setSelected(!((IconButton) pressed).isSelected())));
        favourite.setSelected(true);
    }

    private void addChipRow(ContentArea area, int top) {
        int cursor = area.left();
        String[] keys = {"gui.masuplots.kit.chip_for_sale", "gui.masuplots.kit.chip_price",
                "gui.masuplots.kit.chip_seven_days"};
        var chips = new ArrayList<PresetChip>();
        for (int i = 0; i < keys.length; i++) {
            Component label = new TranslatableComponent(keys[i]);
            // Each chip is as wide as its label needs, with a 3 gap after it.
            int width = PresetChip.widthFor(label);
            chips.add(area.add(new PresetChip(cursor, top, width, 16, label, i == 0,
                    chip -> chips.forEach(other -> other.setSelected(other == chip)))));
            cursor += width + 3;
        }
    }

    private void buildLists(ContentArea area, StackLayout stack) {
        boolean wares = listTab == 1;
        // 40 is the wares toolbar: a 16 search field, a 4 gap, the 16 chip row and another 4 gap.
        int controlsHeight = wares ? 40 : 0;
        // The shops tail depends on how the selected shop's name and description wrap, which is
        // why changing selection triggers a relayout.
        int tail = wares ? waresDetailHeight() : shopsDetailHeight(area.width());
        int rowHeight = wares ? KitTheme.WARE_ROW_HEIGHT : KitTheme.SHOP_ROW_HEIGHT;

        // As many rows as fit beside the fixed parts, within the row limits.
        int spare = area.maxHeight() - (stack.height() + controlsHeight + listToDetailGap() + tail) - 4;
        // Spare is the height left after everything else, minus 4. For example, with maxHeight
        // 300, 20 used by the chips, the 40 controls, the gap of 8 and the wares tail of 73, spare
        // = 300 - 141 - 4 = 155; a row height of 20 gives 7 rows. A negative spare, and any result
        // under 3, is raised to MIN_LIST_ROWS.
        int rows = Math.max(MIN_LIST_ROWS, Math.min(MAX_LIST_ROWS, spare / rowHeight));

        if (wares) {
            addWaresToolbar(area, stack);
        }
        int listHeight = ScrollList.heightForRows(rows, rowHeight);
        int listTop = stack.place(listHeight);

        if (wares) {
            // The row callback maps the clicked ware back to its position with indexOf before
            // storing it.
            ScrollList<SampleWare> list = area.add(new ScrollList<>(area.left(), listTop,
                    area.width(), listHeight, rowHeight,
                    new TranslatableComponent("gui.masuplots.kit.tab_wares"), this::paintWareRow,
                    ware -> selectListRow(WARES.indexOf(ware))));
            list.setItems(WARES);
            // The list is new after each rebuild, so the selection is restored from the stored
            // index.
            list.setSelectedIndex(selectedWare);
        } else {
            ScrollList<SampleShop> list = area.add(new ScrollList<>(area.left(), listTop,
                    area.width(), listHeight, rowHeight,
                    new TranslatableComponent("gui.masuplots.kit.tab_shops"), this::paintShopRow,
                    shop -> selectListRow(SHOPS.indexOf(shop))));
            list.setItems(SHOPS);
            list.setSelectedIndex(selectedShop);
        }

        stack.space(listToDetailGap());
        // The detail block starts one listToDetailGap below the list, the same place
        // renderListDetail reaches through its divider offsets.
        int detailTop = stack.place(tail);
        // The button sits at the bottom of the detail; on the shops tab it leaves room for two icons.
        int buttonTop = detailTop + tail - 18;
        // 48 leaves a 4 gap before the star at right - 44, with the flag at right - 20; both icons
        // are 20 wide.
        int iconRoom = wares ? 0 : 48;
        area.add(new VaultButton(area.left(), buttonTop, area.width() - iconRoom, 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.kit.teleport"),
                button -> { }).withItemIcon(new ItemStack(Items.f_42584_)));
        if (!wares) {
            // Starting 1 above the button centres the 20-high icons on the 18-high button.
            int iconTop = buttonTop - 1;
            area.add(IconButton.ofThemeIcon(area.right() - 40 - 4, iconTop, 20,
                    ThemeIcon.STAR,
                    new TranslatableComponent("gui.masuplots.kit.favourite"),
                    pressed -> { }));
            area.add(IconButton.ofGlyph(area.right() - 20, iconTop, 20, BrowserAtlas.GLYPH_FLAG,
                    KitPainter.badOnWood(),
                    new TranslatableComponent("gui.masuplots.kit.report"), pressed -> { }));
        }
    }

    // ------------------------------------------------------------------ the list tabs

    private void selectListRow(int index) {
        // Stores the index for the visible tab only, leaving the other tab's selection as it was.
        if (listTab == 0) {
            selectedShop = index;
        } else {
            selectedWare = index;
        }
        // The shops detail height depends on the selected entry, so the layout is rebuilt to
        // resize the list and detail.
        requestRelayout();
    }

    /** The wares toolbar: a search field, then the filter and sort chips and a refresh button. */
    private void addWaresToolbar(ContentArea area, StackLayout stack) {
        // The toolbar is 16 + 4 + 16 + 4 high, the 40 that buildLists reserves as controlsHeight
        // before it calls this.
        area.add(new AtlasTextField(f_96547_, area.left(), stack.place(16), area.width(), 16)
                .withSearchGlyph().withPlaceholder(
                        new TranslatableComponent("gui.masuplots.kit.search_placeholder")));
        stack.space(4);
        int chipTop = stack.place(16);
        Component forSale = new TranslatableComponent("gui.masuplots.kit.chip_for_sale");
        Component byPrice = new TranslatableComponent("gui.masuplots.kit.chip_price");
        int forSaleWidth = PresetChip.widthFor(forSale);
        area.add(new PresetChip(area.left(), chipTop, forSaleWidth, 16, forSale, true, chip -> { }));
        area.add(new PresetChip(area.left() + forSaleWidth + 3, chipTop,
                PresetChip.widthFor(byPrice), 16, byPrice, false, chip -> { }));
        // A 16-wide refresh glyph right-aligned in the chip row.
        area.add(IconButton.ofGlyph(area.right() - 16, chipTop, 16, BrowserAtlas.GLYPH_REFRESH,
                KitPainter.colors().onWood(),
                new TranslatableComponent("gui.masuplots.kit.refresh"), pressed -> { }));
        stack.space(4);
    }

    private static int listToDetailGap() {
        // Used by buildLists both when sizing the list and when spacing the detail;
        // renderListDetail reaches the same offset as 3 + 1 + 1 + 3.
        return 8;
    }

    private int shopsDetailHeight(int width) {
        SampleShop shop = SHOPS.get(selectedShop);
        // Wrapping uses the same limits and line heights as renderListDetail: name up to 2 lines
        // of 11, description up to 4 lines of 10.
        int name = KitPainter.wrappedTextHeight(shop.name(), width, 2, 11);
        // For a one-line name and a two-line description this gives 11 + 11 + 20 + 2 + 11 + 4 + 18
        // = 77.
        int description = KitPainter.wrappedTextHeight(shop.description(), width, 4, 10);
        // name, owner line, description, gap, location, inset and button
        return name + 11 + description + 2 + 11 + 4 + 18;
    }

    /**
     * 73 is an 18 header, three 11-high lines, a 4 inset and the 18 button: 18 + 33 + 4 + 18.
     */
    private static int waresDetailHeight() {
        // item header, price, shop and stock lines, inset and button
        return 73;
    }

    // ------------------------------------------------------------------ row painters

    private void paintShopRow(PoseStack pose, SampleShop shop, int index, ScrollList.Row row,
                              int mouseX, int mouseY) {
        var colors = KitPainter.colors();
        // The star is centred vertically in the row; unfavourited shops draw it at KitTheme's
        // reduced opacity.
        KitPainter.icon(pose, ThemeIcon.STAR, row.left(),
                row.top() + (row.height() - ThemeIcon.STAR.height()) / 2,
                shop.favourite() ? 1F : KitTheme.UNFAVOURITED_STAR_OPACITY);
        // The owner gets at most a third of the row; the name takes the rest.
        int ownerWidth = KitPainter.font().m_92895_(shop.owner());
        // Example: with a 180-wide row and a 70-wide owner, the budget is 60, so the owner is
        // drawn from right - 60 and fitted into 60.
        int ownerBudget = Math.min(ownerWidth, (row.right() - row.left()) / 3);
        KitPainter.fittedText(pose, shop.owner(), row.right() - ownerBudget, row.textY(),
                ownerBudget, colors.label(), mouseX, mouseY);
        int nameLeft = row.left() + ThemeIcon.STAR.width() + 4;
        // The name gets what is left up to 6 before the owner's budget.
        KitPainter.fittedText(pose, shop.name(), nameLeft, row.textY(),
                row.right() - ownerBudget - 6 - nameLeft, colors.ink(), mouseX, mouseY);
    }

    private void paintWareRow(PoseStack pose, SampleWare ware, int index, ScrollList.Row row,
                              int mouseX, int mouseY) {
        // The item is drawn 2 left of the row and 1 below its top; the name starts past a 16-wide
        // icon plus 2.
        KitPainter.item(pose, new ItemStack(ware.item()), row.left() - 2, row.top() + 1);
        var groups = CoinGroups.forRow(ware.priceBronze(), KitCoins.tiers());
        // coinGroups is anchored at the row's right edge and returns the width it used, which is
        // taken off the name's width together with a 6 gap.
        int priceWidth = KitPainter.coinGroups(pose, groups, row.right(), row.textY());
        int nameLeft = row.left() + 16 + 2;
        KitPainter.fittedText(pose, ware.name(), nameLeft, row.textY(),
                row.right() - priceWidth - 6 - nameLeft, KitPainter.colors().ink(), mouseX, mouseY);
    }

    // ------------------------------------------------------------------ rendering

    @Override
    protected void renderContent(PoseStack pose, ContentArea area, int mouseX, int mouseY,
                                 float partialTick) {
        // Below the page chips.
        int top = area.top() + 16 + 4;

        // Each painter adds to the widgets that buildContent placed for the same page, so it runs
        // after that page's layout.
        switch (page) {
            case DETAIL -> renderDetail(pose, area, top, mouseX, mouseY);
            case PARTS  -> renderParts(pose, area);
            case LISTS  -> renderListDetail(pose, area, mouseX, mouseY);
        }
    }

    private void renderDetail(PoseStack pose, ContentArea area, int top, int mouseX, int mouseY) {
        var colors = KitPainter.colors();
        // Starts at the same top as buildDetail, so the five 11-high rows fill its 55 reserve.
        StackLayout stack = new StackLayout(top);
        statRow(pose, area, stack, "gui.masuplots.kit.stat_next_bill",
                new TranslatableComponent("gui.masuplots.kit.in_time", 6, 23),
                KitPainter.stateColour(PlotState.OWNED), mouseX, mouseY);
        statRow(pose, area, stack, "gui.masuplots.kit.stat_upkeep",
                new TranslatableComponent("gui.masuplots.kit.upkeep_value", 35, 7),
                colors.ink(), mouseX, mouseY);
        statRow(pose, area, stack, "gui.masuplots.kit.stat_prepaid",
                new TranslatableComponent("gui.masuplots.kit.prepaid_value", 2, 14),
                colors.ink(), mouseX, mouseY);
        statRow(pose, area, stack, "gui.masuplots.kit.stat_size",
                new TranslatableComponent("gui.masuplots.kit.size_value", 10, 10, 46),
                colors.ink(), mouseX, mouseY);
        statRow(pose, area, stack, "gui.masuplots.kit.stat_home",
                new TextComponent("305, 65, 1005"), colors.ink(), mouseX, mouseY);

        // The caption sits directly beneath the action row.
        int captionTop = detailActions.get(0).f_93621_ + 20 + 3;
        renderActionCaption(pose, area, captionTop);

        int divider = captionTop + 8 + 3 + 3;
        KitPainter.hairline(pose, area.left(), area.right(), divider);
        // divider + 1 + 3 + 1 lands 5 below the divider, where buildDetail placed the toggle row.
        int toggleRowTop = divider + 1 + 3 + 1;
        KitPainter.text(pose,
                new TranslatableComponent("gui.masuplots.kit.listed_in_stores"),
                area.left(), toggleRowTop + 2, colors.ink());
    }

    /** Centres the name and value of the hovered action, or else of the selected one. */
    private void renderActionCaption(PoseStack pose, ContentArea area, int y) {
        var colors = KitPainter.colors();
        // Starts with the first action. The second loop, checking m_198029_, runs after the
        // selection loop, so its match overrides the selected one; within a loop the last match
        // wins.
        IconButton shown = detailActions.get(0);
        for (IconButton action : detailActions) {
            if (action.isSelected()) {
                shown = action;
            }
        }
        for (IconButton action : detailActions) {
            if (action.m_198029_()) {
                shown = action;
            }
        }
        Component name = shown.name();
        Component value = shown.value();
        // An empty value drops the 6 gap, so the name alone is centred.
        int gap = value.getString().isEmpty() ? 0 : 6;
        int captionWidth = f_96547_.m_92852_(name) + gap + f_96547_.m_92852_(value);
        // Example: with an area 200 wide and a caption 80 wide, the caption starts 60 in from the
        // left.
        int left = area.left() + (area.width() - captionWidth) / 2;
        // The value is placed using the width that KitPainter.text returns for the name.
        int nameWidth = KitPainter.text(pose, name, left, y, colors.ink());
        if (gap > 0) {
            KitPainter.text(pose, value, left + nameWidth + gap, y, colors.label());
        }
    }

    private void renderParts(PoseStack pose, ContentArea area) {
        var colors = KitPainter.colors();

        // Find where the toggles and the description field were laid out.
        int toggleRowTop = 0;
        int descriptionBottom = 0;
        // Takes the f_93621_ of the last Toggle found; both toggles share one top, so either gives
        // the row. The description's bottom is its f_93621_ plus m_93694_. If nothing matches,
        // both stay 0.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof Toggle toggle) {
                toggleRowTop = toggle.f_93621_;
            }
            if (child instanceof MultiLineAtlasTextField field) {
                descriptionBottom = field.f_93621_ + field.m_93694_();
            }
        }
        KitPainter.text(pose,
                new TranslatableComponent("gui.masuplots.kit.toggles"),
                area.left(), toggleRowTop + 2, colors.ink());

        // Since the toggle row sits 6 below the description, the max picks toggleRowTop + 14, and
        // + 4 reaches the divider that buildParts placed.
        StackLayout stack = new StackLayout(Math.max(descriptionBottom, toggleRowTop + 12 + 2) + 4);
        KitPainter.hairline(pose, area.left(), area.right(), stack.place(1));
        stack.space(3);
        // One 11-high row per state, the height buildParts reserved as PlotState.values().length *
        // 11.
        for (PlotState state : PlotState.values()) {
            int rowTop = stack.place(11);
            KitPainter.text(pose,
                    new TranslatableComponent("gui.masuplots.kit.state_label"),
                    area.left(), rowTop, colors.label());
            KitPainter.stateBadge(pose, state, KitFormat.stateName(state), area.right(), rowTop);
        }

        stack.space(4);
        int paragraphTop = stack.place(KitPainter.wrappedTextHeight(DESCRIPTION, area.width(), 4, 10));
        KitPainter.wrappedText(pose, DESCRIPTION, area.left(), paragraphTop, area.width(), 4, colors.ink(), 10);

        // One coin pile per tier.
        stack.space(4);
        int tiersTop = stack.place(16);
        List<CoinTier> tiers = CoinArithmetic.VAULT_HUNTERS_TIERS;
        // One column per tier with a gap of 2; each pile is drawn 2 inside its column and its
        // label 8 below the pile's top.
        int[] lefts = GridLayout.columnLefts(area.left(), area.width(), tiers.size(), 2);
        for (int i = 0; i < tiers.size(); i++) {
            KitPainter.coinPile(pose, tiers.get(i), lefts[i] + 2, tiersTop);
            // Tier names are cut to at most four characters.
            String tag = KitCoins.name(tiers.get(i));
            // The Math.min bound keeps names shorter than four characters whole.
            KitPainter.text(pose, tag.substring(0, Math.min(4, tag.length())),
                    lefts[i], tiersTop + 8, colors.label());
        }
    }

    private void renderListDetail(PoseStack pose, ContentArea area, int mouseX, int mouseY) {
        var colors = KitPainter.colors();

        int listBottom = 0;
        // The list's bottom is its f_93621_ plus m_93694_, taken from the last ScrollList among
        // the children; it stays 0 if there is none.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof ScrollList<?> list) {
                listBottom = list.f_93621_ + list.m_93694_();
            }
        }
        int divider = listBottom + 3 + 1;
        KitPainter.hairline(pose, area.left(), area.right(), divider);
        // The detail starts 3 + 1 + 1 + 3 = 8 below the list, the same listToDetailGap that
        // buildLists spaced.
        StackLayout stack = new StackLayout(divider + 1 + 3);

        if (listTab == 0) {
            SampleShop shop = SHOPS.get(selectedShop);
            // Wraps with the same 2-line, 11-high limits as shopsDetailHeight, so the painted text
            // fills the reserved tail.
            int nameTop = stack.place(KitPainter.wrappedTextHeight(shop.name(), area.width(), 2, 11));
            KitPainter.wrappedText(pose, shop.name(), area.left(), nameTop, area.width(), 2,
                    colors.title(), 11);
            KitPainter.fittedText(pose,
                    new TranslatableComponent("gui.masuplots.kit.run_by", shop.owner()),
                    area.left(), stack.place(11), area.width(), colors.label(), mouseX, mouseY);
            int paragraphTop = stack.place(KitPainter.wrappedTextHeight(shop.description(), area.width(), 4, 10));
            KitPainter.wrappedText(pose, shop.description(), area.left(), paragraphTop, area.width(), 4,
                    colors.ink(), 10);
            stack.space(2);
            int locationTop = stack.place(11);
            // The location text is offset 9 to the right of the pin glyph.
            KitPainter.glyph(pose, BrowserAtlas.GLYPH_PIN, area.left(), locationTop, colors.label());
            KitPainter.text(pose, shop.location(), area.left() + 9, locationTop, colors.label());
        } else {
            SampleWare ware = WARES.get(selectedWare);
            // An 18-high header holding the item, with the name 20 to its right and 4 down.
            int headerTop = stack.place(18);
            KitPainter.item(pose, new ItemStack(ware.item()), area.left(), headerTop);
            KitPainter.fittedText(pose, ware.name(), area.left() + 20, headerTop + 4,
                    area.width() - 20, colors.title(), mouseX, mouseY);
            String spelled = CoinGroups.spelled(ware.priceBronze(), KitCoins.tiers(),
                    KitCoins::name, ", ");
            // A bundle of 1 uses the price_each wording; larger bundles use price_per with the
            // bundle count.
            Component price = ware.bundle() == 1
                    ? new TranslatableComponent("gui.masuplots.kit.price_each", spelled)
                    : new TranslatableComponent("gui.masuplots.kit.price_per", spelled, ware.bundle());
            KitPainter.fittedText(pose, price, area.left(), stack.place(11), area.width(), colors.ink(),
                    mouseX, mouseY);
            KitPainter.fittedText(pose, new TextComponent(ware.shop()), area.left(),
                    stack.place(11), area.width(), colors.label(), mouseX, mouseY);
            // The stock line is the third 11-high line, closing the 73 that waresDetailHeight
            // reserved.
            KitPainter.text(pose, new TranslatableComponent("gui.masuplots.kit.in_stock", ware.stock()), area.left(),
                    stack.place(11), colors.good());
        }
    }

    private static void statRow(PoseStack pose, ContentArea area, StackLayout stack,
                                String labelKey, Component value, int valueColour,
                                int mouseX, int mouseY) {
        // Each call takes the next 11 from the caller's stack, so the rows stack in call order.
        KitPainter.statRow(pose, new TranslatableComponent(labelKey), value,
                area.left(), area.right(), stack.place(11), valueColour, mouseX, mouseY);
    }
}
