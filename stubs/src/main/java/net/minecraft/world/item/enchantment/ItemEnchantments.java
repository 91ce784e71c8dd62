// Stand-in for the game's item enchantments (net.minecraft.world.item.enchantment.ItemEnchantments): holder -> level.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = Codec.of(ItemEnchantments::toTag, ItemEnchantments::fromTag);
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels)); }
    public boolean isEmpty() { return levels.isEmpty(); }
    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }
    public int getLevel(Holder<Enchantment> holder) { return levels.getOrDefault(holder, 0); }

    /** Stand-in: a copy with this enchantment at this level (0 or less removes it). */
    public ItemEnchantments with(Holder<Enchantment> holder, int level) {
        Map<Holder<Enchantment>, Integer> m = new LinkedHashMap<>(levels);
        if (level <= 0) m.remove(holder);
        else m.put(holder, level);
        return new ItemEnchantments(m);
    }

    private static Tag toTag(ItemEnchantments e) {
        CompoundTag t = new CompoundTag();
        e.levels.forEach((h, l) -> t.putInt(h.getRegisteredName(), l));
        return t;
    }

    private static ItemEnchantments fromTag(Tag tag) {
        Map<Holder<Enchantment>, Integer> m = new LinkedHashMap<>();
        if (tag instanceof CompoundTag t) {
            for (String k : t.getAllKeys()) {
                Holder<Enchantment> h = Enchantments.byId(Identifier.tryParse(k));
                // An unknown name is skipped silently here, where the game's codec reports an
                // error for it; levels of 0 or less are dropped too.
                if (h != null && t.getInt(k) > 0) m.put(h, t.getInt(k));
            }
        }
        return new ItemEnchantments(m);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    @Override
    public String toString() {
        return levels.entrySet().stream()
                .map(e -> e.getKey().getRegisteredName() + "=" + e.getValue() + " (" + e.getKey().value().description().getString() + ")")
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
