// Stand-in for net.minecraftforge.fml.config.ModConfig (not served by any registry): only the members the mod calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /** Loads configDir/fileName into the spec, writing the file with defaults when absent or incomplete. */
    public void load(Path configDir) {
        spec.load(configDir.resolve(fileName));
    }
}
