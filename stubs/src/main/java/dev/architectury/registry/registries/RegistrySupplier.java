// Stand-in for Architectury's RegistrySupplier (dev.architectury.registry.registries): a registered entry.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public class RegistrySupplier<R> implements Supplier<R> {
    private final Identifier id;
    private final Supplier<? extends R> factory;
    private R value;

    RegistrySupplier(Identifier id, Supplier<? extends R> factory) {
        this.id = id;
        this.factory = factory;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void registerInto(net.minecraft.core.Registry registry) {
        if (value == null) {
            R created = factory.get();
            registry.register(id, created);
            value = created;
        }
    }

    public Identifier getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public R get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }
}
