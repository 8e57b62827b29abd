package com.bralevo.masuplots.common.integration;

import com.bralevo.masuplots.MasuPlots;

import net.minecraftforge.fml.ModList;

/**
 * Detection-only integration for Taterzens. MasuPlots does not spawn or
 * reference Taterzens types; when the {@code taterzens} mod is loaded, admins
 * can configure NPCs to run {@code /masuplots browse}. Only
 * {@link ModList#isLoaded(String)} is used, so this class is safe whether or
 * not Taterzens is installed.
 */
public final class TaterzensCompat {

    /** Set during {@link #initialize()} from {@link ModList#isLoaded(String)}. */
    private static boolean detectedLoaded = false;

    private TaterzensCompat() {}

    /**
     * Pure detection -- sets a single boolean and logs the result.
     */
    public static void initialize() {
        // Only a boolean is recorded; no Taterzens type is touched, so this is fine when the mod
        // is absent.
        detectedLoaded = ModList.get().isLoaded("taterzens");
        if (!detectedLoaded) {
            // The fallback villager mentioned here is not handled in this class.
            MasuPlots.LOGGER.info("TaterzensCompat: taterzens not detected; fallback villager realtor will be used.");
        } else {
            MasuPlots.LOGGER.info("TaterzensCompat: taterzens detected; admins can configure NPCs to run /masuplots browse.");
        }
    }

    /** True when Taterzens is loaded at runtime. */
    public static boolean isLoaded() {
        return detectedLoaded;
    }

}
