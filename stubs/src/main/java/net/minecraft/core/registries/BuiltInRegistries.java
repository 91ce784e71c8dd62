// Stand-in for the game's built-in registries (net.minecraft.core.registries.BuiltInRegistries).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Only these five registries exist in this stub, and byKey returns null for any other key; the
     * game has many more built-in registries.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> f_257033_ = ITEM;
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT, null);

    static {
        Items.bootstrap();
        Enchantments.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** Stand-in helper: the registry for one of the keys in {@link Registries}, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<?>> key) {
        for (Registry<?> r : new Registry<?>[]{ITEM, BLOCK, BLOCK_ENTITY_TYPE, MENU, ENCHANTMENT}) {
            if (r.key().equals(key)) return (Registry<T>) r;
        }
        return null;
    }
}
