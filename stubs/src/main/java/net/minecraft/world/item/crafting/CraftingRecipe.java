// Stand-in for the game's CraftingRecipe (net.minecraft.world.item.crafting): a recipe for the crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
