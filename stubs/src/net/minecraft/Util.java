// Stand-in for net.minecraft.Util (not served by any registry): only the members the mod calls.
package net.minecraft;

public class Util {
    /** getMillis: a monotonic millisecond clock */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
