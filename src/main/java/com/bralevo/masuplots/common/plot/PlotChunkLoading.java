package com.bralevo.masuplots.common.plot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Pure policy for unattended plot steps that need a plot's chunks loaded: which chunks a plot
 * covers, whether to run, force-load or wait, when a long wait gets reported, and the admin
 * command that overrides the wait. Kept free of any level access.
 */
public final class PlotChunkLoading {
    /** How long a wait for unloaded chunks may run before it is reported. */
    public static final long WAIT_ALERT_MILLIS = 120_000L;

    /** A wait is re-reported at most this often. */
    public static final long ALERT_REPEAT_MILLIS = 30L * 60L * 1000L;

    /** Flag appended to the override command; see {@link #overrideCommandFor}. */
    public static final String IGNORE_UNLOADED_FLAG = "--ignore-unloaded";

    /** How an unattended step reacts when the plot it must touch has chunks unloaded. */
    public enum UnattendedAction {
        /** Every chunk is loaded; run as usual. */
        RUN,
        /** Chunks are unloaded and no ticket is held; force-load them. */
        FORCE_LOAD,
        /** Chunks are unloaded but the ticket is already held; wait. */
        WAIT
    }

    private PlotChunkLoading() {
    }

    /** Every chunk any of {@code bounds} touches, each once, in bounds-then-column order.
     *
     * <p>The minimum edges are widened by one block, so a box starting exactly on a chunk seam
     * also claims the chunk before it. */
    public static List<ChunkPos> chunksCovering(List<AABB> bounds) {
        // A LinkedHashSet drops chunks shared by several boxes while keeping first-seen order.
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (AABB box : bounds) {
            // minX 32.0 floors to 32, less 1 gives 31, and floorDiv by 16 gives chunk 1, so the
            // chunk before the seam is claimed. floorDiv also keeps negatives right: -1 lands in
            // chunk -1.
            int minChunkX = Math.floorDiv((int) Math.floor(box.f_82288_) - 1, 16);
            // The max edge uses ceil, so maxX 47.5 rounds to 48 and lands in chunk 3.
            int maxChunkX = Math.floorDiv((int) Math.ceil(box.f_82291_), 16);
            int minChunkZ = Math.floorDiv((int) Math.floor(box.f_82290_) - 1, 16);
            int maxChunkZ = Math.floorDiv((int) Math.ceil(box.f_82293_), 16);
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    chunks.add(new ChunkPos(chunkX, chunkZ));
                }
            }
        }
        return new ArrayList<>(chunks);
    }

    /**
     * Loaded chunks always win. Otherwise a held ticket means loading is already requested, so
     * wait rather than force-load again.
     */
    public static UnattendedAction unattendedAction(boolean allChunksLoaded, boolean ownTicketHeld) {
        if (allChunksLoaded) {
            return UnattendedAction.RUN;
        }
        return ownTicketHeld ? UnattendedAction.WAIT : UnattendedAction.FORCE_LOAD;
    }

    public static boolean waitedTooLong(long waitStartedMillis, long now) {
        // Inclusive, so exactly 120,000 ms of waiting already counts.
        return now - waitStartedMillis >= WAIT_ALERT_MILLIS;
    }

    /** Whether a stalled wait should be reported now: the wait has gone on {@code WAIT_ALERT_MILLIS}+ and
     * it was never reported ({@code lastAlertMillis} is 0) or at least {@code ALERT_REPEAT_MILLIS} have passed
     * since the last report. */
    public static boolean stallAlertDue(long waitStartedMillis, long lastAlertMillis, long now) {
        if (!waitedTooLong(waitStartedMillis, now)) {
            return false;
        }
        // Example: wait started at 1,000, last alert at 130,000, now 150,000. The wait is too
        // long, but only 20,000 ms have passed since the alert, so none is due.
        return lastAlertMillis == 0L || now - lastAlertMillis >= ALERT_REPEAT_MILLIS;
    }

    /**
     * The admin command that runs the waiting step for a plot in {@code state} regardless of
     * unloaded chunks; only FROZEN and REPOSSESSED plots have such a step.
     */
    public static String overrideCommandFor(PlotState state, UUID plotId) {
        String command;
        // Any state other than FROZEN or REPOSSESSED throws, so callers must check the state
        // first.
        switch (state) {
            case FROZEN ->
                command = "force_repo";
            case REPOSSESSED ->
                command = "reset";
            default ->
                throw new IllegalArgumentException("No unattended step waits for chunks in state " + state);
        }
        return "/plot admin " + command + " " + plotId + " " + IGNORE_UNLOADED_FLAG;
    }
}
