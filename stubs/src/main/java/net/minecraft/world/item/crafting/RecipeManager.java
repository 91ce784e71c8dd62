// Stand-in for the game's RecipeManager (net.minecraft.world.item.crafting): a few vanilla shapeless crafting recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        shapeless("oak_planks", new ItemStack(Items.OAK_PLANKS, 4), Items.OAK_LOG);
        // Only these two recipes exist, unlike the game's data pack recipes; sticks are shaped
        // there, while here any two oak planks anywhere in the grid match.
        shapeless("stick", new ItemStack(Items.STICK, 4), Items.OAK_PLANKS, Items.OAK_PLANKS);
    }

    private void shapeless(String id, ItemStack result, Item... ingredients) {
        recipes.add(new ShapelessRecipe("minecraft:" + id, result, List.of(ingredients)));
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes) {
            if (r.getType() != type) continue;
            try {
                if (((Recipe<C>) r).matches(container, level)) return Optional.of((T) r);
            } catch (ClassCastException ignored) {
                // a recipe for another kind of container
            }
        }
        return Optional.empty();
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        return m_44015_(type, container, level);
    }
}
