// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): a value to and from an NBT tag.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * DataFixerUpper's Codec works through DynamicOps and DataResult, but this stub converts NBT tags
 * directly.
 */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);
    Codec<Integer> INT = of(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());

    Tag encodeToTag(A value);

    A decodeFromTag(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encodeToTag(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeFromTag(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}
