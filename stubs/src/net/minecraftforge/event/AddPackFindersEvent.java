// Stand-in for net.minecraftforge.event.AddPackFindersEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;

/** Mod-bus event: lets mods add pack sources for one pack type; the host reads them with getSources(). */
public class AddPackFindersEvent extends net.minecraftforge.eventbus.api.Event {
    private final PackType packType;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.add(source);
    }

    /** Sources added by listeners, in order (host side). */
    public List<RepositorySource> getSources() {
        return sources;
    }
}
