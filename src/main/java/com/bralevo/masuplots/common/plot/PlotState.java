package com.bralevo.masuplots.common.plot;

/**
 * The states a plot can be in.
 */
public enum PlotState {
    AVAILABLE,
    OWNED,
    GRACE,
    FROZEN,
    REPOSSESSED;

    /**
     * Looks up a state by name. A null or unknown name throws an
     * {@link IllegalArgumentException} that names it.
     *
     * @throws IllegalArgumentException if no state has this name
     */
    public static PlotState fromName(String name) {
        try {
            return PlotState.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException unknownName) {
            // Enum.valueOf throws NullPointerException for a null name. Both cases become one
            // IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException("Unknown plot state '" + name + "'", unknownName);
        }
    }
}
