// Stand-in for the game's FriendlyByteBuf (net.minecraft.network): typed reads/writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Stand-in helper: a buffer holding a copy of the bytes, ready to read. */
    public static FriendlyByteBuf wrap(byte[] bytes) {
        return new FriendlyByteBuf(Unpooled.copiedBuffer(bytes));
    }

    /** Stand-in helper: the readable bytes, without consuming them. */
    public byte[] array() {
        byte[] b = new byte[source.readableBytes()];
        source.getBytes(source.readerIndex(), b);
        return b;
    }

    public ByteBuf unwrap() { return source; }
    public int readableBytes() { return source.readableBytes(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] b) { source.writeBytes(b); return this; }

    public byte[] readBytes(int n) {
        byte[] b = new byte[n];
        source.readBytes(b);
        return b;
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeByteArray(byte[] b) { return writeVarInt(b.length).writeBytes(b); }

    public byte[] readByteArray() {
        int n = readVarInt();
        if (n < 0 || n > source.readableBytes()) throw new IllegalStateException("Byte array length " + n + " exceeds the buffer");
        return readBytes(n);
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf m_130070_(String s) { return writeUtf(s); }
    public FriendlyByteBuf m_130072_(String s, int maxLength) { return writeUtf(s, maxLength); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Throws IllegalArgumentException where the game throws EncoderException, and never checks
        // the encoded byte count as the game does.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String m_130277_() { return readUtf(); }
    public String m_130136_(int maxLength) { return readUtf(maxLength); }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        // Bad lengths throw IllegalStateException here; the game throws DecoderException.
        if (n < 0 || n > maxLength * 3 || n > source.readableBytes()) throw new IllegalStateException("Bad string length " + n);
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID u) { return writeLong(u.getMostSignificantBits()).writeLong(u.getLeastSignificantBits()); }
    public FriendlyByteBuf m_130077_(UUID u) { return writeUUID(u); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public UUID m_130259_() { return readUUID(); }
    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf()); }

    /** SNBT text behind a presence flag. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        // Sends SNBT text behind the flag; the game writes binary NBT, so these bytes do not match
        // the game's.
        writeBoolean(tag != null);
        return tag == null ? this : writeUtf(tag.toString(), Integer.MAX_VALUE / 4);
    }

    public CompoundTag readNbt() {
        return readBoolean() ? TagParser.parseTag(readUtf(Integer.MAX_VALUE / 4)) : null;
    }

    /** An item as count (0 = empty), id and its components as SNBT. */
    public FriendlyByteBuf writeItem(ItemStack stack) {
        // This layout is the stub's own; the game's item stack encoding differs, so these bytes
        // cannot be exchanged with it.
        if (stack == null || stack.isEmpty()) return writeVarInt(0);
        writeVarInt(stack.getCount()).writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        return writeNbt(stack.save(new CompoundTag()).getCompound("components"));
    }

    public FriendlyByteBuf m_130055_(ItemStack stack) { return writeItem(stack); }
    public ItemStack m_130267_() { return readItem(); }

    public ItemStack readItem() {
        int count = readVarInt();
        if (count <= 0) return ItemStack.EMPTY;
        CompoundTag tag = new CompoundTag();
        tag.putString("id", readIdentifier().toString());
        tag.putInt("count", count);
        CompoundTag components = readNbt();
        if (components != null) tag.put("components", components);
        return ItemStack.of(tag);
    }
}
