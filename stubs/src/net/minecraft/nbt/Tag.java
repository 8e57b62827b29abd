// Stand-in for net.minecraft.nbt.Tag (not served by any registry): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array; 99 = any number. */
public interface Tag {
    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    String m_7916_();

    /** write the payload (no type byte, no name) */
    void m_6434_(DataOutput out) throws IOException;
}
