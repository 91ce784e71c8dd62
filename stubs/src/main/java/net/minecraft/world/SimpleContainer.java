// Stand-in for the game's SimpleContainer (net.minecraft.world): a plain array-backed Container.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        items[slot] = stack;
        if (!stack.m_41619_() && stack.m_41613_() > getMaxStackSize(stack)) stack.m_41764_(getMaxStackSize(stack));
        m_6596_();
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= items.length || items[slot].m_41619_() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = items[slot].split(amount);
        if (items[slot].m_41619_()) items[slot] = ItemStack.EMPTY;
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack old = m_8020_(slot);
        if (old.m_41619_()) return ItemStack.EMPTY;
        items[slot] = ItemStack.EMPTY;
        return old;
    }

    /**
     * The body is empty here, whereas the game's SimpleContainer notifies its added listeners on
     * every change; this stub has no listeners.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        m_6596_();
    }
}
