package com.bralevo.masuplots.server.plot;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotChunkLoading;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.server.notification.ChatNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Keeps the chunks of a plot awaiting an unattended step loaded, and reports the problem when a
 * step cannot run because its chunks will not load.
 *
 * <p>Each plot is held per evaluation: {@code readyForStep} adds the plot to
 * {@code waitingThisEvaluation} while it waits, and {@code endEvaluation} releases every held
 * plot that was left out.</p>
 */
public final class PlotChunkTickets {

    /**
     * One ticket type serves every plot; the plot id is the ticket value in both the hold call and
     * the release call.
     */
    private static final TicketType<UUID> PLOT_STEP_TICKET =
            TicketType.m_9462_("masuplots_plot_step", UUID::compareTo);

    /**
     * The hold and release calls both pass this distance; keep them equal so a release matches its
     * hold.
     */
    private static final int TICKET_DISTANCE = 0;

    /**
     * Stores the level and chunk list as they were held, so release undoes that exact set even if
     * the plot has changed since. lastAlertMillis is 0 until the first stall alert.
     */
    private record HeldTicket(ServerLevel level, List<ChunkPos> chunks, long sinceMillis, long lastAlertMillis) {
        HeldTicket alertedAt(long alertMillis) {
            return new HeldTicket(this.level, this.chunks, this.sinceMillis, alertMillis);
        }
    }

    /**
     * A plot id is a key here only while its chunks are held.
     */
    private final Map<UUID, HeldTicket> heldTickets = new HashMap<>();
    /**
     * Filled by readyForStep, and emptied by endEvaluation and releaseAll.
     */
    private final Set<UUID> waitingThisEvaluation = new HashSet<>();

    /** True when every chunk is loaded, including its entities. */
    public static boolean isLoaded(ServerLevel level, List<ChunkPos> chunks) {
        // An empty chunk list counts as loaded.
        for (ChunkPos chunk : chunks) {
            if (!level.m_7232_(chunk.f_45578_, chunk.f_45579_)
                    || !level.m_143319_(chunk.m_45588_())) {
                return false;
            }
        }
        return true;
    }

    /** The chunks covering the bounds of every non-empty region. */
    public static List<ChunkPos> chunksOf(PlotRegion... regions) {
        List<AABB> bounds = new ArrayList<>();
        for (PlotRegion region : regions) {
            // Regions with nothing included add no bounds, so they add no chunks.
            if (!region.included().isEmpty()) {
                bounds.add(region.bounds());
            }
        }
        return PlotChunkLoading.chunksCovering(bounds);
    }

    /**
     * Whether an admin command should refuse to run on a plot because part of it is not loaded.
     * With {@code ignoreUnloaded} the blocks of the missing chunks are loaded, and chunks whose
     * entities still are not loaded are reported to the admin and the log instead of refusing.
     *
     * @return true when the command must not run
     */
    public static boolean refuseUnlessLoaded(ServerPlayer admin, ServerLevel level, Plot plot,
            boolean ignoreUnloaded, PlotRegion... regions) {
        List<ChunkPos> chunks = chunksOf(regions);
        if (isLoaded(level, chunks)) {
            return false;
        }
        if (!ignoreUnloaded) {
            ChatNotice.send(admin,
                    "Part of " + plot.getDisplayName() + " is not loaded; stand near it and try again."
                            + " Only if it never loads (a damaged region file), add "
                            + "--ignore-unloaded"
                            + ": entities in unloaded chunks are then left behind.",
                    ChatFormatting.RED);
            return true;
        }
        // Reached only with ignoreUnloaded. The command then runs even when some entities are
        // still missing.
        List<ChunkPos> withoutEntities = loadBlocksOf(level, chunks);
        if (!withoutEntities.isEmpty()) {
            MasuPlots.LOGGER.warn("{} ran on plot '{}' ({}) with {}: the entities of chunks {} were not loaded and are not drained.",
                    admin.m_36316_().getName(), plot.getDisplayName(), plot.getPlotId(), "--ignore-unloaded", withoutEntities);
            ChatNotice.send(admin, withoutEntities.size() + " chunk(s) of " + plot.getDisplayName()
                    + " had no entities loaded; item frames, armor stands and minecarts there were not drained.", ChatFormatting.YELLOW);
        }
        return false;
    }

    /** Loads the blocks of every chunk and returns the chunks whose entities are still not loaded. */
    private static List<ChunkPos> loadBlocksOf(ServerLevel level, List<ChunkPos> chunks) {
        List<ChunkPos> withoutEntities = new ArrayList<>();
        for (ChunkPos chunk : chunks) {
            level.m_6325_(chunk.f_45578_, chunk.f_45579_);
            if (!level.m_143319_(chunk.m_45588_())) {
                withoutEntities.add(chunk);
            }
        }
        return withoutEntities;
    }

    /**
     * True when the plot's chunks are loaded and its step can run now; false means it has to wait.
     * While waiting, the plot's chunks are held with a ticket and a stalled wait is reported.
     */
    public boolean readyForStep(ServerLevel level, Plot plot, long nowMillis) {
        UUID plotId = plot.getPlotId();
        List<ChunkPos> chunks = chunksOf(PlotRegion.whole(plot.getShape()));
        HeldTicket held = heldTickets.get(plotId);
        // If the level or the chunk set differs from the hold, the old hold is dropped and the
        // wait starts again with a new sinceMillis.
        if (held != null && (held.level() != level || !held.chunks().equals(chunks))) {
            release(plotId);
            held = null;
        }
        // The WAIT branch reads held, so WAIT must come back only when a hold exists.
        switch (PlotChunkLoading.unattendedAction(isLoaded(level, chunks), held != null)) {
            case RUN -> {
                return true;
            }
            case FORCE_LOAD -> {
                for (ChunkPos chunk : chunks) {
                    level.m_7726_().m_8387_(PLOT_STEP_TICKET, chunk, TICKET_DISTANCE, plotId);
                }
                heldTickets.put(plotId, new HeldTicket(level, chunks, nowMillis, 0));
                MasuPlots.LOGGER.info("Loading {} chunks of plot '{}' for its {} step.",
                        chunks.size(), plot.getDisplayName(), plot.getState());
            }
            case WAIT -> {
                if (PlotChunkLoading.stallAlertDue(held.sinceMillis(), held.lastAlertMillis(), nowMillis)) {
                    // The record is immutable, so the map gets a copy carrying the new alert time.
                    heldTickets.put(plotId, held.alertedAt(nowMillis));
                    alertStalledStep(level, plot, chunks, nowMillis - held.sinceMillis());
                }
            }
        }
        // FORCE_LOAD and WAIT both renew the hold here. RUN returns first, so a plot that has
        // loaded is released at endEvaluation.
        waitingThisEvaluation.add(plotId);
        return false;
    }

    private static void alertStalledStep(ServerLevel level, Plot plot, List<ChunkPos> chunks, long waitedMillis) {
        List<ChunkPos> missing = new ArrayList<>();
        for (ChunkPos chunk : chunks) {
            // This is the isLoaded test applied per chunk, so only the missing chunks are
            // reported.
            if (!level.m_7232_(chunk.f_45578_, chunk.f_45579_) || !level.m_143319_(chunk.m_45588_())) {
                missing.add(chunk);
            }
        }
        String overrideCommand = PlotChunkLoading.overrideCommandFor(plot.getState(), plot.getPlotId());
        MasuPlots.LOGGER.error("Plot '{}' ({}) has waited {} s for chunks {} and their entities to load; "
                        + "its {} step cannot run. Check those chunks' region files, or have an admin in game run '{}' "
                        + "to run it without them.",
                plot.getDisplayName(), plot.getPlotId(), waitedMillis / 1000, missing, plot.getState(), overrideCommand);
        ChatNotice.sendToAdmins(level.m_142572_(),
                "Upkeep on " + plot.getDisplayName() + " is stuck: " + missing.size()
                        + " chunk(s) will not load (see the server log). Run " + overrideCommand
                        + " to go on without them.", ChatFormatting.RED);
    }

    public void release(UUID plotId) {
        // Removing first makes a repeated release a no-op.
        HeldTicket held = heldTickets.remove(plotId);
        if (held == null) {
            return;
        }
        for (ChunkPos chunk : held.chunks()) {
            // Uses the stored level and chunks, not the plot's current ones.
            held.level().m_7726_().m_8438_(PLOT_STEP_TICKET, chunk, TICKET_DISTANCE, plotId);
        }
    }

    /** Releases every hold that this evaluation did not renew. */
    public void endEvaluation() {
        // Iterates over a copy, because release removes keys from the map.
        for (UUID plotId : new ArrayList<>(heldTickets.keySet())) {
            if (!waitingThisEvaluation.contains(plotId)) {
                release(plotId);
            }
        }
        // The next evaluation starts with no plot marked as renewed.
        waitingThisEvaluation.clear();
    }

    /** Releases every hold. */
    public void releaseAll() {
        for (UUID plotId : new ArrayList<>(heldTickets.keySet())) {
            release(plotId);
        }
        waitingThisEvaluation.clear();
    }
}
