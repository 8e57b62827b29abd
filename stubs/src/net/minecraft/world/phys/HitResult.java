// Stand-in for net.minecraft.world.phys.HitResult (not served by any registry): only the members the mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    /** getType */
    public abstract Type m_6662_();

    public static enum Type { MISS, BLOCK, ENTITY }
}
