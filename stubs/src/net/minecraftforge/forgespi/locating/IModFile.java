// Stand-in for net.minecraftforge.forgespi.locating.IModFile (not served by any registry): only the members the mod calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
