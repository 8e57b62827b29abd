package com.bralevo.masuplots.client.gui.kit;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Debug mode for the GUI kit: a failed {@link LayoutAudit} is rendered as a red outline plus
 * a logged line.  Always on outside production; in production it requires the
 * {@code GUI_DEBUG} client-config toggle.
 */
public final class KitDebug {

    /** Violations already handed to the log - a screen re-renders every frame, and the log
     *  wants one line per distinct complaint. */
    private static final Set<String> LOGGED_VIOLATIONS = new HashSet<>();

    private KitDebug() {}

    public static boolean isEnabled() {
        // Read on every call, so a GUI_DEBUG change applies at the next check.
        return !FMLEnvironment.production || MasuPlotsClientConfig.GUI_DEBUG.get();
    }

    /**
     * Outlines {@code violations} in red over {@code pose} and hands each new complaint to
     * the log.
     */
    public static void report(PoseStack pose, String screenName, List<LayoutAudit.Violation> violations) {
        for (LayoutAudit.Violation violation : violations) {
            LayoutAudit.Box bounds = violation.bounds();
            // Grown by 1 px on each side, so the red frame sits just outside the offending box.
            outline(pose, bounds.left() - 1, bounds.top() - 1,
                    bounds.right() + 1, bounds.bottom() + 1);
            String message = screenName + ": " + violation.message();
            // Keyed by screen name plus message, so the same complaint logs once per screen. The
            // set only grows.
            if (LOGGED_VIOLATIONS.add(message)) {
                MasuPlots.LOGGER.warn("GUI layout check failed - {}", message);
            }
        }
    }

    private static void outline(PoseStack pose, int left, int top, int right, int bottom) {
        int colour = KitTheme.DEBUG_VIOLATION;
        // Four 1 px strips. The top and bottom span the full width, so the corners are covered.
        KitPainter.fillRect(pose, left, top, right, top + 1, colour);
        KitPainter.fillRect(pose, left, bottom - 1, right, bottom, colour);
        KitPainter.fillRect(pose, left, top, left + 1, bottom, colour);
        KitPainter.fillRect(pose, right - 1, top, right, bottom, colour);
    }
}
