// Stand-in for net.minecraft.server.packs.FilePackResources (not served by any registry): only the members the mod calls.
package net.minecraft.server.packs;

import java.io.File;

/** Pack resources read from a zip (jar) file; the files themselves are not read here. */
public class FilePackResources implements PackResources {
    private final File file;

    public FilePackResources(File file) {
        this.file = file;
    }

    public File getFile() { return file; }
}
