// Stand-in for net.minecraft.world.level.storage.LevelResource (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    /** getId: the relative path */
    public String m_78187_() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
