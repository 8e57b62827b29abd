// Stand-in for net.minecraftforge.event.world.ExplosionEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** An explosion in a level. */
public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level world;
    private final Explosion explosion;

    public ExplosionEvent(Level world, Explosion explosion) {
        this.world = world;
        this.explosion = explosion;
    }

    public Level getWorld() {
        return world;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /**
     * Posted after the affected blocks and entities are computed, before they are destroyed or hurt.
     * Listeners edit the two lists in place; the host then applies only what is left in them.
     */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> affectedEntities;

        public Detonate(Level world, Explosion explosion, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
            super(world, explosion);
            this.affectedBlocks = affectedBlocks;
            this.affectedEntities = affectedEntities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
