// Stand-in for net.minecraft.nbt.NumericTag (not served by any registry): byte/short/int/long/float/double tags in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) {
        if (id < 1 || id > 6) throw new IllegalArgumentException("not a numeric tag type: " + id);
        this.id = id;
        this.value = value;
    }

    public Number getAsNumber() { return value; }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    /**
     * The game suffixes this text by type (1b, 2s, 3L, 1.5f, 2.0d); here every numeric tag prints
     * as its bare value.
     */
    @Override public String m_7916_() { return value.toString(); }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return value.toString(); }
}
