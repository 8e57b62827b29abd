// Stand-in for net.minecraftforge.network.simple.SimpleChannel (not served by any registry): only the members the mod calls.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A loopback channel between the integrated server and the one client in this JVM. Every message
 * is encoded into a FriendlyByteBuf (id varint, then the message's own encoding) and decoded again
 * on the receiving side before its consumer runs. Deliveries are first-in first-out: a message sent
 * while another is being handled is delivered right after it.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger("SimpleChannel");
    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private static boolean delivering;
    // The server-side player whose client runs in this JVM; the host points it at the current player.
    private static Supplier<ServerPlayer> localPlayer = () -> null;

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) {
        this.name = name;
        this.versionsAccepted = versionsAccepted;
    }

    /** Host: sets which server player the local client is playing as (null supplier result = no client). */
    public static void setLocalPlayer(Supplier<ServerPlayer> player) {
        localPlayer = player;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public void sendToServer(Object message) {
        ServerPlayer sender = localPlayer.get();
        if (sender == null) {
            LOGGER.warn("No client connected; dropped {} on {}", message.getClass().getSimpleName(), name);
            return;
        }
        transmit(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer client = localPlayer.get();
        // Only the local player has a client; packets for other players have nobody to reach.
        if (client != null && target.reaches(client)) {
            transmit(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private void transmit(Object message, NetworkDirection direction, ServerPlayer sender) {
        // A failed version check only drops each message in this stub, whereas in Forge a channel
        // version refused by either side stops the connection at login.
        if (!versionsAccepted) {
            LOGGER.warn("Channel {} refused by version check; dropped {}", name, message.getClass().getSimpleName());
            return;
        }
        MessageBuilder<?> entry = byType.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(entry.id);
        entry.encodeUnchecked(message, buf);
        // The receiving handler runs on the sending thread before send returns, unless a delivery
        // is already running, in which case it runs when that delivery finishes; Forge instead
        // hands packets to the network thread, which is why handlers use enqueueWork there.
        deliver(() -> receive(buf, direction, sender));
    }

    private static void deliver(Runnable delivery) {
        PENDING.add(delivery);
        if (delivering) return;
        delivering = true;
        try {
            Runnable next;
            while ((next = PENDING.poll()) != null) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    LOGGER.error("Error while handling a packet", e);
                }
            }
        } finally {
            delivering = false;
        }
    }

    private void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        try {
            int id = buf.m_130242_();
            MessageBuilder<?> entry = byId.get(id);
            if (entry == null) {
                LOGGER.error("Unknown packet id {} on {}", id, name);
                return;
            }
            if (entry.direction != direction) {
                LOGGER.error("Packet {} arrived going {}, registered for {}; dropped",
                        entry.type.getSimpleName(), direction, entry.direction);
                return;
            }
            entry.decodeAndHandle(buf, new NetworkEvent.Context(direction, sender));
            if (buf.readableBytes() > 0) {
                LOGGER.warn("Packet {} left {} bytes unread", entry.type.getSimpleName(), buf.readableBytes());
            }
        } finally {
            buf.release();
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumer(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, decoder and consumer");
            }
            if (channel.byId.containsKey(id) || channel.byType.containsKey(type)) {
                throw new IllegalStateException("Message id " + id + " or type " + type.getName() + " registered twice");
            }
            channel.byId.put(id, this);
            channel.byType.put(type, this);
        }

        void encodeUnchecked(Object message, FriendlyByteBuf buf) {
            encoder.accept(type.cast(message), buf);
        }

        void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            M message = decoder.apply(buf);
            consumer.accept(message, () -> context);
        }
    }
}
