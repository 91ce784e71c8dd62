// Stand-in for the game's item component map (net.minecraft.core.component.DataComponentMap): type -> value.
package net.minecraft.core.component;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
    public boolean has(DataComponentType<?> type) { return map.containsKey(type); }

    /** Stand-in: sets a value (null removes it) and returns the old one. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) (value == null ? map.remove(type) : map.put(type, value)); }

    /**
     * Removing and setting here change this map in place; the game's DataComponentMap is read-only
     * and offers neither set nor remove.
     */
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) map.remove(type); }
    public boolean isEmpty() { return map.isEmpty(); }

    public DataComponentMap copy() {
        DataComponentMap c = new DataComponentMap();
        c.map.putAll(map);
        return c;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        map.forEach((type, value) -> tag.put(type.id().toString(), ((DataComponentType) type).codec().encodeToTag(value)));
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DataComponentMap load(CompoundTag tag) {
        DataComponentMap c = new DataComponentMap();
        for (String key : tag.getAllKeys()) {
            Identifier id = Identifier.tryParse(key);
            DataComponentType type = id == null ? null : DataComponents.byId(id);
            Tag value = tag.get(key);
            if (type == null) continue;
            Object v = type.codec().decodeFromTag(value);
            if (v != null) c.map.put(type, v);
        }
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentMap m && m.map.equals(map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() {
        return map.entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().toString()))
                .map(e -> e.getKey() + "=>" + (e.getValue() instanceof Component c ? "\"" + c.getString() + "\"" : e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
