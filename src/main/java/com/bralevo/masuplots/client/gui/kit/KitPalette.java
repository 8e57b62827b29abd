package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masugui.client.api.MasuTheme;
import com.bralevo.masugui.client.api.ThemeTextColors;
import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepReminders;

/**
 * Colours that the stock {@link com.bralevo.masugui.client.api.ThemeTextColors} roles do not name:
 * the plot-state chip colours, the warning tone and the accent.
 */
public final class KitPalette {

    /**
     * A light body takes the LEDGER tone and a dark body the NIGHT tone; the repossessed pair
     * below follows the same rule.
     */
    private static final int LEDGER_WARNING = 0xFFB45309;
    private static final int NIGHT_WARNING = 0xFFF0B446;
    private static final int LEDGER_REPOSSESSED = 0xFF9E1B3A;
    private static final int NIGHT_REPOSSESSED = 0xFFD95B6A;
    private static final int ACCENT_RGB = 0xC9B3E0;

    private KitPalette() {
    }

    /**
     * The chip colour for a plot state, on the theme's body.
     */
    public static int stateColour(PlotState state, MasuTheme theme) {
        // The switch has no default, so a new PlotState constant stops this compiling until it is
        // given a colour.
        ThemeTextColors colors = theme.colors();
        return switch (state) {
            case AVAILABLE -> colors.good();
            case OWNED -> colors.price();
            case GRACE -> warning(theme);
            case FROZEN -> colors.bad();
            // Repossessed has no theme role, so it uses the fixed pair above, chosen by whether
            // the body is light.
            case REPOSSESSED -> colors.lightBody() ? LEDGER_REPOSSESSED : NIGHT_REPOSSESSED;
        };
    }

    /**
     * The chip colour for a plot state, read against the wood header (the night theme's colours).
     */
    public static int stateColourOnWood(PlotState state) {
        // Always the night theme's colours, whatever theme the screen itself uses.
        return stateColour(state, MasuTheme.LEDGER_NIGHT);
    }

    /**
     * A dark amber for a light body, a pale amber for a dark one.
     */
    public static int warning(MasuTheme theme) {
        return theme.lightBody() ? LEDGER_WARNING : NIGHT_WARNING;
    }

    public static int warningOnWood() {
        return warning(MasuTheme.LEDGER_NIGHT);
    }

    /**
     * Bad, read onto the wood header.
     */
    public static int badOnWood() {
        return MasuTheme.LEDGER_NIGHT.colors().bad();
    }

    /**
     * The fixed accent tone, read onto the theme's body.
     */
    public static int accent(MasuTheme theme) {
        // Passed as plain RGB with no alpha byte, unlike the 0xFF-prefixed constants above.
        return theme.colors().onBody(ACCENT_RGB);
    }

    /**
     * The body colour for an upkeep-reminder status row, taken from the matching plot-state chip
     * colour.
     */
    public static int upkeepStatusColour(UpkeepReminders.Status status, MasuTheme theme) {
        return switch (status) {
            // Due-soon reuses the owned chip colour. This switch must also cover every Status
            // constant.
            case DUE_SOON -> stateColour(PlotState.OWNED, theme);
            case GRACE -> stateColour(PlotState.GRACE, theme);
            case FROZEN -> stateColour(PlotState.FROZEN, theme);
        };
    }
}
