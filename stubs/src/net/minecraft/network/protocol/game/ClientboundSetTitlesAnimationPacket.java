// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks. */
public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn, stay, fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() { return "TitlesAnimation[" + fadeIn + "," + stay + "," + fadeOut + "]"; }
}
