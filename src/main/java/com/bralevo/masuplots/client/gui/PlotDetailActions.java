package com.bralevo.masuplots.client.gui;

import com.bralevo.masuplots.common.plot.PlotState;

import java.util.EnumSet;
import java.util.Set;

/**
 * State-gates the contextual actions offered for a plot:
 *
 * <ul>
 *   <li>{@code REPOSSESSED} — reclaim and teleport home.</li>
 *   <li>{@code FROZEN} — teleport, pay upkeep, set home, trust, flags and auto-pay.</li>
 *   <li>{@code GRACE} — everything but reclaim and transfer.</li>
 *   <li>{@code OWNED} — everything but reclaim; transfer only while no debt is owed.</li>
 * </ul>
 *
 * {@code AVAILABLE} maps to the empty set.
 */
public final class PlotDetailActions {

    public enum Action {
        RECLAIM,        // repossessed plots only
        TELEPORT_HOME,
        PAY_UPKEEP,
        SET_HOME,
        TRUST,
        TRANSFER,
        FLAGS,
        SHOP_TEXT,
        GREETING,
        LISTING,
        AUTO_PAY,
    }

    /**
     * Only static use; no instances.
     */
    private PlotDetailActions() {
    }

    /**
     * @param debtBronze only matters for {@code OWNED}: transfer is withheld while
     *                   any debt is owed.
     */
    public static Set<Action> available(PlotState state, long debtBronze) {
        // No default branch, so a constant added to PlotState fails to compile here until it is
        // mapped. Each call returns a fresh EnumSet that the caller may change.
        return switch (state) {
            case AVAILABLE -> EnumSet.noneOf(Action.class);
            case REPOSSESSED -> EnumSet.of(Action.RECLAIM, Action.TELEPORT_HOME);
            // FROZEN drops transfer, shop text, greeting and listing compared with OWNED.
            case FROZEN -> EnumSet.of(
                Action.TELEPORT_HOME, Action.PAY_UPKEEP, Action.SET_HOME, Action.TRUST,
                Action.FLAGS, Action.AUTO_PAY);
            case GRACE -> EnumSet.of(
                Action.TELEPORT_HOME, Action.PAY_UPKEEP, Action.SET_HOME, Action.TRUST,
                Action.FLAGS, Action.SHOP_TEXT, Action.GREETING, Action.LISTING,
                Action.AUTO_PAY);
            // Any debt above zero withholds TRANSFER; zero or negative debt offers it.
            case OWNED -> debtBronze > 0L
                // Overdue: transfer is not offered.
                ? EnumSet.of(Action.TELEPORT_HOME, Action.PAY_UPKEEP, Action.SET_HOME,
                    Action.TRUST, Action.FLAGS, Action.SHOP_TEXT, Action.GREETING,
                    Action.LISTING, Action.AUTO_PAY)
                : EnumSet.of(Action.TELEPORT_HOME, Action.PAY_UPKEEP, Action.SET_HOME,
                    Action.TRUST, Action.TRANSFER, Action.FLAGS, Action.SHOP_TEXT,
                    Action.GREETING, Action.LISTING, Action.AUTO_PAY);
        };
    }
}
