// Stand-in for net.minecraft.core.particles.ParticleTypes (not served by any registry): only the members the mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** the particle the plot wand draws its outline with (a coloured dust-like particle) */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:happy_villager");
}
