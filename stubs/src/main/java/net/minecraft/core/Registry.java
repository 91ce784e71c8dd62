// Stand-in for the game's registry (net.minecraft.core.Registry): id <-> value, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /** defaultId: what an unknown id answers (the item registry: air), or null. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Tells an Item without an id the id it is registered under. */
    public synchronized T register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        if (value instanceof Item item) item.assignId(id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(id, value);
        return value;
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        // An unregistered value answers null here even when defaultId is set; the game's defaulted
        // registry answers its default id.
        return id == null && value instanceof Item item ? item.idOrNull() : id;
    }

    public T getValue(Identifier id) {
        T v = id == null ? null : byId.get(id);
        return v == null && defaultId != null ? byId.get(defaultId) : v;
    }

    public Identifier m_7981_(T value) { return getKey(value); }
    public T m_7745_(Identifier id) { return getValue(id); }
    public T get(Identifier id) { return getValue(id); }
    public T getValue(ResourceKey<T> k) { return getValue(k.location()); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
