// Stand-in for the game's IntArrayTag (net.minecraft.nbt).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class IntArrayTag implements Tag {
    private final int[] values;

    /**
     * Copies the array both ways; the game shares it.
     */
    public IntArrayTag(int[] values) { this.values = values.clone(); }
    public int[] getAsIntArray() { return values.clone(); }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public Tag copy() { return new IntArrayTag(values); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(a.values, values); }

    @Override
    public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() { return Arrays.stream(values).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]")); }
}
