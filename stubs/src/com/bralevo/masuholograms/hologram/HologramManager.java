// Stand-in for com.bralevo.masuholograms.hologram.HologramManager (not served by any registry): only the members the mod calls, and the file the library keeps its holograms in.
package com.bralevo.masuholograms.hologram;

import com.bralevo.masuholograms.action.Action;
import com.bralevo.masuholograms.action.ClickType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Holograms by name, kept in memory while the server runs and in the library's file between runs. */
public class HologramManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Map<String, Hologram> holograms = new LinkedHashMap<>();

    /** A hologram as the file holds it: its level by dimension id, its pages' lines and click actions. */
    private record Saved(String name, String level, double x, double y, double z, List<SavedPage> pages) {}

    private record SavedPage(List<String> lines, Map<ClickType, List<Action>> actions) {}

    public synchronized Hologram getHologram(String name) {
        return holograms.get(name);
    }

    /** Creates and registers a hologram; null when the name is taken or blank. */
    public synchronized Hologram createHologram(String name, ServerLevel level, Vec3 position) {
        if (name == null || name.isBlank() || holograms.containsKey(name)) return null;
        Hologram hologram = new Hologram(name, level, position);
        holograms.put(name, hologram);
        return hologram;
    }

    /** Removes the named hologram; an unknown name does nothing. */
    public synchronized void unregister(String name) {
        holograms.remove(name);
    }

    /** A copy of all registered holograms, in creation order. */
    public synchronized Collection<Hologram> getAllHolograms() {
        return new ArrayList<>(holograms.values());
    }

    /**
     * At server start: holds exactly the holograms of the file (none when it is absent); levels
     * resolves a dimension id, and a hologram whose level the server lacks is left out.
     */
    public synchronized void load(Path file, Function<String, ServerLevel> levels) {
        holograms.clear();
        if (!Files.exists(file)) return;
        List<Saved> saved;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            saved = GSON.fromJson(in, new TypeToken<List<Saved>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read holograms from " + file, e);
        }
        for (Saved s : saved) {
            ServerLevel level = levels.apply(s.level());
            if (level == null) continue;
            Hologram hologram = createHologram(s.name(), level, new Vec3(s.x(), s.y(), s.z()));
            for (SavedPage p : s.pages()) {
                HologramPage page = hologram.addPage();
                p.lines().forEach(page::addLine);
                p.actions().forEach((click, actions) -> actions.forEach(action -> page.addAction(click, action)));
            }
        }
    }

    /** At server stop: writes every hologram to the file. */
    public synchronized void save(Path file) {
        List<Saved> saved = new ArrayList<>();
        for (Hologram h : holograms.values()) {
            List<SavedPage> pages = new ArrayList<>();
            for (int i = 0; h.getPage(i) != null; i++) {
                HologramPage page = h.getPage(i);
                Map<ClickType, List<Action>> actions = new EnumMap<>(ClickType.class);
                for (ClickType click : ClickType.values()) {
                    if (!page.getActions(click).isEmpty()) actions.put(click, page.getActions(click));
                }
                pages.add(new SavedPage(page.getLines(), actions));
            }
            Vec3 at = h.getPosition();
            saved.add(new Saved(h.getName(), h.getLevel().m_46472_().m_135782_().toString(), at.f_82479_, at.f_82480_, at.f_82481_, pages));
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(saved, new TypeToken<List<Saved>>() {}.getType(), out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write holograms to " + file, e);
        }
    }
}
