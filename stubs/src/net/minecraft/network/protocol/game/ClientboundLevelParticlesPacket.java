// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Shows particles at a point on the client. */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final Object particle;
    private final boolean overrideLimiter;
    private final double x, y, z;
    private final float xDist, yDist, zDist, maxSpeed;
    private final int count;

    /** particle: the particle type/options (e.g. a ParticleTypes constant). */
    public ClientboundLevelParticlesPacket(Object particle, boolean overrideLimiter, double x, double y, double z,
                                           float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    @Override
    public String toString() { return "Particles[" + particle + " x" + count + " at " + x + "," + y + "," + z + "]"; }
}
