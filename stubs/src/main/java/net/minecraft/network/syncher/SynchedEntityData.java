// Stand-in for the game's SynchedEntityData (net.minecraft.network.syncher): an entity's values keyed by accessor.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

    public <T> void define(EntityDataAccessor<T> key, T value) {
        values.putIfAbsent(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Undefined entity data " + key.id());
        return (T) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOr(EntityDataAccessor<T> key, T fallback) { return values.containsKey(key) ? (T) values.get(key) : fallback; }

    /**
     * Unlike the game, this stores even keys that were never defined, and it never marks a value
     * dirty for syncing.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        values.put(key, value);
    }
}
