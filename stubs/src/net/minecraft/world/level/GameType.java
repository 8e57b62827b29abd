// Stand-in for net.minecraft.world.level.GameType (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** getName */
    public String m_46405_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
