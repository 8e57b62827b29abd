/*
 * Shows one plot's stats and actions in the ledger and sends the player's choices to the server.
 * buildContent lays out stat rows, a teleport-home button, a centred row of icon actions and
 * optional switches, and records positions (statsTop, captionTop, togglesHairlineY, each toggle
 * row's top) that renderContent later paints at, so layout must run before painting. A repossessed
 * plot takes an early branch with only reclaim and teleport buttons. Actions either send
 * C2SPlotAction or C2SOpenShopSettings packets or build a sub-screen with this screen as its
 * parent. refreshFromServer swaps in a fresh detail packet and requests a relayout, which rebuilds
 * every button and row.
 */
package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.IconButton;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitRenderContext;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.Toggle;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SOpenMyPlots;
import com.bralevo.masuplots.common.net.packet.C2SOpenShopSettings;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.plot.PlotFlags;
import com.bralevo.masuplots.common.plot.PlotGreeting;
import com.bralevo.masuplots.common.plot.PlotState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The ledger's hub: one plot's stats and its actions. {@link PlotDetailActions} decides which
 * actions are available; a repossessed plot only offers reclaiming and teleporting home.
 */
public final class PlotDetailScreen extends LedgerScreen implements PlotDetailView {

    /**
     * Upper bound on the pixel gap between icon buttons; placeActionRow uses a smaller gap when
     * the row would not fit at this spacing.
     */
    private static final int ICON_GAP = 8;
    /** Marks an action whose caption shows a value rather than a price. */
    private static final long NO_PRICE = -1L;

    /**
     * Not final: refreshFromServer replaces it, and every getter call in layout and painting reads
     * whichever packet is current, so state, stats and available actions follow the latest server
     * data.
     */
    private S2COpenPlotDetail detail;

    public PlotDetailScreen(S2COpenPlotDetail detail) {
        // The title is taken from the first packet's display name, while buildTitleStrip reads the
        // current detail instead.
        super(new TextComponent(detail.getDisplayName()));
        this.detail = detail;
    }

    @Override
    public UUID detailPlotId() {
        return detail.getPlotId();
    }

    @Override
    public void refreshFromServer(S2COpenPlotDetail freshDetail) {
        this.detail = freshDetail;
        // The packet swap must come before requestRelayout, since buildContent reads detail to
        // decide rows, buttons and switches and clears the old action and toggle lists.
        requestRelayout();
    }

    /** An action's button plus what the caption row shows for it. */
    private record ActionEntry(IconButton button, Component value, long priceBronze) {}

    /**
     * Filled in buildContent in the order actions are added; that order is the left-to-right
     * button order, and the first entry is the caption's fallback when no button is hovered.
     */
    private final List<ActionEntry> actions = new ArrayList<>();

    private PlotState state() {
        return KitFormat.state(detail.getState());
    }

    private Set<PlotDetailActions.Action> available() {
        // Availability depends on both the plot state and the accumulated debt, so a refresh that
        // changes either can change which buttons appear.
        return PlotDetailActions.available(state(), detail.getAccumulatedDebtBronze());
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        PlotState state = state();
        return LedgerColumn.TitleStrip.titled(new TextComponent(detail.getDisplayName()))
                .withBack()
                .withNote(KitFormat.stateName(state), KitPainter.stateColourOnWood(state));
    }

    @Override
    protected void onBack() {
        // Going back only sends a C2SOpenMyPlots request; no screen is opened here.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SOpenMyPlots());
    }

    /** Top edge of the stat rows. */
    private int statsTop;
    /** The caption line showing the hovered action's name and value. */
    private int captionTop;

    @Override
    protected int buildContent(ContentArea area) {
        Set<PlotDetailActions.Action> available = available();
        StackLayout stack = new StackLayout(area.top());

        // Reserves 11 pixels per stat row; renderStats places each row with rows.place(11) from
        // statsTop, so statRowCount must count exactly the rows renderStats draws. A normal plot
        // with floors and debt but no prepaid cycles has 6 rows, so 66 pixels.
        statsTop = stack.place(statRowCount() * 11);

        stack.space(4);
        // Both lists are cleared before the repossessed branch returns, so a plot that becomes
        // repossessed on refresh leaves no stale caption or switches for renderContent to paint.
        actions.clear();
        toggleRows.clear();
        // On this branch captionTop and togglesHairlineY are not set, which renderContent
        // tolerates because it only reads them when actions or toggleRows are non-empty.
        if (available.contains(PlotDetailActions.Action.RECLAIM)) {
            addReclaimButtons(area, stack);
            return stack.height();
        }

        // A labelled primary button for teleporting home, with an ender pearl icon.
        area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                VaultButton.Variant.PRIMARY,
                new net.minecraft.network.chat.TranslatableComponent("gui.masuplots.plot_detail.teleport_home"),
                b -> sendAction(C2SPlotAction.Action.TELEPORT_HOME))
                .withItemIcon(new ItemStack(net.minecraft.world.item.Items.f_42584_)));

        stack.space(5);
        // The icon row gets a 20-pixel band, and placeActionRow puts every button's top at its
        // start.
        addActionRow(area, stack.place(20), available);
        stack.space(3);
        // An 8-pixel line under the icons where renderActionCaption draws the shown action's name
        // and value.
        captionTop = stack.place(8);

        // The hairline and its spacing are placed only when at least one switch follows, so a plot
        // with neither listing nor auto-pay ends right after the caption.
        if (available.contains(PlotDetailActions.Action.LISTING)
                || available.contains(PlotDetailActions.Action.AUTO_PAY)) {
            stack.space(6);
            togglesHairlineY = stack.place(1);
            stack.space(4);

            if (available.contains(PlotDetailActions.Action.LISTING)) {
                addListingToggle(area, stack);
            }
            if (available.contains(PlotDetailActions.Action.AUTO_PAY)) {
                addAutoPayToggle(area, stack);
            }
        }

        return stack.height();
    }

    /** Timer, upkeep, size and home, plus whichever of the optional rows apply. */
    private int statRowCount() {
        // The base four rows are timer, upkeep (or reclaim price), size and home; each condition
        // below must match its counterpart in renderStats.
        int rows = 4;
        if (detail.getFloorCount() > 0) {
            rows++;
        }
        if (showsDebt()) {
            rows++;
        }
        // Prepaid cycles are not counted for a repossessed plot even when the count is positive.
        if (state() != PlotState.REPOSSESSED && detail.getPrePaidCycles() > 0) {
            rows++;
        }
        return rows;
    }

    private boolean showsDebt() {
        // A repossessed plot shows its reclaim price instead of its debt.
        return detail.getAccumulatedDebtBronze() > 0L && state() != PlotState.REPOSSESSED;
    }

    /**
     * A repossessed plot gets only a full-width primary button for reclaiming it and a
     * secondary one for teleporting home.
     */
    private void addReclaimButtons(ContentArea area, StackLayout stack) {
        // Reclaiming goes through sendAction, so the packet carries RECLAIM with argument 0; the
        // client sends no price.
        area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.plot_detail.reclaim"),
                b -> sendAction(C2SPlotAction.Action.RECLAIM))
                .withItemIcon(KitCoins.pileIcon()));

        stack.space(4);
        area.add(new VaultButton(area.left(), stack.place(16), area.width(), 16,
                VaultButton.Variant.SECONDARY,
                new TranslatableComponent("gui.masuplots.plot_detail.teleport_home_secondary"),
                b -> sendAction(C2SPlotAction.Action.TELEPORT_HOME)));
    }

    /**
     * Adds an icon button for each available action, then centres them as a group. The buttons
     * show no tooltip; the caption row names the hovered one instead.
     */
    private void addActionRow(ContentArea area, int top, Set<PlotDetailActions.Action> available) {
        // Paying opens PayUpkeepScreen rather than sending a packet, and the caption shows debt
        // plus one upkeep: with 300 bronze of debt and 200 of upkeep, 500 bronze is shown as coin
        // groups.
        if (available.contains(PlotDetailActions.Action.PAY_UPKEEP)) {
            addAction(KitCoins.pileIcon(), "gui.masuplots.plot_detail.action_pay", TextComponent.f_131282_,
                    detail.getAccumulatedDebtBronze() + detail.getUpkeepBronze(),
                    () -> f_96541_.m_91152_(new PayUpkeepScreen(detail, this)));
        }
        if (available.contains(PlotDetailActions.Action.SET_HOME)) {
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42522_),
                    "gui.masuplots.plot_detail.action_set_home",
                    new TranslatableComponent("gui.masuplots.plot_detail.action_set_home_value"), NO_PRICE,
                    () -> sendAction(C2SPlotAction.Action.SET_HOME));
        }
        if (available.contains(PlotDetailActions.Action.TRUST)) {
            // How many players are trusted, out of the cap.
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42656_),
                    "gui.masuplots.plot_detail.action_trust",
                    new TranslatableComponent("gui.masuplots.common.count_of",
                            detail.getTrustedPlayers().size(), detail.getTrustedCap()), NO_PRICE,
                    () -> f_96541_.m_91152_(new ManageTrustScreen(detail, this)));
        }
        if (available.contains(PlotDetailActions.Action.TRANSFER)) {
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42614_),
                    "gui.masuplots.plot_detail.action_transfer", TextComponent.f_131282_, NO_PRICE,
                    () -> f_96541_.m_91152_(new TransferPlotScreen(detail, this)));
        }
        if (available.contains(PlotDetailActions.Action.FLAGS)) {
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42383_),
                    "gui.masuplots.plot_detail.action_flags", flagsValue(), NO_PRICE,
                    () -> f_96541_.m_91152_(new PlotFlagsScreen(detail, this)));
        }
        if (available.contains(PlotDetailActions.Action.SHOP_TEXT)) {
            // The shop settings screen is opened by the server.
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42438_),
                    "gui.masuplots.plot_detail.action_shop_text", shopTextValue(), NO_PRICE,
                    () -> MasuPlotsChannel.INSTANCE.sendToServer(
                            new C2SOpenShopSettings(detail.getPlotId())));
        }
        if (available.contains(PlotDetailActions.Action.GREETING)) {
            addAction(new ItemStack(net.minecraft.world.item.Items.f_42777_),
                    "gui.masuplots.plot_detail.action_greeting", greetingValue(), NO_PRICE,
                    () -> f_96541_.m_91152_(new PlotGreetingScreen(detail, this)));
        }

        // Positions are assigned only after all entries exist, because the gap and centring depend
        // on the button count.
        placeActionRow(area, top);
    }

    private void addAction(ItemStack icon, String nameKey, Component value, long priceBronze,
                           Runnable onPress) {
        // Created at 0,0 because placeActionRow later writes the real coordinates into f_93620_
        // and f_93621_; the value goes on the button and also into the entry, where the caption
        // reads it.
        IconButton button = IconButton.ofItem(0, 0, icon, new TranslatableComponent(nameKey),
                        b -> onPress.run())
                .withValue(value)
                .withoutTooltip();
        actions.add(new ActionEntry(button, value, priceBronze));
    }

    private void placeActionRow(ContentArea area, int top) {
        if (actions.isEmpty()) {
            return;
        }
        int count = actions.size();
        // One button needs no gap. Otherwise the space left after the buttons is split over count
        // - 1 gaps and capped at ICON_GAP: if ICON_BUTTON_SIZE were 20, three buttons in 120
        // pixels give min(8, 60 / 2) = 8.
        int gap = count == 1 ? 0
                : Math.min(ICON_GAP, (area.width() - count * KitTheme.ICON_BUTTON_SIZE) / (count - 1));
        int rowWidth = count * KitTheme.ICON_BUTTON_SIZE + (count - 1) * gap;
        // Continuing that example, rowWidth = 3·20 + 2·8 = 76, so the first button starts (120 -
        // 76) / 2 = 22 pixels in.
        int cursor = area.left() + (area.width() - rowWidth) / 2;
        for (ActionEntry action : actions) {
            action.button().f_93620_ = cursor;
            action.button().f_93621_ = top;
            area.add(action.button());
            cursor += KitTheme.ICON_BUTTON_SIZE + gap;
        }
    }

    /** What one on/off switch needs to paint itself and hand out its hint. */
    private record ToggleRow(String labelKey, Toggle toggle, int top, String hintKey) {}

    /**
     * Assigned only when a switch is added; renderToggleRows draws the separating line here.
     */
    private int togglesHairlineY;
    /**
     * Rebuilt on each layout; every row keeps its top, so painting and the hover check use the
     * same 12-pixel band.
     */
    private final List<ToggleRow> toggleRows = new ArrayList<>();

    private void addListingToggle(ContentArea area, StackLayout stack) {
        // Listing needs shop text: without it the switch is disabled and its hint says why.
        // An open shop can always be switched off.
        boolean canList = detail.isShopOpen() || !detail.getShopMessage().trim().isEmpty();
        // The returned toggle's f_93623_ is set to canList, and renderToggleRows reads that field
        // to mute the label; the hint key is null when listing is allowed, so no tooltip appears
        // then.
        addToggleRow(area, stack, "gui.masuplots.plot_detail.listed_in_stores",
                detail.isShopOpen(), C2SPlotAction.Action.TOGGLE_SHOP_OPEN,
                canList ? null : "gui.masuplots.plot_detail.shop_text_required")
                .f_93623_ = canList;
    }

    private void addAutoPayToggle(ContentArea area, StackLayout stack) {
        // The hint follows the current auto-pay value, so after a refresh the hint changes along
        // with the switch.
        addToggleRow(area, stack, "gui.masuplots.plot_detail.auto_pay", detail.isAutoPay(),
                C2SPlotAction.Action.TOGGLE_AUTO_PAY,
                detail.isAutoPay() ? "gui.masuplots.plot_detail.auto_pay_on_hint"
                        : "gui.masuplots.plot_detail.auto_pay_off_hint");
    }

    private Toggle addToggleRow(ContentArea area, StackLayout stack, String labelKey,
                                boolean on, C2SPlotAction.Action action, String hintKey) {
        if (!toggleRows.isEmpty()) {
            // The first row gets no leading space; each later row is pushed 4 pixels below the one
            // before.
            stack.space(4);
        }
        int top = stack.place(12);
        // The switch sits flush with the right edge; flipping it sends the chosen state as 1 or 0
        // in the packet's numeric argument, for whichever action was passed in.
        Toggle toggle = area.add(new Toggle(area.right() - KitTheme.TOGGLE_WIDTH, top, KitTheme.TOGGLE_WIDTH, KitTheme.TOGGLE_HEIGHT, on,
                new TranslatableComponent(labelKey),
                wanted -> MasuPlotsChannel.INSTANCE.sendToServer(
                        new C2SPlotAction(action, detail.getPlotId(), wanted ? 1L : 0L))));
        toggleRows.add(new ToggleRow(labelKey, toggle, top, hintKey));
        return toggle;
    }

    private Component flagsValue() {
        // Each flag reads as on only if it is both set on the plot and available on the server.
        return new TranslatableComponent("gui.masuplots.plot_detail.action_flags_value",
                KitFormat.onOff(isFlagInEffect(PlotFlags.FLAG_PVP)),
                KitFormat.onOff(isFlagInEffect(PlotFlags.FLAG_MOBS)));
    }

    private boolean isFlagInEffect(int bit) {
        // Example: a plot with the PvP bit set but absent from the available flags shows PvP as
        // off here, even though the bit is still set.
        return PlotFlags.has(detail.getFlags(), bit) && PlotFlags.has(detail.getAvailableFlags(), bit);
    }

    /** Shows the shop text's length against its 180-character cap, not the text itself. */
    private Component shopTextValue() {
        // Emptiness is judged after trimming, but the count uses the untrimmed length: a message
        // of two spaces shows the empty text, while " hi " counts 4 against 180.
        return detail.getShopMessage().trim().isEmpty()
                ? new TranslatableComponent("gui.masuplots.plot_detail.action_shop_text_empty")
                : new TranslatableComponent("gui.masuplots.common.count_of",
                detail.getShopMessage().length(), 180);
    }

    private Component greetingValue() {
        // PlotGreeting.isSet decides from title and subtitle together; the caption shows only
        // whether a greeting exists, not its text.
        return new TranslatableComponent(PlotGreeting.isSet(
                detail.getGreetingTitle(), detail.getGreetingSubtitle())
                ? "gui.masuplots.plot_detail.action_greeting_set"
                : "gui.masuplots.plot_detail.action_greeting_none");
    }

    private void sendAction(C2SPlotAction.Action action) {
        // Used for one-shot actions; the numeric argument here is always 0, unlike the switches,
        // which send 1 or 0.
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SPlotAction(action, detail.getPlotId(), 0L));
    }

    @Override
    protected void renderContent(PoseStack pose, ContentArea area, int mouseX, int mouseY,
                                 float partialTick) {
        // Stats are painted every frame; the caption and switches only when buildContent created
        // them, which also keeps captionTop and togglesHairlineY from being read unset.
        renderStats(pose, area, mouseX, mouseY);
        if (!actions.isEmpty()) {
            renderActionCaption(pose, area);
        }
        if (!toggleRows.isEmpty()) {
            renderToggleRows(pose, area, mouseX, mouseY);
        }
    }

    private void renderStats(PoseStack pose, ContentArea area, int mouseX, int mouseY) {
        ThemeTextColors colors = KitPainter.colors();
        // Starts at the statsTop recorded in buildContent and steps 11 pixels per row, so the call
        // order below is the on-screen order.
        StackLayout rows = new StackLayout(statsTop);
        PlotState state = state();
        PlotTimer timer = timer(state);
        // The timer row is coloured by plot state; the other rows use the theme's price, bad or
        // ink colours.
        KitPainter.statRow(pose, timer.label(), timer.remaining(),
                area.left(), area.right(), rows.place(11),
                KitPainter.stateColour(state), mouseX, mouseY);

        if (state == PlotState.REPOSSESSED) {
            // A repossessed plot shows the price to reclaim it instead of its upkeep.
            KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.reclaim_price"),
                    KitCoins.detailGroups(detail.getPriceBronze()), TextComponent.f_131282_, area.left(), area.right(),
                    rows.place(11), colors.price(), mouseX, mouseY);
        } else {
            // The upkeep row adds a per-days suffix built from KitFormat.cycleDays().
            KitPainter.coinStatRow(pose,
                    new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
                    KitCoins.detailGroups(detail.getUpkeepBronze()),
                    new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
                    area.left(), area.right(), rows.place(11),
                    colors.price(), mouseX, mouseY);
        }
        if (showsDebt()) {
            KitPainter.coinStatRow(pose,
                    new TranslatableComponent("gui.masuplots.plot_detail.debt"),
                    KitCoins.detailGroups(detail.getAccumulatedDebtBronze()),
                    TextComponent.f_131282_, area.left(), area.right(), rows.place(11),
                    colors.bad(), mouseX, mouseY);
        }
        if (state != PlotState.REPOSSESSED && detail.getPrePaidCycles() > 0) {
            // Prepaid cycles, together with the days they cover.
            KitPainter.statRow(pose,
                    new TranslatableComponent("gui.masuplots.plot_detail.prepaid"),
                    KitFormat.cyclesWithDays(detail.getPrePaidCycles()), area.left(), area.right(),
                    rows.place(11), colors.ink(), mouseX, mouseY);
        }
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.size"),
                KitFormat.size(detail.getFootprintW(), detail.getFootprintL(), detail.getHeightBlocks()),
                area.left(), area.right(), rows.place(11), colors.ink(), mouseX, mouseY);
        if (detail.getFloorCount() > 0) {
            KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.floors"),
                    new TextComponent(String.valueOf(detail.getFloorCount())), area.left(), area.right(),
                    rows.place(11), colors.ink(), mouseX, mouseY);
        }
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.home"),
                KitFormat.position(detail.getHomePos()), area.left(), area.right(),
                rows.place(11), colors.ink(), mouseX, mouseY);
    }

    /** This plot's due date, grace, frozen or repossession window, expressed as one timer row. */
    private PlotTimer timer(PlotState state) {
        return PlotTimer.of(state, detail.getNextUpkeepDueEpochMillis(),
                detail.getPrePaidCycles(), detail.getGraceEndsAtEpochMillis(),
                detail.getFrozenEndsAtEpochMillis(),
                detail.getRepossessionWindowEndsAtEpochMillis());
    }

    /**
     * The hovered button's name (or the first button's) followed by its value or price,
     * centred together.
     */
    private void renderActionCaption(PoseStack pose, ContentArea area) {
        ThemeTextColors colors = KitPainter.colors();
        // Defaults to the first action; the loop does not break, so if more than one button
        // reported m_198029_, the last one would be shown.
        ActionEntry shown = actions.get(0);
        for (ActionEntry action : actions) {
            if (action.button().m_198029_()) {
                shown = action;
            }
        }
        Component name = shown.button().name();
        // NO_PRICE (-1) separates priced actions, drawn as coin groups, from value actions, drawn
        // as text; a priced action always counts as having a value.
        boolean hasPrice = shown.priceBronze() != NO_PRICE;
        boolean hasValue = hasPrice || !shown.value().getString().isEmpty();
        int valueWidth = hasPrice
                ? KitPainter.coinGroupsWidth(KitCoins.rowGroups(shown.priceBronze()))
                : f_96547_.m_92852_(shown.value());

        // The name leads, the value follows six pixels after it.
        int gap = hasValue ? 6 : 0;
        int totalWidth = f_96547_.m_92852_(name) + gap + (hasValue ? valueWidth : 0);
        // Centres name and value as one block; Math.max keeps the block at the left edge when it
        // is wider than the area. Example: area 160 wide, total 120, so the name starts 20 pixels
        // in.
        int left = area.left() + Math.max(0, (area.width() - totalWidth) / 2);
        // The width returned by this text call, not the measured one, positions the value.
        int nameWidth = KitPainter.text(pose, name, left, captionTop, colors.ink());
        if (!hasValue) {
            return;
        }
        int valueLeft = left + nameWidth + gap;
        if (hasPrice) {
            // Coin groups receive valueLeft + valueWidth, the end of the span reserved for the
            // value, whereas text values are drawn from valueLeft.
            KitPainter.coinGroups(pose, KitCoins.rowGroups(shown.priceBronze()),
                    valueLeft + valueWidth, captionTop);
        } else {
            KitPainter.text(pose, shown.value(), valueLeft, captionTop, colors.label());
        }
    }

    private void renderToggleRows(PoseStack pose, ContentArea area, int mouseX, int mouseY) {
        ThemeTextColors colors = KitPainter.colors();
        KitPainter.hairline(pose, area.left(), area.right(), togglesHairlineY);
        for (ToggleRow row : toggleRows) {
            // Reads the same field addListingToggle set, so a switch blocked for lack of shop text
            // gets a muted label.
            boolean enabled = row.toggle().f_93623_;
            // Nudged down so the label vertically centres on its 12px switch.
            KitPainter.text(pose, new TranslatableComponent(row.labelKey()), area.left(), row.top() + 2,
                    enabled ? colors.ink() : colors.muted());

            // Hovering a row shows its hint, if it has one.
            boolean overRow = mouseX >= area.left() && mouseX < area.right()
                    && mouseY >= row.top() && mouseY < row.top() + 12;
            if (overRow && row.hintKey() != null) {
                // Wrapped to at most four lines of 150 pixels.
                String hint = new TranslatableComponent(row.hintKey()).getString();
                // Each wrapped line becomes its own TextComponent for the tooltip, which is
                // offered only while the pointer is inside that row's band.
                KitRenderContext.offerTooltip(
                        TextLayout.wrap(hint, 150, 4, f_96547_::m_92895_).stream()
                                .<Component>map(TextComponent::new).toList());
            }
        }
    }

}
