// Stand-in for the game's RecipeType (net.minecraft.world.item.crafting): the kind of a recipe.
package net.minecraft.world.item.crafting;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("crafting");
    public static final RecipeType<CraftingRecipe> f_44107_ = CRAFTING;

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
