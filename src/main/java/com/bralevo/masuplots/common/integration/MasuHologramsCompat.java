/*
 * Manages plot signage holograms by checking once whether masuholograms is loaded and then
 * forwarding each operation to the nested Impl class, which is the only part that calls that mod's
 * API. initialize must run first: until it does, detectedLoaded stays false, and spawn, remove,
 * refresh and the orphan sweep all return early. Holograms are keyed by the name
 * PlotHologramNames.nameFor builds from the plot id, so spawn, refresh and remove address the same
 * hologram, and the orphan sweep depends on that name format. Exceptions thrown from the mod are
 * caught and logged rather than passed to callers.
 */
package com.bralevo.masuplots.common.integration;

import com.bralevo.masuholograms.action.Action;
import com.bralevo.masuholograms.action.ActionType;
import com.bralevo.masuholograms.action.ClickType;
import com.bralevo.masuholograms.api.MasuHologramsAPI;
import com.bralevo.masuholograms.hologram.Hologram;
import com.bralevo.masuholograms.hologram.HologramManager;
import com.bralevo.masuholograms.hologram.HologramPage;
import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

public final class MasuHologramsCompat {

    /**
     * Written only by initialize and read by every guarded entry point; it stays false until
     * initialize runs.
     */
    private static boolean detectedLoaded = false;

    private MasuHologramsCompat() {}

    public static void initialize() {
        detectedLoaded = ModList.get().isLoaded("masuholograms");
        if (!detectedLoaded) {
            MasuPlots.LOGGER.info("MasuHologramsCompat: masuholograms not detected; plot signage holograms disabled.");
        } else {
            MasuPlots.LOGGER.info("MasuHologramsCompat: masuholograms detected; plot signage will be created.");
        }
    }

    public static boolean isLoaded() {
        return detectedLoaded;
    }

    public static void spawnPlotHologram(UUID plotId, ServerLevel level, Vec3 position,
                                         List<String> lines, String clickCommand) {
        if (!detectedLoaded || plotId == null || level == null || position == null) {
            return;
        }
        // Catching Exception here stops a failure in the hologram mod from reaching plot logic;
        // the trailing error argument makes the logger record the stack trace.
        try {
            Impl.spawnPlotHologram(plotId, level, position, lines, clickCommand);
        } catch (Exception error) {
            MasuPlots.LOGGER.warn("MasuHologramsCompat: failed to spawn hologram for plot {}", plotId, error);
        }
    }

    public static void removePlotHologram(UUID plotId) {
        if (!detectedLoaded || plotId == null) {
            return;
        }
        try {
            Impl.removePlotHologram(plotId);
        } catch (Exception error) {
            MasuPlots.LOGGER.warn("MasuHologramsCompat: failed to remove hologram for plot {}", plotId, error);
        }
    }

    public static void refreshPlotHologramLines(UUID plotId, List<String> updatedLines) {
        if (!detectedLoaded || plotId == null || updatedLines == null) {
            return;
        }
        try {
            Impl.refreshPlotHologramLines(plotId, updatedLines);
        } catch (Exception error) {
            MasuPlots.LOGGER.warn("MasuHologramsCompat: failed to refresh hologram lines for plot {}", plotId, error);
        }
    }

    /**
     * Removes any plot hologram whose embedded plot id is NOT in the supplied set.
     * Returns how many were removed. See {@link PlotHologramNames#orphans} for the rule.
     */
    public static int removeOrphanPlotHolograms(Set<UUID> plotIdsShowingHologram) {
        // Returns 0 both when the mod is absent and when a failure is caught, so callers cannot
        // tell either case from "nothing removed".
        if (!detectedLoaded) {
            return 0;
        }
        try {
            return Impl.removeOrphanPlotHolograms(plotIdsShowingHologram);
        } catch (Exception error) {
            MasuPlots.LOGGER.warn("MasuHologramsCompat: failed to remove orphan plot holograms", error);
            return 0;
        }
    }

    static String hologramNameFor(UUID plotId) {
        return PlotHologramNames.nameFor(plotId);
    }

    /**
     * Strips only one slash: "/plot home" becomes "plot home", and "//x" becomes "/x".
     */
    static String stripLeadingSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    // The only references to masuholograms live inside Impl, which is first
    // used only after detectedLoaded is confirmed true.
    private static final class Impl {

        static void spawnPlotHologram(UUID plotId, ServerLevel level, Vec3 position,
                                      List<String> lines, String clickCommand) {
            HologramManager manager = MasuHologramsAPI.get().getHologramManager();

            // Replace any prior hologram for this plot before creating a new one.
            String hologramName = hologramNameFor(plotId);
            // Unregistering first frees the name for the createHologram call below, so that call
            // reuses it.
            Hologram existing = manager.getHologram(hologramName);
            if (existing != null) {
                manager.unregister(hologramName);
            }

            // The offset is read from config on every spawn. With a position y of 64 and an offset
            // of 2.5, the hologram sits at y 66.5. Holograms already spawned keep their old height
            // until they are spawned again.
            Vec3 elevatedPosition = position.m_82520_(0, MasuPlotsConfig.HOLOGRAM_HEIGHT_OFFSET.get(), 0);
            Hologram hologram = manager.createHologram(hologramName, level, elevatedPosition);
            // At this point any earlier hologram is already unregistered, so a null result leaves
            // the plot with no signage.
            if (hologram == null) {
                return;
            }

            HologramPage page = hologram.getPage(0);
            if (page == null) {
                page = hologram.addPage();
            }
            for (String line : lines) {
                page.addLine(line);
            }
            if (clickCommand != null && !clickCommand.isEmpty()) {
                // The same Action instance is bound to both clicks, so either mouse button runs
                // the command.
                Action commandAction = new Action(ActionType.COMMAND, stripLeadingSlash(clickCommand));
                page.addAction(ClickType.RIGHT, commandAction);
                page.addAction(ClickType.LEFT, commandAction);
            }
            // Called once, after all lines and actions are added.
            hologram.markDirty();
        }

        /** Deletes every plot hologram whose plot id is not in plotIdsShowingHologram. */
        static int removeOrphanPlotHolograms(Set<UUID> plotIdsShowingHologram) {
            HologramManager manager = MasuHologramsAPI.get().getHologramManager();
            List<String> names = new ArrayList<>();
            // Names are copied into a separate list before any unregister call, so the manager's
            // collection is not changed while it is being iterated.
            for (Hologram hologram : manager.getAllHolograms()) {
                names.add(hologram.getName());
            }
            // Example: with the names plot_<A>, plot_<B> and "spawn" and the set {A}, only
            // plot_<B> is returned. "spawn" has no plot prefix and is kept.
            List<String> orphans = PlotHologramNames.orphans(names, plotIdsShowingHologram);
            for (String orphan : orphans) {
                manager.unregister(orphan);
            }
            return orphans.size();
        }

        static void removePlotHologram(UUID plotId) {
            HologramManager manager = MasuHologramsAPI.get().getHologramManager();
            // Unregisters by name without first checking that the hologram exists.
            manager.unregister(hologramNameFor(plotId));
        }

        static void refreshPlotHologramLines(UUID plotId, List<String> updatedLines) {
            HologramManager manager = MasuHologramsAPI.get().getHologramManager();
            Hologram existing = manager.getHologram(hologramNameFor(plotId));
            // Refresh never creates a hologram, so it only affects plots that were already
            // spawned.
            if (existing == null) {
                return;
            }
            HologramPage page = existing.getPage(0);
            if (page == null) {
                page = existing.addPage();
            }
            int currentLineCount = page.getLineCount();
            // Lines are removed from the last index down so the remaining indices do not shift;
            // with 3 lines it removes 2, then 1, then 0. Click actions and position are left
            // unchanged.
            for (int i = currentLineCount - 1; i >= 0; i--) {
                page.removeLine(i);
            }
            for (String line : updatedLines) {
                page.addLine(line);
            }
            existing.markDirty();
        }
    }
}
