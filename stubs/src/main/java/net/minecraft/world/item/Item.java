// Stand-in for the game's Item (net.minecraft.world.item.Item).
package net.minecraft.world.item;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private Identifier id;
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean blockPrefix;
    private final Set<TagKey<Item>> tags = new LinkedHashSet<>();
    private final Holder.Reference<Item> holder;

    public Item(Properties properties) {
        this.id = properties.id == null ? null : properties.id.location();
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.blockPrefix = properties.blockPrefix;
        this.holder = new Holder.Reference<>(this::idOrNull, this, tags);
    }

    @Override
    public Item asItem() { return this; }

    /** Stand-in: the id given by Properties.setId, or the one the item registry gave it. */
    public Identifier idOrNull() { return id; }

    /** Stand-in: called by Registry.register; an id set through the properties is kept. */
    public void assignId(Identifier id) { if (this.id == null) this.id = id; }

    /** Stand-in: adds item tags ("minecraft:logs"). */
    public Item addTags(String... tagIds) {
        for (String t : tagIds) tags.add(TagKey.create(Registries.ITEM, Identifier.parse(t)));
        return this;
    }

    public Holder<Item> builtInRegistryHolder() { return holder; }
    public String getDescriptionId() { return id == null ? "item.unregistered" : id.toLanguageKey(blockPrefix ? "block" : "item"); }

    /** "diamond_sword" -> "Diamond Sword". */
    public static String nameFromPath(String path) {
        StringBuilder b = new StringBuilder();
        for (String w : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return b.toString();
    }

    public Component getName() {
        return Component.translatableWithFallback(getDescriptionId(), id == null ? "Unknown Item" : nameFromPath(id.getPath()));
    }

    public Component getName(ItemStack stack) { return getName(); }
    public Component getDescription() { return getName(); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Rarity getRarity() { return rarity; }

    @Override
    public String toString() {
        Identifier k = BuiltInRegistries.ITEM.getKey(this);
        return k == null ? "unregistered_item" : k.toString();
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockPrefix = true;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /**
         * The durability value is ignored here; the game also stores it as the item's maximum
         * damage.
         */
        public Properties durability(int durability) {
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
