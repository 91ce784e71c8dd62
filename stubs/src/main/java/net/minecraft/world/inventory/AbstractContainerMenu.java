// Stand-in for the game's AbstractContainerMenu (net.minecraft.world.inventory): slots, clicks, shift-moves and slot sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final List<Slot> f_38839_ = slots;
    public final int containerId;
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    private BiConsumer<Integer, ItemStack> synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected Slot addSlot(Slot slot) { return m_38897_(slot); }

    public Slot m_38853_(int index) { return slots.get(index); }

    public Slot getSlot(int index) { return m_38853_(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack == null ? ItemStack.EMPTY : stack; }

    public int m_182425_() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public int incrementStateId() { return m_182425_(); }

    public int getStateId() { return stateId; }

    /** Stand-in hook (set by ServerPlayer.initMenu): receives (slot index, copy) for each changed slot. */
    public void setSynchronizer(BiConsumer<Integer, ItemStack> synchronizer) {
        // Only clears the remembered copies, so nothing reaches the client until the next
        // broadcastChanges, which then reports every non-empty slot; the game's setSynchronizer
        // sends all contents at once.
        this.synchronizer = synchronizer;
        for (int i = 0; i < remoteSlots.size(); i++) remoteSlots.set(i, ItemStack.EMPTY);
    }

    /** Stand-in: the client side applying a slot from the server. */
    public void setItem(int slotIndex, int stateId, ItemStack stack) {
        // An index outside the slot list is ignored here, where the game's getSlot would throw.
        if (slotIndex >= 0 && slotIndex < slots.size()) m_38853_(slotIndex).m_5852_(stack);
        this.stateId = stateId;
    }

    /**
     * Compares and sends slot contents only; the cursor stack and data slots, which the game also
     * syncs here, are never reported.
     */
    public void m_38946_() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).m_7993_();
            if (!sameStack(now, remoteSlots.get(i))) {
                ItemStack copy = now.m_41777_();
                remoteSlots.set(i, copy);
                if (synchronizer != null) synchronizer.accept(i, copy.m_41777_());
            }
        }
    }

    public void broadcastChanges() { m_38946_(); }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.m_41613_() == b.m_41613_() && ItemStack.m_150942_(a, b);
    }

    public void m_6199_(Container container) { m_38946_(); }

    public void slotsChanged(Container container) { m_6199_(container); }

    /**
     * Returns EMPTY, so shift-clicking moves nothing unless a subclass overrides it; in the game
     * this method is abstract, as is stillValid below.
     */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.EMPTY; }

    public ItemStack quickMoveStack(Player player, int index) { return m_7648_(player, index); }

    public boolean m_6875_(Player player) { return true; }

    public boolean stillValid(Player player) { return m_6875_(player); }

    /** Closing: whatever the cursor holds goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            player.m_36176_(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    public void removed(Player player) { m_6877_(player); }

    public void clicked(int slotId, int button, ClickType type, Player player) { m_150399_(slotId, button, type, player); }

    /**
     * Only PICKUP and QUICK_MOVE act here; the other click types do nothing, unlike the game.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP) {
            pickup(slotId, button, player);
        } else if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            for (int guard = 0; guard < 10000 && !moved.m_41619_() && ItemStack.isSameItem(slot.m_7993_(), moved); guard++) {
                moved = m_7648_(player, slotId);
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == -999) {
            if (!carried.m_41619_()) player.m_36176_(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_()) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                setCarried(slot.safeTake(n, Integer.MAX_VALUE, player));
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1));
                } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.m_269060_(carried);
                    setCarried(old);
                }
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                ItemStack held = carried;
                slot.tryRemove(inSlot.m_41613_(), held.m_41741_() - held.m_41613_(), player).ifPresent(taken -> {
                    held.m_41769_(taken.m_41613_());
                    slot.m_142406_(player, taken);
                });
            }
        }
        if (carried.m_41619_()) carried = ItemStack.EMPTY;
        slot.m_6654_();
    }

    /** Merges stack into slots [start, end) (walking back from end-1 when reverse): matching stacks first, then empty slots. */
    public boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack cur = slot.m_7993_();
                if (!cur.m_41619_() && ItemStack.m_150942_(stack, cur) && slot.m_5857_(stack)) {
                    int n = Math.min(stack.m_41613_(), slot.getMaxStackSize(cur) - cur.m_41613_());
                    if (n > 0) {
                        stack.m_41774_(n);
                        cur.m_41769_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // Keeps filling later empty slots until the stack runs out, while the game's
        // moveItemStackTo stops after the first empty slot it fills.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                slot.m_269060_(stack.split(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                slot.m_6654_();
                moved = true;
            }
        }
        return moved;
    }

    public boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        return m_38903_(stack, start, end, reverse);
    }
}
