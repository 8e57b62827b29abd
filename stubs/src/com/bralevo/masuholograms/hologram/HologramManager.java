// Stand-in for com.bralevo.masuholograms.hologram.HologramManager (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.hologram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Holograms by name, kept in memory. */
public class HologramManager {
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();

    public synchronized Hologram getHologram(String name) {
        return holograms.get(name);
    }

    /** Creates and registers a hologram; null when the name is taken or blank. */
    public synchronized Hologram createHologram(String name, ServerLevel level, Vec3 position) {
        if (name == null || name.isBlank() || holograms.containsKey(name)) return null;
        Hologram hologram = new Hologram(name, level, position);
        holograms.put(name, hologram);
        return hologram;
    }

    /** Removes the named hologram; an unknown name does nothing. */
    public synchronized void unregister(String name) {
        holograms.remove(name);
    }

    /** A copy of all registered holograms, in creation order. */
    public synchronized Collection<Hologram> getAllHolograms() {
        return new ArrayList<>(holograms.values());
    }
}
