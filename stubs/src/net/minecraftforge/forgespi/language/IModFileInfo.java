// Stand-in for net.minecraftforge.forgespi.language.IModFileInfo (not served by any registry): only the members the mod calls.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
