// Stand-in for net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Moves the centre of the client's loaded chunk area. */
public class ClientboundSetChunkCacheCenterPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;

    public ClientboundSetChunkCacheCenterPacket(int chunkX, int chunkZ) {
        this.x = chunkX;
        this.z = chunkZ;
    }

    public int getX() { return x; }

    public int getZ() { return z; }

    @Override
    public String toString() { return "ChunkCacheCenter[" + x + "," + z + "]"; }
}
