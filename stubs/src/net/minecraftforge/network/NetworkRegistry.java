// Stand-in for net.minecraftforge.network.NetworkRegistry (not served by any registry): only the members the mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;
        private Supplier<String> version = () -> "1";

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            serverAccepted = accepted;
            return this;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> protocolVersion) {
            version = protocolVersion;
            return this;
        }

        /** The loopback client and server share one version, which both sides must accept. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            // Forge tests each predicate against the version the other side reports when a
            // connection is made; here both are tested once, at build time, against the local
            // version, and the result is fixed for the channel's life.
            return new SimpleChannel(name, clientAccepted.test(v) && serverAccepted.test(v));
        }
    }
}
