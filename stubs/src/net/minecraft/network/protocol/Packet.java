// Stand-in for net.minecraft.network.protocol.Packet (not served by any registry): a packet handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
