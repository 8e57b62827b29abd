// Stand-in for net.minecraft.nbt.NbtIo (not served by any registry): only the members the mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The NBT binary format: root = type byte 10, name (UTF, empty), payload; files are gzip-compressed. */
public class NbtIo {
    private static final int MAX_DEPTH = 512;

    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128934_(in, NbtAccounter.f_128917_);
        }
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** write (uncompressed) */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    /** read (uncompressed), limited by the accounter; a too-big or broken tag is an IOException */
    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        try {
            byte type = in.readByte();
            if (type != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) readPayload(in, type, 0, accounter);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static Tag readPayload(DataInput in, byte type, int depth, NbtAccounter acc) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case 1: acc.m_6800_(72); return new NumericTag(type, in.readByte());
            case 2: acc.m_6800_(80); return new NumericTag(type, in.readShort());
            case 3: acc.m_6800_(96); return new NumericTag(type, in.readInt());
            case 4: acc.m_6800_(128); return new NumericTag(type, in.readLong());
            case 5: acc.m_6800_(96); return new NumericTag(type, in.readFloat());
            case 6: acc.m_6800_(128); return new NumericTag(type, in.readDouble());
            case 8: {
                acc.m_6800_(288);
                String s = in.readUTF();
                acc.m_6800_(16L * s.length());
                return StringTag.m_129297_(s);
            }
            case 9: {
                acc.m_6800_(296);
                byte elementType = in.readByte();
                int n = in.readInt();
                if (n < 0) throw new IOException("negative list length");
                if (elementType == 0 && n > 0) throw new IOException("Missing type on ListTag");
                acc.m_6800_(32L * n);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, depth + 1, acc));
                return list;
            }
            case 10: {
                acc.m_6800_(384);
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    acc.m_6800_(224 + 16L * key.length());
                    c.m_128365_(key, readPayload(in, t, depth + 1, acc));
                    acc.m_6800_(288);
                }
                return c;
            }
            case 11: {
                acc.m_6800_(192);
                int n = in.readInt();
                if (n < 0) throw new IOException("negative array length");
                acc.m_6800_(32L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            // Byte arrays (type 7) and long arrays (type 12) are rejected here as unsupported,
            // though the game reads both.
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
