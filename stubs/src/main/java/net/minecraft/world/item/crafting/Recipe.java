// Stand-in for the game's Recipe (net.minecraft.world.item.crafting): matches a container and makes its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean matches(C container, Level level);

    ItemStack m_5874_(C container, RegistryAccess registryAccess);

    default ItemStack assemble(C container, RegistryAccess registryAccess) { return m_5874_(container, registryAccess); }

    RecipeType<?> getType();
}
