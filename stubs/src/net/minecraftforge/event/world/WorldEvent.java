// Stand-in for net.minecraftforge.event.world.WorldEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.world;

import net.minecraft.world.level.LevelAccessor;

/** Something happening to a whole level. */
public class WorldEvent extends net.minecraftforge.eventbus.api.Event {
    private final LevelAccessor world;

    public WorldEvent(LevelAccessor world) {
        this.world = world;
    }

    public LevelAccessor getWorld() {
        return world;
    }

    /** Posted after a level is loaded. */
    public static class Load extends WorldEvent {
        public Load(LevelAccessor world) {
            super(world);
        }
    }

    /** Posted before a level is unloaded. */
    public static class Unload extends WorldEvent {
        public Unload(LevelAccessor world) {
            super(world);
        }
    }
}
