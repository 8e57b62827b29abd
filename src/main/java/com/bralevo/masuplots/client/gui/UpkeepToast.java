package com.bralevo.masuplots.client.gui;

import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.client.gui.kit.KitCoins;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.bralevo.masuplots.common.upkeep.UpkeepReminders;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;

/**
 * Upkeep reminder toast: a coin-pile icon on the left, the headline with an optional
 * "more" note on the first line, and the plot name with the amount in coins on the
 * second. The width fits the longer of the two lines, clamped between a minimum and a
 * maximum width.
 */
public final class UpkeepToast implements Toast {

    private static final long DISPLAY_MILLIS = 7000L;
    private static final int MIN_WIDTH = 172;
    private static final int MAX_WIDTH = 248;
    private static final int HEIGHT = 40;
    private static final int ICON_LEFT = 10;
    private static final int ICON_TOP = 12;
    private static final int TEXT_LEFT = 30;
    private static final int TEXT_RIGHT_INSET = 10;
    private static final int HEADLINE_TOP = 10;
    private static final int DETAIL_TOP = 21;

    /** The toast draws no hover, so the text helpers get this in place of a mouse position. */
    private static final int NO_MOUSE = -1;

    private final Component headline;
    private final UpkeepReminders.Status status;
    private final Component more;
    private final String plotName;
    private final long amountBronze;
    private final int width;

    public UpkeepToast(Component headline, UpkeepReminders.Status status, Component more,
            String plotName, long amountBronze) {
        this.headline = headline;
        this.status = status;
        this.more = more;
        this.plotName = plotName;
        this.amountBronze = amountBronze;
        // The width is worked out once here and read on every frame after.
        this.width = fittingWidth();
    }

    /** Sized to the longer of the two lines, within the width limits. */
    private int fittingWidth() {
        int headlineLine = KitPainter.font().m_92852_(headline) + moreWidth();
        int detailLine = KitPainter.font().m_92895_(plotName) + coinsWidth();
        // Example: a 100 px headline plus a 30 px note gives 130, and a 90 px detail line loses to
        // it. 30 + 130 + 10 = 170, which the lower limit raises to 172.
        int needed = TEXT_LEFT + Math.max(headlineLine, detailLine) + TEXT_RIGHT_INSET;
        // Text too long for the capped width is fitted into the space left in render.
        return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, needed));
    }

    /** The "more" note takes room only when it has text. */
    private int moreWidth() {
        // The 4 px is the gap between the note and the headline.
        return more.getString().isEmpty() ? 0 : KitPainter.font().m_92852_(more) + 4;
    }

    /** The coins take room only for a positive amount. */
    private int coinsWidth() {
        // A zero or negative amount draws no coins and reserves no room.
        return amountBronze > 0L
                ? KitPainter.coinGroupsWidth(KitCoins.rowGroups(amountBronze)) + 4
                : 0;
    }

    @Override
    public int m_7828_() {
        return width;
    }

    @Override
    public int m_94899_() {
        return HEIGHT;
    }

    @Override
    public Toast.Visibility m_7172_(PoseStack pose, ToastComponent toasts, long visibleMillis) {
        ThemeTextColors colors = KitPainter.colors();
        // The frame is inset 6 px on every side.
        int band = 6;
        int textRight = width - TEXT_RIGHT_INSET;
        KitPainter.painter(pose).plainFrame(band, band, width - 2 * band, HEIGHT - 2 * band);
        toasts.m_94929_().m_91291_().m_115218_(KitCoins.pileIcon(), ICON_LEFT, ICON_TOP);
        // Uses the same inputs as fittingWidth, so the room reserved here matches the width worked
        // out earlier.
        int moreWidth = moreWidth();
        if (moreWidth > 0) {
            KitPainter.textRight(pose, more, textRight, HEADLINE_TOP, colors.label());
        }
        // The headline gets what is left after the note. At width 172 with no note, that is 162 -
        // 30 = 132 px.
        KitPainter.fittedText(pose, headline, TEXT_LEFT, HEADLINE_TOP,
                textRight - TEXT_LEFT - moreWidth, KitPainter.upkeepStatusColour(status),
                NO_MOUSE, NO_MOUSE);
        int coinsWidth = coinsWidth();
        if (coinsWidth > 0) {
            KitPainter.coinGroups(pose, KitCoins.rowGroups(amountBronze), textRight, DETAIL_TOP);
        }
        KitPainter.fittedText(pose, plotName, TEXT_LEFT, DETAIL_TOP,
                textRight - TEXT_LEFT - coinsWidth, colors.ink(), NO_MOUSE, NO_MOUSE);
        // Shows for 7 seconds of visible time, then hides.
        return visibleMillis < DISPLAY_MILLIS ? Toast.Visibility.SHOW : Toast.Visibility.HIDE;
    }
}
