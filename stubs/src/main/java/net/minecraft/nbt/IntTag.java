// Stand-in for the game's IntTag (net.minecraft.nbt).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int v) { super(v, ""); }
    public static IntTag valueOf(int v) { return new IntTag(v); }

    @Override
    public byte getId() { return TAG_INT; }
}
