// Stand-in for the game's Slot (net.minecraft.world.inventory): one container position shown in a menu.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    public ItemStack getItem() { return m_7993_(); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public boolean hasItem() { return m_6657_(); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void set(ItemStack stack) { m_5852_(stack); }

    public void m_269060_(ItemStack stack) { m_5852_(stack); }

    public void setByPlayer(ItemStack stack) { m_269060_(stack); }

    public void m_6654_() { container.m_6596_(); }

    public void setChanged() { m_6654_(); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean mayPlace(ItemStack stack) { return m_5857_(stack); }

    public boolean m_8010_(Player player) { return true; }

    public boolean mayPickup(Player player) { return m_8010_(player); }

    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }

    public void onTake(Player player, ItemStack stack) { m_142406_(player, stack); }

    /** Crafting bookkeeping after a shift-click (after, before); nothing to do here. */
    public void m_40234_(ItemStack after, ItemStack before) {
    }

    public void onQuickCraft(ItemStack after, ItemStack before) { m_40234_(after, before); }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.m_41741_()); }

    public ItemStack remove(int amount) { return container.m_7407_(slot, amount); }

    public boolean allowModification(Player player) { return m_8010_(player) && m_5857_(m_7993_()); }

    /** Takes up to count (never more than limit) if the slot lets the player pick up. */
    public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
        if (!m_8010_(player)) return Optional.empty();
        if (!allowModification(player) && limit < m_7993_().m_41613_()) return Optional.empty();
        ItemStack taken = remove(Math.min(count, limit));
        if (taken.m_41619_()) return Optional.empty();
        if (m_7993_().m_41619_()) m_269060_(ItemStack.EMPTY);
        return Optional.of(taken);
    }

    public ItemStack safeTake(int count, int limit, Player player) {
        Optional<ItemStack> taken = tryRemove(count, limit, player);
        taken.ifPresent(s -> m_142406_(player, s));
        return taken.orElse(ItemStack.EMPTY);
    }

    /** Puts up to increment of stack into the slot if it may be placed; returns the rest of stack. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack cur = m_7993_();
        int n = Math.min(Math.min(increment, stack.m_41613_()), getMaxStackSize(stack) - cur.m_41613_());
        if (n <= 0) return stack;
        if (cur.m_41619_()) {
            m_269060_(stack.split(n));
        } else if (ItemStack.m_150942_(cur, stack)) {
            stack.m_41774_(n);
            cur.m_41769_(n);
            m_269060_(cur);
        }
        return stack;
    }
}
