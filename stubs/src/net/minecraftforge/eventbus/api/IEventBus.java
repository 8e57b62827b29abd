// Stand-in for net.minecraftforge.eventbus.api.IEventBus (not served by any registry): only the members the mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its @SubscribeEvent instance methods; a Class: its @SubscribeEvent static methods. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    void unregister(Object target);

    /** Calls every listener whose event type matches; returns true if the event ended cancelled. */
    boolean post(Event event);
}
