// Stand-in for com.bralevo.masuholograms.api.MasuHologramsAPI (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.api;

import com.bralevo.masuholograms.hologram.HologramManager;

public class MasuHologramsAPI {
    private static final MasuHologramsAPI INSTANCE = new MasuHologramsAPI();

    private final HologramManager manager = new HologramManager();

    public static MasuHologramsAPI get() {
        return INSTANCE;
    }

    public HologramManager getHologramManager() {
        return manager;
    }
}
