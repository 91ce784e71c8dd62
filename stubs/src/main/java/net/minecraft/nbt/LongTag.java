// Stand-in for the game's LongTag (net.minecraft.nbt).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(v, "L"); }
    public static LongTag valueOf(long v) { return new LongTag(v); }

    @Override
    public byte getId() { return TAG_LONG; }
}
