// Stand-in for net.minecraft.world.level.Explosion (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** An explosion at a point; the host fills the blocks it would destroy. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    public final double x;
    public final double y;
    public final double z;
    public final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** getSourceMob: the living entity that caused it, if any */
    @Nullable
    public LivingEntity m_46079_() {
        return source instanceof LivingEntity living ? living : null;
    }

    /** getToBlow: the positions the explosion will destroy (mutable) */
    public List<BlockPos> m_46081_() { return toBlow; }

    public Level getLevel() { return level; }
}
