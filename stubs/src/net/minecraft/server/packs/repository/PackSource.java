// Stand-in for net.minecraft.server.packs.repository.PackSource (not served by any registry): only the members the mod calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from (decorates its description). */
public interface PackSource {
    /** Built-in / default source. */
    PackSource f_10528_ = () -> "default";

    String name();
}
