package com.bralevo.masuplots.common.protection;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Pure decision logic for teleport protection, kept out of the event handlers so it is
 * unit-testable without a running game.
 */
public final class TeleportRules {

    private TeleportRules() {}

    /**
     * Teleporting is allowed from the hub dimension or any dimension fully matching one of the extra
     * allowed patterns; an unknown source is never allowed.
     */
    public static boolean mayTeleportFrom(
            String sourceDimensionId,
            String hubDimensionId,
            List<Pattern> extraAllowedDimensions) {
        // An unknown source is refused before the hub or the patterns are consulted.
        if (sourceDimensionId == null) {
            return false;
        }
        // The hub id is compared as plain text, never as a pattern.
        if (sourceDimensionId.equals(hubDimensionId)) {
            return true;
        }
        for (Pattern allowed : extraAllowedDimensions) {
            // Whole-id match: minecraft:the_.* allows minecraft:the_nether, but the_nether alone
            // would not.
            if (allowed.matcher(sourceDimensionId).matches()) {
                return true;
            }
        }
        return false;
    }

    /** Owners, trusted players and visitors of listed shops may land on a plot. */
    public static boolean mayLandOnPlot(boolean isOwner, boolean isTrusted, boolean isListedShop) {
        return isOwner || isTrusted || isListedShop;
    }
}
