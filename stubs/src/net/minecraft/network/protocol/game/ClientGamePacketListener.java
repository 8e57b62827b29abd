// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (not served by any registry): the client side of play packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
