package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.client.gui.kit.KitTheme;
import com.bralevo.masuplots.client.gui.kit.LedgerScreen;
import com.bralevo.masuplots.client.gui.kit.StackLayout;
import com.bralevo.masuplots.client.gui.widget.Toggle;
import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SSetFlag;
import com.bralevo.masuplots.common.net.packet.S2COpenPlotDetail;
import com.bralevo.masuplots.common.plot.PlotFlags;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.TranslatableComponent;

/**
 * The plot's flag switches (PvP and mob spawning), each with a description. A flag the server
 * doesn't allow is shown muted, with a note saying it is turned off on the server.
 */
public final class PlotFlagsScreen extends PlotSubScreen {

    /**
     * Descriptions and the note wrap to at most 2 lines of 10px, so each reserves at most 20px.
     */
    private static final int DESCRIPTION_LINES = 2;
    private static final int DESCRIPTION_LINE_HEIGHT = 10;

    /**
     * Which flag a row governs and its name and description keys. Which description applies
     * right now is decided by {@link PlotFlags#noteFor}.
     */
    private record FlagRow(int bit, String nameKey, String descriptionKey) {}

    /** Where a row landed once the strings were measured: its label row, then its description. */
    private record PlacedRow(FlagRow flag, int top, int descriptionTop) {}

    /**
     * These bits must match the ones PlotDetailScreen reads for its flags caption, 1 and then 2.
     */
    private static final List<FlagRow> FLAGS = List.of(
            new FlagRow(PlotFlags.FLAG_PVP, "gui.masuplots.plot_flags.pvp",
                    "gui.masuplots.plot_flags.pvp_description"),
            new FlagRow(PlotFlags.FLAG_MOBS, "gui.masuplots.plot_flags.mob_spawning",
                    "gui.masuplots.plot_flags.mob_spawning_description")
    );

    private final List<PlacedRow> placedRows = new ArrayList<>();
    private int noteHairlineY;
    private int noteTop;

    public PlotFlagsScreen(S2COpenPlotDetail detail, PlotDetailScreen parent) {
        super(new TranslatableComponent("gui.masuplots.plot_flags.title"), detail, parent);
    }

    @Override
    protected int buildContent(ContentArea area) {
        StackLayout stack = new StackLayout(area.top());
        // Cleared so that a rebuild after a refresh does not draw the rows twice.
        placedRows.clear();

        for (FlagRow flag : FLAGS) {
            int rowTop = stack.place(16);
            // The description is measured and wrapped to at most two lines.
            int descriptionTop = stack.place(KitPainter.wrappedTextHeight(
                    text(descriptionKey(flag)), area.width(), DESCRIPTION_LINES,
                    DESCRIPTION_LINE_HEIGHT));
            stack.space(4);
            placedRows.add(new PlacedRow(flag, rowTop, descriptionTop));

            boolean set = PlotFlags.has(detail.getFlags(), flag.bit());
            // The switch is enabled only if the flag is set or allowed, so a flag that is off and
            // forbidden by the server cannot be turned on.
            Toggle toggle = area.add(new Toggle(area.right() - KitTheme.TOGGLE_WIDTH, rowTop, KitTheme.TOGGLE_WIDTH, KitTheme.TOGGLE_HEIGHT, set,
                    new TranslatableComponent(flag.nameKey()),
                    on -> MasuPlotsChannel.INSTANCE.sendToServer(
                            new C2SSetFlag(detail.getPlotId(), flag.bit(), on))));
            // A flag that's currently on may always be switched off, even if the server no
            // longer allows it.
            toggle.f_93623_ = set || isAvailable(flag);
        }

        noteHairlineY = stack.place(1);
        stack.space(3);
        // The note gets the same two-line cap as the descriptions.
        noteTop = stack.place(KitPainter.wrappedTextHeight(
                text("gui.masuplots.plot_flags.note"), area.width(), DESCRIPTION_LINES,
                DESCRIPTION_LINE_HEIGHT));

        return stack.height();
    }

    private boolean isAvailable(FlagRow flag) {
        return PlotFlags.has(detail.getAvailableFlags(), flag.bit());
    }

    /** The description key that fits this flag's current availability on the server. */
    private String descriptionKey(FlagRow flag) {
        // The switch expression covers every note kind, so a new kind will not compile until it is
        // given a key here.
        return switch (PlotFlags.noteFor(flag.bit(), detail.getAvailableFlags(),
                detail.isHostileSpawningOff())) {
            case DESCRIPTION -> flag.descriptionKey();
            case TURNED_OFF_ON_SERVER -> "gui.masuplots.plot_flags.turned_off_on_server";
            case HOSTILES_OFF_ON_SERVER -> "gui.masuplots.plot_flags.mob_spawning_hostiles_off";
        };
    }

    /** The key's translated text. */
    private static String text(String key) {
        return new TranslatableComponent(key).getString();
    }

    @Override
    protected void renderContent(PoseStack pose, ContentArea area, int mouseX, int mouseY, float partialTick) {
        ThemeTextColors colors = KitPainter.colors();
        // Nudged down so each label row vertically centres on its 12px switch.
        int labelOffset = 2;

        for (PlacedRow row : placedRows) {
            // The label is muted by server availability alone, even while its switch stays enabled
            // because the flag is on.
            KitPainter.text(pose, new TranslatableComponent(row.flag().nameKey()), area.left(), row.top() + labelOffset,
                    isAvailable(row.flag()) ? colors.ink() : colors.muted());
            KitPainter.wrappedText(pose, text(descriptionKey(row.flag())), area.left(), row.descriptionTop(),
                    area.width(), DESCRIPTION_LINES, colors.label(), DESCRIPTION_LINE_HEIGHT);
        }

        KitPainter.hairline(pose, area.left(), area.right(), noteHairlineY);
        KitPainter.wrappedText(pose, text("gui.masuplots.plot_flags.note"), area.left(), noteTop,
                area.width(), DESCRIPTION_LINES, colors.muted(), DESCRIPTION_LINE_HEIGHT);
    }
}
