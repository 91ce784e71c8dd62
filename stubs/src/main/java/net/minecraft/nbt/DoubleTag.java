// Stand-in for the game's DoubleTag (net.minecraft.nbt).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v, "d"); }
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    @Override
    public byte getId() { return TAG_DOUBLE; }
}
