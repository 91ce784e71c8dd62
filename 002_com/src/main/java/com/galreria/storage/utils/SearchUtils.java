/*
 * Filters item stacks against a free-text query. matchesSearch splits the lowercased query on
 * whitespace and requires every token to match, and a token's prefix picks the property it is
 * tested against. The ench:, enchant:, nbt:, affix: and # tokens go to
 * matchesEnchantmentOrComponents, which checks regular and stored enchantments through
 * matchesEnchantmentSet and then the stack's component text. Every comparison is a lowercase
 * substring test.
 */
package com.galreria.storage.utils;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class SearchUtils {

    /**
     * Checks if an ItemStack matches a given search query.
     */
    public static boolean matchesSearch(ItemStack stack, String search) {
        // A blank query matches everything, even empty stacks; empty stacks are rejected only when
        // a real filter is given.
        if (search == null || search.trim().isEmpty())
            return true;
        if (stack.isEmpty())
            return false;

        String searchLower = search.toLowerCase().trim();
        String[] tokens = searchLower.split("\\s+");

        String displayName = stack.getHoverName().getString().toLowerCase();
        // The full "namespace:path" id, so a plain token such as "minecraft:" or "sword" can hit
        // it.
        String regId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().toLowerCase();

        for (String token : tokens) {
            if (token.isEmpty())
                continue;

            if (token.startsWith("@")) {
                String modId = token.substring(1);
                // A lone "@" gives an empty modId, which every namespace contains; "@mine" matches
                // "minecraft".
                if (!namespace.contains(modId))
                    return false;

            } else if (token.startsWith("type:")) {
                String type = token.substring(5);
                // The registry id is checked first, then any tag location; "type:log" passes if
                // either contains "log". A bare "type:" always passes.
                boolean matchesType = regId.contains(type);
                if (!matchesType) {
                    // Check item tags
                    matchesType = stack.typeHolder().tags()
                            .anyMatch(tag -> tag.location().toString().toLowerCase().contains(type));
                }
                if (!matchesType)
                    return false;

            } else if (token.startsWith("rarity:")) {
                String rarity = token.substring(7);
                // The rarity enum name is lowercased, so "rarity:ep" matches EPIC.
                String itemRarity = stack.getRarity().name().toLowerCase();
                if (!itemRarity.contains(rarity))
                    return false;

            } else if (token.startsWith("ench:") || token.startsWith("enchant:")) {
                // indexOf(':') + 1 fits both prefix lengths; an empty query after the colon skips
                // the filter instead of failing it.
                String enchQuery = token.substring(token.indexOf(':') + 1);
                if (!enchQuery.isEmpty()) {
                    if (!matchesEnchantmentOrComponents(stack, enchQuery)) {
                        return false;
                    }
                }

            } else if (token.startsWith("nbt:") || token.startsWith("affix:")) {
                String nbtQuery = token.substring(token.indexOf(':') + 1);
                if (!nbtQuery.isEmpty()) {
                    if (!matchesEnchantmentOrComponents(stack, nbtQuery)) {
                        return false;
                    }
                }

            } else if (token.startsWith("#")) {
                // Tooltip search: matches the description id, enchantments and components
                String tooltipText = token.substring(1);

                // The description id, for example "item.minecraft.diamond_sword", is tried before
                // enchantments and components.
                String descId = stack.getItem().getDescriptionId().toLowerCase();

                if (!descId.contains(tooltipText) && !matchesEnchantmentOrComponents(stack, tooltipText)) {
                    return false;
                }

            } else {
                // Default: search name and registry id
                if (!displayName.contains(token) && !regId.contains(token)) {
                    return false;
                }
            }
        }

        // Reached only when every token passed, so tokens combine with AND.
        return true;
    }

    /**
     * Checks if the query matches any enchantment (including stored ones)
     * or appears in the stack's component string.
     */
    public static boolean matchesEnchantmentOrComponents(ItemStack stack, String query) {
        // Unlike matchesSearch, an empty query here means no match.
        if (stack.isEmpty() || query == null || query.isEmpty()) {
            return false;
        }

        String q = query.toLowerCase();

        ItemEnchantments enchantments = stack.getEnchantments();
        if (matchesEnchantmentSet(enchantments, q)) {
            return true;
        }

        // Enchanted books might store their enchantments in StoredEnchantments
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            if (matchesEnchantmentSet(stored, q)) {
                return true;
            }
        }

        // As a fallback, the query is tested against the text form of the whole component map, so
        // any component value can match.
        String compStr = stack.getComponents().toString().toLowerCase();
        if (compStr.contains(q)) {
            return true;
        }

        return false;
    }

    private static boolean matchesEnchantmentSet(ItemEnchantments enchantments, String q) {
        if (enchantments == null || enchantments.isEmpty())
            return false;

        for (Holder<Enchantment> holder : enchantments.keySet()) {
            // For example "minecraft:sharpness".
            String regName = holder.getRegisteredName().toLowerCase(); // e.g. minecraft:sharpness
            if (regName.contains(q))
                return true;

            // Raw description: "Sharpness"
            String desc = holder.value().description().getString().toLowerCase();
            if (desc.contains(q))
                return true;

            // Combined search for "sharpness 1" or "sharpness_1"
            int lvl = enchantments.getLevel(holder);
            // Sharpness at level 3 yields "minecraft:sharpness_3" and "sharpness 3". Queries from
            // matchesSearch never contain spaces, so they can only reach the underscore form.
            if ((regName + "_" + lvl).contains(q) || (desc + " " + lvl).contains(q)) {
                return true;
            }
        }
        return false;
    }
}
