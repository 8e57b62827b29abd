// Stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** Posted on the client when it leaves a server. */
    public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
    }
}
