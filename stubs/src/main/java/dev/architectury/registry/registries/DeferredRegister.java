// Stand-in for Architectury's DeferredRegister (dev.architectury.registry.registries): entries of one mod for one registry.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<? extends Registry<T>> key;
    private final List<RegistrySupplier<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<? extends Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<? extends Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(Identifier.fromNamespaceAndPath(modId, name), supplier);
        entries.add(entry);
        if (registered) {
            entry.registerInto(registry());
        }
        return entry;
    }

    /**
     * A second call here only re-runs the loop, which skips entries that already hold a value;
     * Architectury throws an IllegalStateException instead.
     */
    public void register() {
        registered = true;
        for (RegistrySupplier<? extends T> entry : entries) {
            entry.registerInto(registry());
        }
    }

    @SuppressWarnings("rawtypes")
    private Registry registry() {
        return (Registry) BuiltInRegistries.byKey(key);
    }
}
