// Stand-in for the game's Container (net.minecraft.world): a fixed-size list of item stacks.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    ItemStack m_7407_(int slot, int amount);

    ItemStack m_8016_(int slot);

    void m_6596_();

    void m_6211_();

    default int getContainerSize() { return m_6643_(); }

    default ItemStack getItem(int slot) { return m_8020_(slot); }

    default void setItem(int slot, ItemStack stack) { m_6836_(slot, stack); }

    default ItemStack removeItem(int slot, int amount) { return m_7407_(slot, amount); }

    default void setChanged() { m_6596_(); }

    default void clearContent() { m_6211_(); }

    default int getMaxStackSize() { return 99; }

    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.m_41741_()); }

    /**
     * The game gives stillValid no default; here every player is judged still in range.
     */
    default boolean stillValid(Player player) { return true; }
}
