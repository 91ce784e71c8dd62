// Stand-in for the game's TransientCraftingContainer (net.minecraft.world.inventory): a grid that reports every change to its menu.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final ItemStack[] items;
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.menu = menu;
        this.width = width;
        this.height = height;
        this.items = new ItemStack[width * height];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        menu.m_6199_(this);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= items.length || items[slot].m_41619_() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = items[slot].split(amount);
        if (items[slot].m_41619_()) items[slot] = ItemStack.EMPTY;
        if (!taken.m_41619_()) menu.m_6199_(this);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack old = m_8020_(slot);
        items[slot] = ItemStack.EMPTY;
        return old;
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }
}
