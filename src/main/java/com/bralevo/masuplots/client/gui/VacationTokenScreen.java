package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.GridLayout;
import com.bralevo.masuplots.client.gui.kit.KitFormat;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerColumn;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.ListRows;
import com.bralevo.masuplots.client.gui.kit.ScrollList;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.AtlasTextField;
import com.bralevo.masuplots.client.gui.widget.PresetChip;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SUseVacationToken;
import com.bralevo.masuplots.common.net.packet.S2COpenVacationGui;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.server.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * The "use vacation token" form: pick a plot from the list, choose a day count with the
 * preset chips (each in-range preset plus the server's maximum) or type one, then apply.
 * Apply is enabled only for an OWNED or GRACE plot and a day count from 1 up to the
 * maximum; applying sends the request and closes the screen.
 */
public final class VacationTokenScreen extends LedgerScreen {

    /** Quick-pick day counts; presets not below the maximum are dropped, the max chip covers them. */
    private static final int[] PRESET_DAYS = {1, 3, 7};
    /** The state mark at each row's left edge, and the space used beside it. */
    private static final int STATE_MARK_SIZE = 4;
    private static final int STATE_MARK_SPACE = 8;
    private static final int LIST_TO_FORM_GAP = 8;
    /** Longest days input the field accepts. */
    private static final int MAX_DAYS_DIGITS = 4;

    private final List<S2COpenVacationGui.VacationPlotEntry> plots;
    private final int maxDays;

    /** Survives rebuilds; null when there are no plots. */
    private UUID selectedPlotId;
    /** The days field's content; survives rebuilds. */
    private String daysText;

    /** Built in {@link #buildContent}, so null until the first layout pass. */
    private VaultButton applyButton;
    private final List<PresetChip> chips = new ArrayList<>();
    private final List<Integer> chipDays = new ArrayList<>();

    private int hairlineY;
    private int outcomeTop;

    public VacationTokenScreen(S2COpenVacationGui packet) {
        super(new TranslatableComponent("gui.masuplots.vacation_token.title"));
        this.plots = List.copyOf(packet.getPlots());
        // Raised to at least 1, so the range 1..maxDays is never empty and the max chip always has
        // a valid day count.
        this.maxDays = Math.max(1, packet.getMaxDays());
        // The field starts at the maximum, so the max chip also starts selected.
        this.daysText = Integer.toString(maxDays);
        if (!plots.isEmpty()) {
            // The first plot is preselected. With no plots, the selection stays null.
            this.selectedPlotId = plots.get(0).plotId;
        }
    }

    private S2COpenVacationGui.VacationPlotEntry selectedPlot() {
        // Found by id, so the selection survives rebuilds. An id missing from the list gives null.
        for (S2COpenVacationGui.VacationPlotEntry plot : plots) {
            if (plot.plotId.equals(selectedPlotId)) {
                return plot;
            }
        }
        return null;
    }

    @Override
    protected LedgerColumn.TitleStrip buildTitleStrip() {
        return LedgerColumn.TitleStrip.titled(m_96636_())
                .withNote(new TranslatableComponent("gui.masuplots.vacation_token.note_max_days", maxDays));
    }

    @Override
    protected int buildContent(ContentArea area) {
        StackLayout stack = new StackLayout(area.top());

        // The list gets the height left over after the fixed-height form below it.
        int formHeight = 1 + 3 + 16 + 4 + 16 + 4 + 11 + 4 + 18;
        int roomForList = area.maxHeight() - LIST_TO_FORM_GAP - formHeight;
        // The 15 px row height here must match the one given to ScrollList.
        int rows = ListRows.forItems(f_96544_, roomForList, 15, plots.size());
        int listHeight = ScrollList.heightForRows(rows, 15);
        ScrollList<S2COpenVacationGui.VacationPlotEntry> list = area.add(new ScrollList<>(
                area.left(), stack.place(listHeight), area.width(), listHeight,
                15, m_96636_(), this::paintRow,
                plot -> {
                    selectedPlotId = plot.plotId;
                    // A new selection can change whether apply is allowed.
                    updateApplyButton();
                }))
                .withEmptyText(new TranslatableComponent("gui.masuplots.vacation_token.no_owned_plots"));
        list.setItems(plots);
        // Restores the selection after a rebuild.
        list.setSelectedItem(selectedPlot());

        stack.space(4);
        hairlineY = stack.place(1);
        stack.space(3);

        AtlasTextField daysField = area.add(new AtlasTextField(f_96547_, area.left(), stack.place(16),
                area.width(), 16)
                .withSuffix(new TranslatableComponent("gui.masuplots.vacation_token.days_unit")));
        // At most four digits and no sign, so typedDays always parses into a non-negative int.
        daysField.m_94153_(VacationTokenScreen::isDaysInput);
        daysField.m_94144_(daysText);
        daysField.m_94151_(this::onDaysEdited);

        stack.space(4);
        // Chips write into the field, so the field must exist first.
        addChips(area, stack.place(16), daysField);

        stack.space(4);
        outcomeTop = stack.place(11);

        stack.space(4);
        applyButton = area.add(new VaultButton(area.left(), stack.place(18), area.width(), 18,
                VaultButton.Variant.PRIMARY,
                new TranslatableComponent("gui.masuplots.vacation_token.apply"), b -> apply())
                .withItemIcon(new ItemStack(ModItems.VACATION_TOKEN.get())));
        // The first check can run only now that the button exists.
        updateApplyButton();
        return stack.height();
    }

    /** One chip per in-range preset plus a max chip; the chip matching the field starts selected. */
    private void addChips(ContentArea area, int top, AtlasTextField daysField) {
        // Cleared because each rebuild adds the chips again.
        chips.clear();
        chipDays.clear();
        // maxDays 5 keeps 1 and 3 plus a max chip of 5. maxDays 1 leaves only the max chip.
        int[] presets = IntStream.of(PRESET_DAYS)
                .filter(day -> day < maxDays)
                .toArray();
        int count = presets.length + 1;
        int[] lefts = GridLayout.columnLefts(area.left(), area.width(), count, KitTheme.CHIP_GAP);
        int[] widths = GridLayout.columnWidths(area.width(), count, KitTheme.CHIP_GAP);
        for (int index = 0; index < count; index++) {
            int days = index < presets.length ? presets[index] : maxDays;
            Component label = index < presets.length
                    ? new TranslatableComponent("gui.masuplots.vacation_token.chip_days", days)
                    : new TranslatableComponent("gui.masuplots.vacation_token.chip_max");
            chipDays.add(days);
            chips.add(area.add(new PresetChip(lefts[index], top, widths[index], 16, label,
                    Integer.toString(days).equals(daysText),
                    chip -> daysField.m_94144_(Integer.toString(days)))));
        }
    }

    private static boolean isDaysInput(String value) {
        return value.length() <= MAX_DAYS_DIGITS && value.chars().allMatch(Character::isDigit);
    }

    /** Keeps the chips and the apply button in step with the days field. */
    private void onDaysEdited(String value) {
        daysText = value;
        for (int index = 0; index < chips.size(); index++) {
            // Exact text match, so "07" selects no chip.
            chips.get(index).setSelected(Integer.toString(chipDays.get(index)).equals(value));
        }
        updateApplyButton();
    }

    private int typedDays() {
        // Empty means 0, which fails the 1..maxDays check.
        return daysText.isEmpty() ? 0 : Integer.parseInt(daysText);
    }

    /** The reason the form cannot apply, or empty when it can. */
    private Component problem() {
        S2COpenVacationGui.VacationPlotEntry plot = selectedPlot();
        if (plot == null) {
            return new TranslatableComponent("gui.masuplots.vacation_token.error_select_plot");
        }
        PlotState state = KitFormat.state(plot.plotState);
        // Only OWNED and GRACE plots can take a token.
        if (state != PlotState.OWNED && state != PlotState.GRACE) {
            return new TranslatableComponent("gui.masuplots.vacation_token.error_state",
                    KitFormat.stateName(state));
        }
        int days = typedDays();
        if (days < 1 || days > maxDays) {
            return new TranslatableComponent("gui.masuplots.vacation_token.error_days", maxDays);
        }
        // An empty component means "no problem". Callers test getString().isEmpty().
        return TextComponent.f_131282_;
    }

    /** Guarded: the apply button does not exist before the first build. */
    private void updateApplyButton() {
        if (applyButton != null) {
            // Rechecked on every selection or days change, so the button never lags behind the
            // form.
            applyButton.f_93623_ = problem().getString().isEmpty();
        }
    }

    private void apply() {
        // Checked again at click time, not trusting the button state alone.
        if (!problem().getString().isEmpty()) {
            return;
        }
        MasuPlotsChannel.INSTANCE.sendToServer(new C2SUseVacationToken(selectedPlotId, typedDays()));
        m_7379_();
    }

    private void paintRow(PoseStack pose, S2COpenVacationGui.VacationPlotEntry plot, int index,
            ScrollList.Row row, int mouseX, int mouseY) {
        PlotState state = KitFormat.state(plot.plotState);
        // The state mark is centred vertically in the row.
        int markTop = row.top() + (row.height() - STATE_MARK_SIZE) / 2;
        KitPainter.fillRect(pose, row.left(), markTop,
                row.left() + STATE_MARK_SIZE, markTop + STATE_MARK_SIZE, KitPainter.stateColour(state));

        // A plot already on vacation shows how long its upkeep stays paused.
        long pausedFor = plot.currentVacationPausedUntilEpochMillis - System.currentTimeMillis();
        int noteWidth = 0;
        if (pausedFor > 0L) {
            noteWidth = KitPainter.textRight(pose,
                    new TranslatableComponent("gui.masuplots.vacation_token.paused_for",
                            KitFormat.duration(pausedFor)),
                    row.right(), row.textY(), KitPainter.accentColour()) + STATE_MARK_SPACE;
        }
        int nameLeft = row.left() + STATE_MARK_SPACE;
        KitPainter.fittedText(pose, plot.plotName, nameLeft, row.textY(),
                row.right() - noteWidth - nameLeft, KitPainter.colors().ink(), mouseX, mouseY);
    }

    @Override
    protected void renderContent(PoseStack pose, ContentArea area, int mouseX, int mouseY,
            float partialTick) {
        ThemeTextColors colors = KitPainter.colors();
        KitPainter.hairline(pose, area.left(), area.right(), hairlineY);
        Component problem = problem();
        if (!problem.getString().isEmpty()) {
            KitPainter.fittedText(pose, problem, area.left(), outcomeTop, area.width(),
                    colors.bad(), mouseX, mouseY);
            // A problem takes the place of the outcome line.
            return;
        }
        int days = typedDays();
        // A single day has its own translation key.
        Component outcome = days == 1
                ? new TranslatableComponent("gui.masuplots.vacation_token.pauses_upkeep_one")
                : new TranslatableComponent("gui.masuplots.vacation_token.pauses_upkeep", days);
        KitPainter.fittedText(pose, outcome, area.left(), outcomeTop,
                area.width(), colors.price(), mouseX, mouseY);
    }
}
