// Stand-in for net.minecraftforge.network.PacketDistributor (not served by any registry): only the members the mod calls.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Chooses which connected players a server packet goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(arg -> p -> p == arg.get());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(arg -> p -> true);

    private final Function<Supplier<T>, Predicate<ServerPlayer>> selector;

    private PacketDistributor(Function<Supplier<T>, Predicate<ServerPlayer>> selector) {
        this.selector = selector;
    }

    public PacketTarget with(Supplier<T> arg) {
        return new PacketTarget(selector.apply(arg));
    }

    public PacketTarget noArg() {
        return new PacketTarget(selector.apply(() -> null));
    }

    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        /** True when the client of this player is among the receivers. */
        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }
}
