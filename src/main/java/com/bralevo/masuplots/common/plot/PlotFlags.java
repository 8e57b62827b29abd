package com.bralevo.masuplots.common.plot;

/**
 * Bitmask of per-plot toggles, plus the rules for which of them an owner may turn on and
 * which note accompanies each toggle.
 */
public final class PlotFlags {
    /** Players can damage each other inside this plot. */
    public static final int FLAG_PVP = 1 << 0;
    /** Mobs may spawn in this plot. */
    public static final int FLAG_MOBS = 1 << 1;

    /**
     * Which short note accompanies a flag toggle: the flag's description, a marker that the
     * server has the flag turned off, or a marker that hostile spawning is off on the server.
     */
    public enum FlagNote { DESCRIPTION, TURNED_OFF_ON_SERVER, HOSTILES_OFF_ON_SERVER }

    private PlotFlags() {
    }

    public static boolean has(int bitfield, int flag) {
        // True if any bit of flag is set, so a multi-bit mask matches when just one of its bits is
        // on.
        return (bitfield & flag) != 0;
    }

    public static int set(int bitfield, int flag, boolean enabled) {
        if (enabled) {
            return bitfield | flag;
        }
        // Clears only the given bits and keeps all the others.
        return bitfield & ~flag;
    }

    /** The flag bits an owner may turn on: PvP needs both the per-plot permission and the
     * server PvP switch, mobs need only their per-plot permission. */
    public static int availableFlags(boolean perPlotPvp, boolean serverPvp, boolean perPlotMobs) {
        int available = 0;
        // Both switches must be on; either one off leaves PvP unavailable.
        if (perPlotPvp && serverPvp) {
            available |= FLAG_PVP;
        }
        if (perPlotMobs) {
            available |= FLAG_MOBS;
        }
        return available;
    }

    /** The note for one flag's toggle. The availability note wins over everything: a denied
     * flag must not read as a live toggle. For mobs, an available flag still gets the
     * hostiles-off note when {@code hostileSpawnDenied} is set. */
    public static FlagNote noteFor(int flag, int availableFlags, boolean hostileSpawnDenied) {
        if (!has(availableFlags, flag)) {
            return FlagNote.TURNED_OFF_ON_SERVER;
        }
        if (flag == FLAG_MOBS && hostileSpawnDenied) {
            return FlagNote.HOSTILES_OFF_ON_SERVER;
        }
        return FlagNote.DESCRIPTION;
    }

    /** Whether the availability gate lets a toggle through: turning a flag ON needs the bit
     * available; turning one OFF is always allowed, so a bit that vanished while set can
     * actually be unset. */
    public static boolean mayChange(int availableFlags, int flag, boolean desiredState) {
        return !desiredState || has(availableFlags, flag);
    }
}
