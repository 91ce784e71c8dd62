// Stand-in for the game's Inventory (net.minecraft.world.entity.player): 36 slots, 0-8 the hotbar, the selected one in hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public final Player f_35978_;
    public int selected;
    private final ItemStack[] items = new ItemStack[36];

    public Inventory(Player player) {
        this.player = player;
        this.f_35978_ = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Reports 36 slots, the main inventory only; the game's Inventory also counts the four armor
     * slots and the offhand, 41 in all.
     */
    @Override
    public int m_6643_() { return 36; }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || slot >= items.length || items[slot].m_41619_() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = items[slot].split(amount);
        if (items[slot].m_41619_()) items[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack old = m_8020_(slot);
        if (slot >= 0 && slot < items.length) items[slot] = ItemStack.EMPTY;
        return old;
    }

    /**
     * Does nothing in this stub, while the game's Inventory increments its change counter on each
     * call.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelected() { return m_8020_(selected); }

    /** Merges into matching stacks (the selected slot first), then fills free slots; shrinks stack by what went in. */
    public boolean add(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        int before = stack.m_41613_();
        mergeInto(selected, stack);
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) mergeInto(i, stack);
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) items[i] = stack.split(Math.min(stack.m_41613_(), getMaxStackSize(stack)));
        }
        return stack.m_41613_() < before;
    }

    private void mergeInto(int i, ItemStack stack) {
        ItemStack cur = items[i];
        if (!cur.m_41619_() && ItemStack.m_150942_(cur, stack)) {
            int n = Math.min(stack.m_41613_(), getMaxStackSize(cur) - cur.m_41613_());
            if (n > 0) {
                cur.m_41769_(n);
                stack.m_41774_(n);
            }
        }
    }
}
