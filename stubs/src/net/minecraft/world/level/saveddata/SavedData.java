// Stand-in for net.minecraft.world.level.saveddata.SavedData (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** Data kept in <world>/data/<name>.dat as a compressed NBT file {data: ..., DataVersion: 2975}. */
public abstract class SavedData {
    private boolean dirty;

    /** save: writes this data into the tag and returns it */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { m_77760_(true); }

    /** setDirty(flag) */
    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    /** save(File): writes the file when dirty, then clears the flag */
    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 2975);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            System.err.println("Could not save data " + this + ": " + e);
        }
        dirty = false;
    }

    /** Host: reads the tag a load function takes from a file written by m_77757_. */
    public static CompoundTag readDataTag(File file) throws IOException {
        return NbtIo.m_128937_(file).m_128469_("data");
    }
}
