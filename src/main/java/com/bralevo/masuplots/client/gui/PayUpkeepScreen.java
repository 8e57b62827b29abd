package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.GridLayout;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.client.gui.widget.PresetChip;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SPlotAction;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;

/**
 * Pays a plot's upkeep: clears any accumulated debt first, then buys pre-paid cycles.
 * A stat strip, the typed amount, a row of preset chips, a one-line summary of what the
 * amount buys, and one primary action.
 *
 * <p>The chips jump to fixed cycle counts (1, 4, 12) plus MAX, which fills in the most
 * whole cycles the current balance can pay for after the debt.
 */
public final class PayUpkeepScreen extends PlotSubScreen {

    /** Cycle counts the chips jump to, before the MAX chip. */
    private static final int[] CHIP_CYCLES = { 1, 4, 12 };
    /** Sentinel cycle count meaning "as many as the balance affords". */
    private static final int MAX_CHIP = -1;
    /**
     * Starts the amount at debt plus four cycles, and matches CHIP_CYCLES[1], so the chip selected
     * by default agrees with the prefilled amount. Keep the two in step.
     */
    private static final int DEFAULT_CYCLES = 4;

    /**
     * The extra slot is the MAX chip. Index CHIP_CYCLES.length is always MAX.
     */
    private static final int CHIP_COUNT = CHIP_CYCLES.length + 1;

    /**
     * Held outside the field so the typed amount survives a rebuild of the content; each build
     * puts it back into the new field.
     */
    private String amountText;
    /**
     * Changed only by chip clicks, never by typing, and reapplied to the chips on each rebuild.
     */
    private int selectedChip = 1; // the 4-cycle chip
    private int statsTop;
    private int coversTop;
    private VaultButton payButton;
    private final List<PresetChip> chips = new ArrayList<>();

    public PayUpkeepScreen(S2COpenPlotDetail detail, PlotDetailScreen parent) {
        super(new TranslatableComponent("gui.masuplots.pay_upkeep.title"), detail, parent);
        // For example, debt 30 and upkeep 50 prefill 30 + 50 × 4 = 230.
        amountText = Long.toString(amountForCycles(DEFAULT_CYCLES));
    }

    // -- server answer -----------------------------------------------------------------

    /** A fresh detail from the server goes back to the parent screen. */
    @Override
    public void refreshFromServer(S2COpenPlotDetail freshDetail) {
        // The server's answer ends this screen; the parent receives the fresh detail.
        returnToParentWith(freshDetail);
    }

    // -- the screen --------------------------------------------------------------------

    /**
     * Stat strip, amount field, preset chips, the summary line and the Pay button,
     * stacked top to bottom.
     */
    @Override
    protected int buildContent(LedgerScreen.ContentArea area) {
        StackLayout stack = new StackLayout(area.top());

        // The height reserved here must match the rows renderContent draws, which use the same
        // debt > 0 and prepaid > 0 conditions.
        statsTop = stack.place(statRowCount() * 11);

        stack.space(4);
        AtlasTextField amountField = area.add(new AtlasTextField(
            f_96547_, area.left(), stack.place(16), area.width(), 16)
            .withSuffix(new TranslatableComponent("gui.masuplots.common.bronze_unit")));
        amountField.m_94153_(PayUpkeepScreen::isDigitsOnly);
        amountField.m_94144_(amountText);
        amountField.m_94151_(this::onAmountEdited);
        m_94718_(amountField);

        stack.space(4);
        addChips(area, stack.place(16), amountField);

        stack.space(4);
        // One 11-pixel line, shared by the summary and any problem text.
        coversTop = stack.place(11);

        stack.space(4);
        payButton = area.add(new VaultButton(area.left(), stack.place(18),
            area.width(), 18, VaultButton.Variant.PRIMARY,
            TextComponent.f_131282_, b -> confirm())
            .withItemIcon(KitCoins.pileIcon()));
        // Brings the label and enabled state in line with the amount carried over from before the
        // rebuild.
        updatePayButton();

        return stack.height();
    }

    private int statRowCount() {
        int rows = 2; // upkeep, your coins
        if (detail.getAccumulatedDebtBronze() > 0L) rows++;
        if (detail.getPrePaidCycles() > 0) rows++;
        return rows;
    }

    /** Laid out by {@link GridLayout#columnLefts} across the content width. */
    private void addChips(LedgerScreen.ContentArea area, int top, AtlasTextField amountField) {
        chips.clear();
        int count = CHIP_COUNT;
        int[] lefts = GridLayout.columnLefts(area.left(), area.width(), count, KitTheme.CHIP_GAP);
        int[] widths = GridLayout.columnWidths(area.width(), count, KitTheme.CHIP_GAP);
        for (int index = 0; index < count; index++) {
            final int chipIndex = index;
            Component label = index < CHIP_CYCLES.length
                ? new TranslatableComponent("gui.masuplots.pay_upkeep.chip_cycles", CHIP_CYCLES[index])
                : new TranslatableComponent("gui.masuplots.pay_upkeep.chip_max");
            // The highlight follows selectedChip, so it survives a rebuild.
            chips.add(area.add(new PresetChip(lefts[index], top, widths[index], 16,
                label, index == selectedChip, chip -> onChipClicked(chipIndex, amountField))));
        }
    }

    private void onChipClicked(int chipIndex, AtlasTextField amountField) {
        selectedChip = chipIndex;
        for (int index = 0; index < chips.size(); index++) {
            chips.get(index).setSelected(index == chipIndex);
        }
        int cycles = chipIndex < CHIP_CYCLES.length ? CHIP_CYCLES[chipIndex] : MAX_CHIP;
        // amountForCycles already includes the debt.
        amountField.m_94144_(Long.toString(cycles == MAX_CHIP
            ? maxAffordableAmount() : amountForCycles(cycles)));
    }

    private void onAmountEdited(String text) {
        amountText = text;
        updatePayButton();
    }

    private static boolean isDigitsOnly(String text) {
        // An empty string passes, and typedAmount reads it as nothing typed. Eighteen digits stay
        // below Long.MAX_VALUE, which has nineteen.
        return text.chars().allMatch(Character::isDigit) && text.length() <= 18;
    }

    /** What {@code cycles} cycles cost: the catch-up debt first, then the runway. */
    private long amountForCycles(long cycles) {
        // For example, debt 30 and upkeep 50 for 3 cycles costs 30 + 150 = 180.
        return detail.getAccumulatedDebtBronze() + detail.getUpkeepBronze() * cycles;
    }

    /** The balance's worth: everything after the catch-up is used, floored to whole cycles. */
    private long maxAffordableAmount() {
        long perCycle = detail.getUpkeepBronze();
        // Clamped so a balance below the debt buys zero cycles rather than a negative count; MAX
        // then fills in the debt alone.
        long afterDebt = Math.max(0L, detail.getBalanceBronze() - detail.getAccumulatedDebtBronze());
        // A zero upkeep would divide by zero, so it counts as zero cycles. For example, balance
        // 250, debt 30, upkeep 50 gives 220 / 50 = 4 cycles, an amount of 230.
        long cycles = perCycle > 0L ? afterDebt / perCycle : 0L;
        return amountForCycles(cycles);
    }

    // -- the summary -------------------------------------------------------------------

    private long typedAmount() {
        // -1 marks an empty field; every caller below treats a negative value as "nothing typed".
        if (amountText.isEmpty()) return -1L;
        // The field filter caps input at 18 digits, so this cannot overflow.
        return Long.parseLong(amountText);
    }

    private long coveredCycles() {
        long amount = typedAmount();
        // A negative result from cyclesCoveredBy is read as falling short of the debt; see
        // problem().
        return amount < 0L ? -1L
            : UpkeepTimeline.cyclesCoveredBy(detail.getAccumulatedDebtBronze(),
                detail.getUpkeepBronze(), amount);
    }

    /**
     * What the typed amount is actually charged: the debt plus the whole cycles it
     * covers, or -1 when nothing is typed or it falls short of the debt.
     */
    private long chargedAmount() {
        long cycles = coveredCycles();
        return cycles < 0L ? -1L : amountForCycles(cycles);
    }

    private Component problem() {
        long amount = typedAmount();
        if (amount < 0L) {
            return new TranslatableComponent("gui.masuplots.pay_upkeep.error_enter_amount");
        }
        if (coveredCycles() < 0L) {
            // The amount doesn't reach the outstanding debt.
            return new TranslatableComponent("gui.masuplots.pay_upkeep.error_minimum",
                KitFormat.bronze(detail.getAccumulatedDebtBronze()));
        }
        // A charge of zero needs no debt and no paid cycles. It is refused only on OWNED; other
        // states accept it.
        if (chargedAmount() == 0L && KitFormat.state(detail.getState()) == PlotState.OWNED) {
            // On an owned plot a payment that buys nothing is refused; it must reach one cycle.
            return new TranslatableComponent("gui.masuplots.pay_upkeep.error_minimum",
                KitFormat.bronze(detail.getUpkeepBronze()));
        }
        // Funds are compared with the charge, not with the raw typed amount.
        if (chargedAmount() > detail.getBalanceBronze()) {
            return new TranslatableComponent("gui.masuplots.pay_upkeep.error_insufficient_funds");
        }
        return TextComponent.f_131282_;
    }

    private void updatePayButton() {
        if (payButton == null) return;
        long charged = chargedAmount();
        payButton.m_93666_(new TranslatableComponent("gui.masuplots.pay_upkeep.pay",
            KitFormat.bronze(Math.max(0L, charged))));
        // The button is enabled only while problem() reads as empty.
        payButton.f_93623_ = problem().getString().isEmpty();
    }

    private void confirm() {
        // Checked again here, apart from the button's enabled state.
        if (!problem().getString().isEmpty()) return;
        // The raw typed amount, not chargedAmount().
        MasuPlotsChannel.INSTANCE.sendToServer(
            new C2SPlotAction(C2SPlotAction.Action.PAY_UPKEEP, detail.getPlotId(), typedAmount()));
    }

    // -- rendering ---------------------------------------------------------------------

    @Override
    protected void renderContent(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY, float partialTick) {
        ThemeTextColors colors = KitPainter.colors();

        // Rows follow the same order and conditions as statRowCount, or the reserved strip height
        // drifts.
        StackLayout rows = new StackLayout(statsTop);
        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.upkeep"),
            KitCoins.detailGroups(detail.getUpkeepBronze()),
            new TranslatableComponent("gui.masuplots.common.per_days", KitFormat.cycleDays()),
            area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);

        if (detail.getAccumulatedDebtBronze() > 0L) {
            KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.debt"),
                KitCoins.detailGroups(detail.getAccumulatedDebtBronze()), TextComponent.f_131282_,
                area.left(), area.right(), rows.place(11), colors.bad(), mouseX, mouseY);
        }
        if (detail.getPrePaidCycles() > 0) {
            KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.plot_detail.prepaid"),
                KitFormat.cyclesWithDays(detail.getPrePaidCycles()), area.left(), area.right(),
                rows.place(11), colors.ink(), mouseX, mouseY);
        }

        KitPainter.coinStatRow(pose, new TranslatableComponent("gui.masuplots.pay_upkeep.your_coins"),
            KitCoins.detailGroups(detail.getBalanceBronze()), TextComponent.f_131282_,
            area.left(), area.right(), rows.place(11), colors.price(), mouseX, mouseY);

        renderCoversRow(pose, area, mouseX, mouseY);
    }

    private void renderCoversRow(PoseStack pose, LedgerScreen.ContentArea area, int mouseX, int mouseY) {
        ThemeTextColors colors = KitPainter.colors();
        // A problem takes the summary's place on the same line.
        Component problem = problem();
        if (!problem.getString().isEmpty()) {
            KitPainter.fittedText(pose, problem, area.left(), coversTop, area.width(), colors.bad(), mouseX, mouseY);
            return;
        }
        KitPainter.statRow(pose, new TranslatableComponent("gui.masuplots.pay_upkeep.buys"),
            KitFormat.cyclesWithDays(coveredCycles()), area.left(), area.right(), coversTop,
            colors.price(), mouseX, mouseY);
    }
}
