// Stand-in for net.minecraft.server.packs.repository.Pack (not served by any registry): only the members the mod calls.
package net.minecraft.server.packs.repository;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.server.packs.PackResources;

/** A resource or data pack known to a pack repository. */
public class Pack {
    private final String id;
    private final boolean required;
    private final Supplier<PackResources> resources;
    private final Position position;
    private final PackSource source;

    public Pack(String id, boolean required, Supplier<PackResources> resources, Position position, PackSource source) {
        this.id = id;
        this.required = required;
        this.resources = resources;
        this.position = position;
        this.source = source;
    }

    /** create: builds a pack through the constructor; null when the pack cannot be opened. */
    @Nullable
    public static Pack m_10430_(String id, boolean required, Supplier<PackResources> resources,
                                PackConstructor constructor, Position position, PackSource source) {
        try (PackResources opened = resources.get()) {
            if (opened == null) return null;
        } catch (RuntimeException e) {
            return null;
        }
        return constructor.create(id, required, resources, position, source);
    }

    public String getId() { return id; }

    public PackResources open() { return resources.get(); }

    /** Makes a pack from its parts (the repository supplies one; new Pack(...) by default). */
    @FunctionalInterface
    public interface PackConstructor {
        @Nullable
        Pack create(String id, boolean required, Supplier<PackResources> resources, Position position, PackSource source);
    }

    public static enum Position {
        TOP,
        BOTTOM
    }
}
