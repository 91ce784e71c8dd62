// Stand-in for the game's enchantments (net.minecraft.world.item.enchantment.Enchantments).
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class Enchantments {
    /**
     * In the game these are registry keys of data-driven enchantments; here they are holders built
     * and registered when the class loads.
     */
    public static final Holder<Enchantment> SHARPNESS = register("sharpness", "Sharpness", 5);
    public static final Holder<Enchantment> UNBREAKING = register("unbreaking", "Unbreaking", 3);
    public static final Holder<Enchantment> MENDING = register("mending", "Mending", 1);

    private Enchantments() {
    }

    private static Holder<Enchantment> register(String path, String name, int maxLevel) {
        Identifier id = Identifier.withDefaultNamespace(path);
        Enchantment e = new Enchantment(Component.translatableWithFallback(id.toLanguageKey("enchantment"), name), maxLevel);
        BuiltInRegistries.ENCHANTMENT.register(id, e);
        return new Holder.Reference<>(() -> id, e, Set.of());
    }

    /** Stand-in helper: the holder for "sharpness" or "minecraft:sharpness", or null. */
    public static Holder<Enchantment> holder(String name) {
        Identifier id = name == null ? null : Identifier.tryParse(name);
        return byId(id);
    }

    public static Holder<Enchantment> byId(Identifier id) {
        for (Holder<Enchantment> h : List.of(SHARPNESS, UNBREAKING, MENDING)) {
            if (h.getRegisteredName().equals(String.valueOf(id))) return h;
        }
        return null;
    }

    public static void bootstrap() {
    }
}
