// Stand-in for net.minecraft.nbt.StringTag (not served by any registry): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = Objects.requireNonNull(data, "Null string not allowed"); }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * Unlike the game, backslashes stay unescaped and the quotes are always double.
     */
    @Override public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }
}
