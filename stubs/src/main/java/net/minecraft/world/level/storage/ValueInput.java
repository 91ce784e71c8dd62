// Stand-in for the game's ValueInput (net.minecraft.world.level.storage): reads a block entity's fields from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        if (t == null) return Optional.empty();
        try {
            return Optional.ofNullable(codec.decodeFromTag(t));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}
