package com.bralevo.masuplots.common.net;

import com.bralevo.masuplots.MasuPlots;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

import org.apache.logging.log4j.Logger;

/**
 * Central dispatch point for incoming packets. {@link #dispatch(Object, Supplier)} routes a
 * decoded packet object to its handler by looking up its runtime class in {@link #HANDLERS}.
 *
 * <p>The registry is populated through {@link #register(Class, BiConsumer)}.
 *
 * <p>Packet consumers run on the netty thread.
 */
public final class PacketHandlers {

    private static final Logger LOGGER = MasuPlots.LOGGER;

    private static final Map<Class<?>, BiConsumer<Object, NetworkEvent.Context>> HANDLERS =
            new ConcurrentHashMap<>();

    private PacketHandlers() {
    }

    /**
     * Registers a handler for one packet type. The registry holds only Object/Context consumers;
     * the cast to the concrete {@code T} happens inside a lambda created at registration time.
     * Registering a second handler for the same type throws.
     */
    public static <T> void register(Class<T> type, BiConsumer<T, NetworkEvent.Context> handler) {
        // put() replaces before the check, so on a duplicate the new handler is already installed
        // when the exception is thrown. type.cast makes a wrongly typed message fail with
        // ClassCastException instead of reaching the handler.
        BiConsumer<Object, NetworkEvent.Context> previous = HANDLERS.put(type,
                (msg, ctx) -> handler.accept(type.cast(msg), ctx));
        if (previous != null) {
            throw new IllegalStateException("Packet handler registered twice for " + type.getName());
        }
    }

    /**
     * SimpleChannel consumer. Routes {@code packet} to its registered handler by runtime class.
     * An unknown type is logged (not thrown) and dropped.
     */
    public static void dispatch(Object packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // The lookup uses the exact runtime class. A subclass is not matched by a handler
        // registered for its parent.
        BiConsumer<Object, NetworkEvent.Context> handler = HANDLERS.get(packet.getClass());
        if (handler == null) {
            LOGGER.error("No handler registered for packet {}; dropping it", packet.getClass().getName());
        } else {
            // The handler runs directly on the calling thread. Nothing here hands work to the main
            // thread.
            handler.accept(packet, ctx);
        }
        // Set even when the packet was dropped, so every packet counts as consumed.
        ctx.setPacketHandled(true);
    }
}
