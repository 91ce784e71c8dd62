// Stand-in for the game's registry holder (net.minecraft.core.Holder): a value with its id and tags.
package net.minecraft.core;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    String getRegisteredName();

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    final class Reference<T> implements Holder<T> {
        private final Supplier<Identifier> id;
        private final T value;
        private final Set<TagKey<T>> tags;

        public Reference(Supplier<Identifier> id, T value, Set<TagKey<T>> tags) {
            this.id = id;
            this.value = value;
            this.tags = tags;
        }

        @Override
        public T value() {
            // Returns the stored value even when it is null; the game's Reference throws instead
            // when no value has been bound.
            return value;
        }

        @Override
        public String getRegisteredName() {
            Identifier i = id.get();
            return i == null ? "[unregistered]" : i.toString();
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }
    }
}
