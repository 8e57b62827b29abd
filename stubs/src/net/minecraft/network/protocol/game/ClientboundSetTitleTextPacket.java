// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket (not served by any registry): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows a title on the client screen. */
public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        this.text = text;
    }

    public Component getText() { return text; }

    @Override
    public String toString() { return "Title[" + text.getString() + "]"; }
}
