// Stand-in for net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client to drop a chunk. */
public class ClientboundForgetLevelChunkPacket implements Packet<ClientGamePacketListener> {
    private final int x, z;

    public ClientboundForgetLevelChunkPacket(int chunkX, int chunkZ) {
        this.x = chunkX;
        this.z = chunkZ;
    }

    public int getX() { return x; }

    public int getZ() { return z; }

    @Override
    public String toString() { return "ForgetChunk[" + x + "," + z + "]"; }
}
