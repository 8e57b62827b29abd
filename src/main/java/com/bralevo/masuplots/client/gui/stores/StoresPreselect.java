package com.bralevo.masuplots.client.gui.stores;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The refresh preselect rule: a refresh's preselected shop must not
 * undo a pick the player already has, and must still be listed.
 */
final class StoresPreselect {
    private StoresPreselect() {
    }

    /** Whether a refresh's {@code preselectPlotId} should become the
     * shops tab's pick. {@code preselectPlotId} may be null;
     * {@code preselectListed} is whether that shop is in the tab being
     * rebuilt. */
    static boolean selectsOnRefresh(@Nullable UUID selectedPlotId,
                                    @Nullable UUID preselectPlotId,
                                    boolean preselectListed) {
        if (preselectPlotId == null || !preselectListed) {
            return false;
        }
        return selectedPlotId == null;
    }
}
