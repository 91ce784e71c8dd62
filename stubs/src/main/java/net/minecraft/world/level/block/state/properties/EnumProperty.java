// Stand-in for the game's EnumProperty (net.minecraft.world.level.block.state.properties): a block state value from an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> valueClass, List<T> values) {
        super(name, valueClass);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> valueClass, T... values) {
        return new EnumProperty<>(name, valueClass, values.length == 0 ? Arrays.asList(valueClass.getEnumConstants()) : Arrays.asList(values));
    }

    @Override
    public Collection<T> getPossibleValues() { return values; }

    /**
     * Gives the lower-cased constant name, where the game's EnumProperty gives the value's
     * serialized name.
     */
    @Override
    public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
