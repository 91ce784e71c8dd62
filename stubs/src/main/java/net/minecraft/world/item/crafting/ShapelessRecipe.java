// Stand-in for the game's ShapelessRecipe (net.minecraft.world.item.crafting): these ingredients anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final String id;
    private final ItemStack result;
    private final List<Item> ingredients;

    public ShapelessRecipe(String id, ItemStack result, List<Item> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    /** Each non-empty grid slot uses one ingredient; every ingredient must be used. */
    @Override
    public boolean matches(CraftingContainer container, Level level) {
        List<Item> left = new ArrayList<>(ingredients);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            // Compares exact items, while the game's ingredients can accept any item of a tag or
            // list.
            if (!left.remove(s.m_41720_())) return false;
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) { return result.m_41777_(); }
}
