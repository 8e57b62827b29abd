// Stand-in for net.minecraft.core.particles.ParticleOptions (not served by any registry): what a particle to spawn is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
