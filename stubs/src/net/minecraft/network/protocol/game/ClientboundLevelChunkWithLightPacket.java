// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

/** Sends a chunk (with its light) to the client; here it only carries the chunk. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    /** lightEngine: the level's light engine (ServerLevel.m_5518_); not modelled. */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, Object lightEngine, @Nullable BitSet skyLight,
                                                @Nullable BitSet blockLight, boolean trustEdges) {
        this.chunk = chunk;
    }

    public LevelChunk getChunk() { return chunk; }

    @Override
    public String toString() { return "LevelChunkWithLight[" + chunk + "]"; }
}
