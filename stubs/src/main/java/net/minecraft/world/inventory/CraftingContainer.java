// Stand-in for the game's CraftingContainer (net.minecraft.world.inventory): a width x height crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();
}
