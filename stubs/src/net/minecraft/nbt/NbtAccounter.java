// Stand-in for net.minecraft.nbt.NbtAccounter (not served by any registry): only the members the mod calls.
package net.minecraft.nbt;

/** Counts the bytes a read has consumed against a quota. */
public class NbtAccounter {
    public static final NbtAccounter f_128917_ = new NbtAccounter(0L) {
        @Override
        public void m_6800_(long bits) {}
    };

    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    /** accountBits: throws when the quota is exceeded */
    public void m_6800_(long bits) {
        usage += bits / 8L;
        if (usage > quota) {
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
        }
    }
}
