// Stand-in for the game's registry access (net.minecraft.core.RegistryAccess): one shared set of registries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = BuiltInRegistries.byKey(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}
