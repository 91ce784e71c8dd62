// Stand-in for the game's UUID helpers (net.minecraft.core.UUIDUtil): UUIDs as four-int arrays.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.UUID;
import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    /**
     * A non-int-array tag decodes to null; the game's codec gives a decode error.
     */
    public static final Codec<UUID> CODEC = Codec.of(
            u -> new IntArrayTag(uuidToIntArray(u)),
            t -> t instanceof IntArrayTag a ? uuidFromIntArray(a.getAsIntArray()) : null);

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID uuidFromIntArray(int[] a) {
        if (a.length != 4) throw new IllegalArgumentException("A UUID needs 4 ints, got " + a.length);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
}
