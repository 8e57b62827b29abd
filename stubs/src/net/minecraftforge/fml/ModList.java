// Stand-in for net.minecraftforge.fml.ModList (not served by any registry): only the members the mod calls.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    // The mods present in this JVM, by id; the host adds each mod it has a stand-in for.
    private final Map<String, IModFileInfo> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Host: declares a mod present, with the folder or jar holding its files. */
    public void addMod(String modId, Path filePath) {
        IModFile file = () -> filePath;
        mods.put(modId, () -> file);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }
}
