// Stand-in for net.minecraft.server.packs.repository.RepositorySource (not served by any registry): supplies packs to a pack repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    /** Hands every pack it finds to the consumer, building them with the constructor. */
    void m_7686_(Consumer<Pack> packConsumer, Pack.PackConstructor constructor);
}
