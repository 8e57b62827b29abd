// Stand-in for net.minecraftforge.event.server.ServerStartingEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted before the server's first tick, once its levels exist. */
public class ServerStartingEvent extends net.minecraftforge.eventbus.api.Event {
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
