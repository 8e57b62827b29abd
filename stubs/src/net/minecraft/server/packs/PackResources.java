// Stand-in for net.minecraft.server.packs.PackResources (not served by any registry): a source of pack files.
package net.minecraft.server.packs;

public interface PackResources extends AutoCloseable {
    /** Pack name shown to the user. */
    String m_8017_();

    @Override
    default void close() {
    }
}
