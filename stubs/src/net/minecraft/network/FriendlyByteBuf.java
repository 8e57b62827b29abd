// Stand-in for net.minecraft.network.FriendlyByteBuf (not served by any registry): only the members the mod calls.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A growable heap byte buffer with the game's packet encodings (varints, UTF-8 strings, NBT...). */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int MAX_STRING = 32767;
    private static final long MAX_NBT_BYTES = 2097152L;

    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    // ---- varints: 7 bits per byte, high bit set on every byte but the last ----

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int result = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            result |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long m_130258_() {
        long result = 0;
        for (int i = 0; i < 10; i++) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarLong too big");
    }

    // ---- strings: varint byte length, then UTF-8 ----

    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING);
    }

    /** writeUtf: maxLength counts encoded bytes; readUtf's counts chars. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength) {
            throw new IllegalArgumentException("String too big (" + bytes.length + " bytes > " + maxLength + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        return m_130136_(MAX_STRING);
    }

    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        if (byteLength < 0 || byteLength > maxLength * 4 || byteLength > readableBytes()) {
            throw new IllegalStateException("Bad string byte length " + byteLength);
        }
        byte[] bytes = new byte[byteLength];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    // ---- fixed shapes ----

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // The game packs a position into one long; this stub writes three separate ints, so the
        // two encodings do not match.
        writeInt(pos.m_123341_());
        writeInt(pos.m_123342_());
        writeInt(pos.m_123343_());
        return this;
    }

    public BlockPos m_130135_() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    // Components travel as their resolved text; styling is not carried.
    public FriendlyByteBuf m_130083_(Component component) {
        return m_130070_(component.getString());
    }

    public Component m_130238_() {
        return new TextComponent(m_130277_());
    }

    // ---- NBT and items ----

    /** A presence flag, then the tag in the NBT binary form. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // The game marks a null tag with a single zero type byte, not a separate flag; here every
        // tag is preceded by a boolean.
        writeBoolean(tag != null);
        if (tag != null) {
            try (DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(this))) {
                NbtIo.m_128941_(tag, out);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot encode NBT", e);
            }
        }
        return this;
    }

    public CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        try (DataInputStream in = new DataInputStream(new ByteBufInputStream(this))) {
            return NbtIo.m_128934_(in, new NbtAccounter(MAX_NBT_BYTES));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decode NBT", e);
        }
    }

    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            // The game sends the item id as a varint, the count as a byte and then only the
            // stack's tag; here the whole saved stack travels as one compound.
            m_130079_(stack.m_41739_(new CompoundTag()));
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        CompoundTag tag = m_130260_();
        return tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }
}
