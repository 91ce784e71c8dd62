// Stand-in for the game's ByteTag (net.minecraft.nbt).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v, "b"); }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    /**
     * Always allocates; the game returns cached tags.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean v) { return v ? ONE : ZERO; }

    @Override
    public byte getId() { return TAG_BYTE; }
}
