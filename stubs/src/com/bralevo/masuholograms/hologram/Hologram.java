// Stand-in for com.bralevo.masuholograms.hologram.Hologram (not served by any registry): only the members the mod calls.
package com.bralevo.masuholograms.hologram;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class Hologram {
    private final String name;
    private final ServerLevel level;
    private final Vec3 position;
    private final List<HologramPage> pages = new ArrayList<>();
    private boolean dirty = true;

    public Hologram(String name, ServerLevel level, Vec3 position) {
        this.name = name;
        this.level = level;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The page at index, or null when there is none. */
    public HologramPage getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public HologramPage addPage() {
        HologramPage page = new HologramPage();
        pages.add(page);
        return page;
    }

    /** Asks for the hologram to be shown again to viewers with its new content. */
    public void markDirty() {
        dirty = true;
    }

}
