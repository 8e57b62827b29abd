// Stand-in for net.minecraft.server.packs.PackResources (not served by any registry): a source of pack files.
package net.minecraft.server.packs;

public interface PackResources extends AutoCloseable {

    @Override
    default void close() {
    }
}
