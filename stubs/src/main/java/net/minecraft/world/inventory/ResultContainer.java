// Stand-in for the game's ResultContainer (net.minecraft.world.inventory): the one-slot crafting output.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;

    @Override
    public int m_6643_() { return 1; }

    @Override
    public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.EMPTY; }

    @Override
    public void m_6836_(int slot, ItemStack stack) { if (slot == 0) item = stack == null ? ItemStack.EMPTY : stack; }

    /** Always takes the whole result, whatever the amount. */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // A slot other than 0 gives EMPTY here; the game's ResultContainer takes slot 0 whatever
        // index is passed.
        if (slot != 0 || item.m_41619_()) return ItemStack.EMPTY;
        ItemStack old = item;
        item = ItemStack.EMPTY;
        return old;
    }

    @Override
    public ItemStack m_8016_(int slot) { return m_7407_(slot, Integer.MAX_VALUE); }

    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() { item = ItemStack.EMPTY; }
}
