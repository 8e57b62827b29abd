// Stand-in for net.minecraft.util.Mth (not served by any registry): only the members the mod calls.
package net.minecraft.util;

public class Mth {
    /** floor */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }
}
