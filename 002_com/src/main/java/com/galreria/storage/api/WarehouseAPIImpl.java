/*
 * Implements the warehouse API over per-player storage kept by DatabaseManager, where a player has
 * a number of unlocked tabs, each holding columns × rows slots taken from ModConfig. Deposits,
 * currency counts, spends, gives and conversions all read tabs from storage, skip locked slots,
 * and work through tabs in order and then slots in order. Successful item writes end with
 * syncOpenMenusForPlayer, so any open view of that player's storage reloads. Currency is whatever
 * items a named ModConfig currency group lists, each with a long value, and amounts are built
 * greedily from the largest denomination down. Spending tries its changes on fresh copies of the
 * tabs and saves only when every change stack fits; breaking a coin works the same way after the
 * coin is taken, and puts the coin back when the result does not fit.
 */
package com.galreria.storage.api;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no state of its own. Every call reads or writes through the static DatabaseManager and
 * ModConfig, so results follow whatever those hold at call time.
 */
public class WarehouseAPIImpl implements IWarehouseAPI {

    /**
     * Passes straight through to DatabaseManager. Unlike setItemInSlot, locking or unlocking does
     * not call syncOpenMenusForPlayer.
     */
    @Override
    public void lockSlot(UUID playerUuid, int tabIndex, int slotIndex, String lockReason) {
        DatabaseManager.lockSlot(playerUuid, tabIndex, slotIndex, lockReason);
    }

    @Override
    public void unlockSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        DatabaseManager.unlockSlot(playerUuid, tabIndex, slotIndex);
    }

    /**
     * Every scan in this class asks this once for each slot it considers, so a lock set here
     * removes that slot from deposits, counts, spends, gives and conversions.
     */
    @Override
    public boolean isSlotLocked(UUID playerUuid, int tabIndex, int slotIndex) {
        return DatabaseManager.isSlotLocked(playerUuid, tabIndex, slotIndex);
    }

    @Override
    public Map<String, String> getLockedSlots(UUID playerUuid) {
        return DatabaseManager.getLockedSlots(playerUuid);
    }

    /**
     * Moves items out of the given stack into the player's tabs, shrinking the caller's stack in
     * place. The result packs tab and slot as t * 1000 + i, so tab 2, slot 15 gives 2015. It is -1
     * when the stack was empty or nothing moved. A non-negative result can still leave items in
     * the stack when only merging happened, so callers should check what remains.
     */
    @Override
    public int depositItemToWarehouse(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return -1;
        
        UUID uuid = player.m_20148_();
        int unlockedTabs = DatabaseManager.getUnlockedTabs(uuid);
        // Slots per tab come from the current config, so every tab is read at the same size.
        int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;
        // Where the last part of the stack merged, returned when the rest finds no free slot.
        int merged = -1;
        
        // Each tab runs both passes before the next tab is tried. An empty slot in tab 0 is
        // therefore used ahead of a matching, part-filled slot in tab 1.
        for (int t = 0; t < unlockedTabs; t++) {
            NonNullList<ItemStack> tabItems = DatabaseManager.getItems(uuid, t, slotsPerTab);
            
            // Pass 1: Find partially filled matching slots
            for (int i = 0; i < slotsPerTab; i++) {
                ItemStack slotStack = tabItems.get(i);
                if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)) {
                    // Locked slots are neither merged into nor filled.
                    if (isSlotLocked(uuid, t, i)) continue;
                    
                    int maxCount = slotStack.m_41741_();
                    int spaceLeft = maxCount - slotStack.m_41613_();
                    if (spaceLeft > 0) {
                        int amountToTransfer = Math.min(stack.m_41613_(), spaceLeft);
                        slotStack.m_41769_(amountToTransfer);
                        stack.m_41774_(amountToTransfer);
                        
                        DatabaseManager.setItemInSlot(uuid, t, i, slotStack);
                        merged = t * 1000 + i;
                    }
                    // A matching slot that is already full just moves the search on; the method
                    // returns as soon as the stack is used up.
                    if (stack.m_41619_()) {
                        syncOpenMenusForPlayer(uuid);
                        return t * 1000 + i;
                    }
                }
            }
            
            // Pass 2: Find empty slots
            for (int i = 0; i < slotsPerTab; i++) {
                ItemStack slotStack = tabItems.get(i);
                if (slotStack.m_41619_()) {
                    if (isSlotLocked(uuid, t, i)) continue;
                    
                    // The first empty, unlocked slot takes everything that is left in one write,
                    // and the caller's stack count is then set to 0.
                    DatabaseManager.setItemInSlot(uuid, t, i, stack.m_41777_());
                    stack.m_41764_(0);
                    
                    syncOpenMenusForPlayer(uuid);
                    return t * 1000 + i;
                }
            }
        }
        
        // Reached when no empty slot took the rest. Menus are refreshed only if some items were
        // merged.
        if (merged >= 0) syncOpenMenusForPlayer(uuid);
        return merged;
    }

    /**
     * Adds up count × value over every unlocked stack whose registry id string equals a
     * denomination's item. An unknown group counts as 0. With denominations worth 1 and 10, stacks
     * of 7 and 3 give 7 + 30 = 37. A stack is valued by the first listed denomination with its id.
     */
    @Override
    public long countCurrency(UUID playerUuid, String groupName) {
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null) return 0;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;

        long total = 0;

        for (int t = 0; t < unlockedTabs; t++) {
            NonNullList<ItemStack> items = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
            for (int i = 0; i < slotsPerTab; i++) {
                ItemStack stack = items.get(i);
                if (stack.m_41619_()) continue;
                if (isSlotLocked(playerUuid, t, i)) continue;

                String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                for (ModConfig.CurrencyDenomination d : group.denominations) {
                    if (d.item.equals(itemId)) {
                        // The value is a long, so a large stack times a large value does not
                        // overflow int.
                        total += stack.m_41613_() * d.value;
                        break;
                    }
                }
            }
        }
        return total;
    }

    @Override
    public boolean spendCurrency(UUID playerUuid, String groupName, long amount) {
        // A non-positive amount succeeds without reading or changing storage; an unknown group
        // fails.
        if (amount <= 0) return true;
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null) return false;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;

        // Local record of one coin slot: its tab and slot, its stack, and one coin's value.
        // totalValue gives count × value. It defines no equals, so the partialRemovals map and the
        // contains checks treat each instance as distinct.
        class CurrencySlot {
            final int tab;
            final int slot;
            final ItemStack stack;
            final long value;

            CurrencySlot(int t, int s, ItemStack st, long v) {
                this.tab = t;
                this.slot = s;
                this.stack = st;
                this.value = v;
            }

            long totalValue() {
                return stack.m_41613_() * value;
            }
        }

        List<CurrencySlot> slots = new ArrayList<>();
        long totalAvailable = 0;
        // Collects every unlocked slot holding a coin of the group across all unlocked tabs,
        // together with their combined value.
        for (int t = 0; t < unlockedTabs; t++) {
            NonNullList<ItemStack> items = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
            for (int i = 0; i < slotsPerTab; i++) {
                ItemStack stack = items.get(i);
                if (stack.m_41619_()) continue;
                if (isSlotLocked(playerUuid, t, i)) continue;

                String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                for (ModConfig.CurrencyDenomination d : group.denominations) {
                    if (d.item.equals(itemId)) {
                        CurrencySlot cs = new CurrencySlot(t, i, stack.m_41777_(), d.value);
                        slots.add(cs);
                        totalAvailable += cs.totalValue();
                        break;
                    }
                }
            }
        }

        // Fails before any planning when the whole coin value on hand is below the amount, so
        // nothing is written.
        if (totalAvailable < amount) return false;

        // Sort ascending by value to spend smallest coins first
        slots.sort(Comparator.comparingLong(s -> s.value));

        List<CurrencySlot> toRemove = new ArrayList<>();
        Map<CurrencySlot, Integer> partialRemovals = new HashMap<>();
        long remainingCost = amount;

        // Whole slots are taken, lowest value first, while each is worth no more than what is
        // still owed. A slot worth more is taken in part only when the rest owed is an exact
        // multiple of its coin and the slot has enough coins, and that ends the pass. Owing 37
        // with 5×1 and 3×100: the ones are taken, leaving 32, and 32 is not a multiple of 100.
        for (CurrencySlot cs : slots) {
            long slotVal = cs.totalValue();
            if (remainingCost >= slotVal) {
                toRemove.add(cs);
                remainingCost -= slotVal;
            } else if (remainingCost > 0) {
                long singleVal = cs.value;
                if (remainingCost % singleVal == 0) {
                    int countToTake = (int) (remainingCost / singleVal);
                    if (cs.stack.m_41613_() >= countToTake) {
                        partialRemovals.put(cs, countToTake);
                        remainingCost = 0;
                        break;
                    }
                }
            }
        }

        // What is still owed is then covered by the first untouched slot, lowest value first, that
        // holds enough coins once the count is rounded up. In the example, ceil(32 / 100) = 1 coin
        // of 100 is taken, and remainingCost becomes -68.
        if (remainingCost > 0) {
            CurrencySlot bestBreakSlot = null;
            int neededInThatSlot = 0;
            for (CurrencySlot cs : slots) {
                if (toRemove.contains(cs) || partialRemovals.containsKey(cs)) continue;
                long singleVal = cs.value;
                int neededCount = (int) Math.ceil((double) remainingCost / singleVal);
                if (cs.stack.m_41613_() >= neededCount) {
                    bestBreakSlot = cs;
                    neededInThatSlot = neededCount;
                    break;
                }
            }

            // When no single slot covers the rest, untouched slots are taken whole in ascending
            // order. Because totalAvailable is at least amount, this ends with nothing left owed.
            if (bestBreakSlot == null) {
                for (CurrencySlot cs : slots) {
                    if (toRemove.contains(cs) || partialRemovals.containsKey(cs)) continue;
                    toRemove.add(cs);
                    remainingCost -= cs.totalValue();
                    if (remainingCost <= 0) break;
                }
            } else {
                partialRemovals.put(bestBreakSlot, neededInThatSlot);
                remainingCost -= neededInThatSlot * bestBreakSlot.value;
            }
        }

        // Calculate change
        long totalExtracted = 0;
        for (CurrencySlot cs : toRemove) totalExtracted += cs.totalValue();
        for (Map.Entry<CurrencySlot, Integer> entry : partialRemovals.entrySet()) {
            totalExtracted += entry.getValue() * entry.getKey().value;
        }
        // change is the value taken minus amount; in the example, 105 − 37 = 68.
        long change = totalExtracted - amount;

        List<ItemStack> changeStacks = new ArrayList<>();
        if (change > 0) {
            // Change is made greedily from the largest denomination and split into stacks no
            // larger than the item's max stack size. With 100, 10 and 1, a change of 68 gives 6×10
            // and 8×1. A remainder that no denomination can make fails the spend before storage is
            // written.
            List<ModConfig.CurrencyDenomination> descDenoms = new ArrayList<>(group.denominations);
            descDenoms.sort((a, b) -> Long.compare(b.value, a.value));
            long remainder = change;
            for (ModConfig.CurrencyDenomination d : descDenoms) {
                long count = remainder / d.value;
                if (count > 0) {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(d.item));
                    ItemStack ref = new ItemStack(item);
                    int maxStack = ref.m_41741_();
                    while (count > 0) {
                        int amt = (int) Math.min(count, maxStack);
                        ItemStack s = ref.m_41777_();
                        s.m_41764_(amt);
                        changeStacks.add(s);
                        count -= amt;
                    }
                    remainder %= d.value;
                }
            }
            if (remainder > 0) return false;
        }

        // Check space for change
        Map<Integer, NonNullList<ItemStack>> tempTabs = new HashMap<>();
        // Every unlocked tab is read again from storage into a new list. Planned removals and
        // change are then applied to tempTabs, and storage changes only at the commit.
        for (int t = 0; t < unlockedTabs; t++) {
            NonNullList<ItemStack> tabCopy = NonNullList.m_122780_(slotsPerTab, ItemStack.f_41583_);
            NonNullList<ItemStack> dbTab = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
            for (int i = 0; i < slotsPerTab; i++) {
                tabCopy.set(i, dbTab.get(i).m_41777_());
            }
            tempTabs.put(t, tabCopy);
        }

        // Planned removals are applied by tab and slot position, so emptied slots can take change.
        // A partial removal that empties a slot leaves it as an empty stack.
        for (CurrencySlot cs : toRemove) {
            tempTabs.get(cs.tab).set(cs.slot, ItemStack.f_41583_);
        }
        for (Map.Entry<CurrencySlot, Integer> entry : partialRemovals.entrySet()) {
            CurrencySlot cs = entry.getKey();
            ItemStack slotStack = tempTabs.get(cs.tab).get(cs.slot);
            slotStack.m_41774_(entry.getValue());
            if (slotStack.m_41619_()) {
                tempTabs.get(cs.tab).set(cs.slot, ItemStack.f_41583_);
            }
        }

        // Each change stack first tops up matching, unlocked stacks in tab and slot order, then
        // puts whatever is left into the first empty, unlocked slot. One stack that fits nowhere
        // fails the spend with nothing saved.
        for (ItemStack changeStack : changeStacks) {
            boolean inserted = false;
            for (int t = 0; t < unlockedTabs; t++) {
                NonNullList<ItemStack> tabItems = tempTabs.get(t);
                for (int i = 0; i < slotsPerTab; i++) {
                    ItemStack slotStack = tabItems.get(i);
                    if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, changeStack)) {
                        if (isSlotLocked(playerUuid, t, i)) continue;
                        
                        int maxCount = slotStack.m_41741_();
                        int spaceLeft = maxCount - slotStack.m_41613_();
                        if (spaceLeft > 0) {
                            int amt = Math.min(changeStack.m_41613_(), spaceLeft);
                            slotStack.m_41769_(amt);
                            changeStack.m_41774_(amt);
                        }
                        if (changeStack.m_41619_()) {
                            inserted = true;
                            break;
                        }
                    }
                }
                if (inserted) break;
            }
            if (!inserted) {
                for (int t = 0; t < unlockedTabs; t++) {
                    NonNullList<ItemStack> tabItems = tempTabs.get(t);
                    for (int i = 0; i < slotsPerTab; i++) {
                        ItemStack slotStack = tabItems.get(i);
                        if (slotStack.m_41619_()) {
                            if (isSlotLocked(playerUuid, t, i)) continue;
                            
                            tabItems.set(i, changeStack.m_41777_());
                            changeStack.m_41764_(0);
                            inserted = true;
                            break;
                        }
                    }
                    if (inserted) break;
                }
            }
            if (!inserted) return false;
        }

        // Commit to DB
        for (int t = 0; t < unlockedTabs; t++) {
            // Every unlocked tab is saved, not only the tabs that changed.
            NonNullList<ItemStack> tabItems = tempTabs.get(t);
            DatabaseManager.saveItems(playerUuid, t, tabItems);
        }
        
        syncOpenMenusForPlayer(playerUuid);
        return true;
    }

    /**
     * Adds amount's worth of the group's coins, built greedily from the largest denomination down.
     * With 25, 10 and 1, an amount of 37 becomes 1×25, 1×10 and 2×1. A non-positive amount
     * succeeds at once; an unknown group fails.
     */
    @Override
    public boolean giveCurrency(UUID playerUuid, String groupName, long amount) {
        if (amount <= 0) return true;
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null) return false;

        int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
        int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;

        List<ModConfig.CurrencyDenomination> descDenoms = new ArrayList<>(group.denominations);
        descDenoms.sort((a, b) -> Long.compare(b.value, a.value));

        List<ItemStack> stacksToGive = new ArrayList<>();
        long remaining = amount;
        for (ModConfig.CurrencyDenomination d : descDenoms) {
            long count = remaining / d.value;
            if (count > 0) {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(d.item));
                ItemStack ref = new ItemStack(item);
                int maxStack = ref.m_41741_();
                while (count > 0) {
                    int amt = (int) Math.min(count, maxStack);
                    ItemStack s = ref.m_41777_();
                    s.m_41764_(amt);
                    stacksToGive.add(s);
                    count -= amt;
                }
                remaining %= d.value;
            }
        }
        // An amount the denominations cannot make is refused whole, before storage is read.
        if (remaining > 0) return false;

        // modifiedTabs holds the lists as DatabaseManager returned them and is changed in place.
        // modifiedTabsSet records which tabs took any coins, and only those tabs are saved.
        Map<Integer, NonNullList<ItemStack>> modifiedTabs = new HashMap<>();
        Set<Integer> modifiedTabsSet = new HashSet<>();

        for (int t = 0; t < unlockedTabs; t++) {
            NonNullList<ItemStack> dbTab = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
            modifiedTabs.put(t, dbTab);
        }

        // Each stack tops up matching, unlocked stacks in tab and slot order, then uses the first
        // empty, unlocked slot, following the same placement rules as spendCurrency.
        for (ItemStack stackToGive : stacksToGive) {
            boolean inserted = false;
            for (int t = 0; t < unlockedTabs; t++) {
                NonNullList<ItemStack> tabItems = modifiedTabs.get(t);
                for (int i = 0; i < slotsPerTab; i++) {
                    ItemStack slotStack = tabItems.get(i);
                    if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stackToGive)) {
                        if (isSlotLocked(playerUuid, t, i)) continue;
                        
                        int maxCount = slotStack.m_41741_();
                        int spaceLeft = maxCount - slotStack.m_41613_();
                        if (spaceLeft > 0) {
                            int amt = Math.min(stackToGive.m_41613_(), spaceLeft);
                            slotStack.m_41769_(amt);
                            stackToGive.m_41774_(amt);
                            modifiedTabsSet.add(t);
                        }
                        if (stackToGive.m_41619_()) {
                            inserted = true;
                            break;
                        }
                    }
                }
                if (inserted) break;
            }
            // A stack that fits nowhere fails the whole give before anything is saved.
            if (!inserted) {
                for (int t = 0; t < unlockedTabs; t++) {
                    NonNullList<ItemStack> tabItems = modifiedTabs.get(t);
                    for (int i = 0; i < slotsPerTab; i++) {
                        ItemStack slotStack = tabItems.get(i);
                        if (slotStack.m_41619_()) {
                            if (isSlotLocked(playerUuid, t, i)) continue;
                            
                            tabItems.set(i, stackToGive.m_41777_());
                            stackToGive.m_41764_(0);
                            modifiedTabsSet.add(t);
                            inserted = true;
                            break;
                        }
                    }
                    if (inserted) break;
                }
            }
            if (!inserted) return false;
        }

        for (int t : modifiedTabsSet) {
            DatabaseManager.saveItems(playerUuid, t, modifiedTabs.get(t));
        }
        syncOpenMenusForPlayer(playerUuid);
        return true;
    }

    @Override
    public void convertCurrency(UUID playerUuid, String groupName, ConversionDirection direction) {
        if (direction == ConversionDirection.COMPACT) {
            // The total is counted before any slot is cleared. countCurrency gives 0 for an
            // unknown group, so this return already covers the null-group check below.
            long total = countCurrency(playerUuid, groupName);
            if (total <= 0) return;
            
            ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
            if (group == null) return;

            int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
            int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;
            Map<Integer, NonNullList<ItemStack>> originals = new HashMap<>();

            for (int t = 0; t < unlockedTabs; t++) {
                boolean modified = false;
                NonNullList<ItemStack> items = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
                // Every unlocked slot holding a coin of the group is emptied in the list that was
                // read, including slots whose denomination is already the largest.
                for (int i = 0; i < slotsPerTab; i++) {
                    ItemStack stack = items.get(i);
                    if (stack.m_41619_()) continue;
                    if (isSlotLocked(playerUuid, t, i)) continue;
                    
                    String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                    for (ModConfig.CurrencyDenomination d : group.denominations) {
                        if (d.item.equals(itemId)) {
                            items.set(i, ItemStack.f_41583_);
                            modified = true;
                            break;
                        }
                    }
                }
                // originals is read from storage again before the cleared list is saved, so it
                // holds the tab as it was. Only tabs that lost a coin are saved here or restored
                // later.
                if (modified) {
                    originals.put(t, DatabaseManager.getItems(playerUuid, t, slotsPerTab));
                    DatabaseManager.saveItems(playerUuid, t, items);
                }
            }
            
            // The whole value is re-issued through giveCurrency. When it cannot express or place
            // all of it, the cleared tabs are put back as they were.
            if (!giveCurrency(playerUuid, groupName, total)) {
                for (Map.Entry<Integer, NonNullList<ItemStack>> entry : originals.entrySet()) {
                    DatabaseManager.saveItems(playerUuid, entry.getKey(), entry.getValue());
                }
            }
        } else {
            // Breaking needs at least two denominations, sorted from highest value to lowest.
            ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
            if (group == null) return;

            int unlockedTabs = DatabaseManager.getUnlockedTabs(playerUuid);
            int slotsPerTab = ModConfig.get().columns * ModConfig.get().rows;

            List<ModConfig.CurrencyDenomination> descDenoms = new ArrayList<>(group.denominations);
            descDenoms.sort((a, b) -> Long.compare(b.value, a.value));
            if (descDenoms.size() < 2) return;

            // Slots are tried in tab and slot order. A slot whose break does not fit is restored,
            // and the scan goes on to the next slot.
            for (int t = 0; t < unlockedTabs; t++) {
                NonNullList<ItemStack> items = DatabaseManager.getItems(playerUuid, t, slotsPerTab);
                for (int i = 0; i < slotsPerTab; i++) {
                    ItemStack stack = items.get(i);
                    if (stack.m_41619_()) continue;
                    if (isSlotLocked(playerUuid, t, i)) continue;

                    String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                    
                    // idx stops before the last entry, so only coins that have a smaller
                    // denomination below them are broken.
                    for (int idx = 0; idx < descDenoms.size() - 1; idx++) {
                        ModConfig.CurrencyDenomination large = descDenoms.get(idx);
                        if (large.item.equals(itemId)) {
                            ModConfig.CurrencyDenomination small = descDenoms.get(idx + 1);
                            // Integer division: values 100 and 10 give 10, but 25 and 10 give 2,
                            // and the rest of the value is given below in the smaller coins.
                            long factor = large.value / small.value;
                            
                            // Remove 1 large item from stack
                            ItemStack nStack = stack.m_41777_();
                            nStack.m_41774_(1);
                            // The slot, holding one coin fewer, is written to storage before the
                            // tabs are read again below. The trial therefore sees that coin gone,
                            // and sees a free slot if it was the last coin.
                            DatabaseManager.setItemInSlot(playerUuid, t, i, nStack);

                            // Give `factor` small items
                            Item smallItem = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(small.item));
                            ItemStack sampleStack = new ItemStack(smallItem);
                            int maxCount = sampleStack.m_41741_();
                            
                            List<ItemStack> toGiveStacks = new ArrayList<>();
                            long rem = factor;
                            while (rem > 0) {
                                int amt = (int) Math.min(rem, maxCount);
                                ItemStack s = sampleStack.m_41777_();
                                s.m_41764_(amt);
                                toGiveStacks.add(s);
                                rem -= amt;
                            }
                            // The rest (5 when 25 breaks into 10s) goes out in the coins below the
                            // small one, largest first. A rest they cannot make stops the break.
                            long rest = large.value % small.value;
                            for (int sd = idx + 2; sd < descDenoms.size() && rest > 0; sd++) {
                                ModConfig.CurrencyDenomination d = descDenoms.get(sd);
                                ItemStack ref = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(d.item)));
                                for (long count = rest / d.value; count > 0; count -= ref.m_41741_()) {
                                    ItemStack s = ref.m_41777_();
                                    s.m_41764_((int) Math.min(count, ref.m_41741_()));
                                    toGiveStacks.add(s);
                                }
                                rest %= d.value;
                            }
                            
                            // Simulate inserting into temp copies of tabs
                            boolean fits = rest == 0;
                            Map<Integer, NonNullList<ItemStack>> tempTabs = new HashMap<>();
                            // Every unlocked tab is read again into new lists for this attempt, so
                            // each attempt starts from what storage holds now.
                            for (int tt = 0; tt < unlockedTabs; tt++) {
                                NonNullList<ItemStack> tabCopy = NonNullList.m_122780_(slotsPerTab, ItemStack.f_41583_);
                                NonNullList<ItemStack> dbTab = DatabaseManager.getItems(playerUuid, tt, slotsPerTab);
                                for (int k = 0; k < slotsPerTab; k++) tabCopy.set(k, dbTab.get(k).m_41777_());
                                tempTabs.put(tt, tabCopy);
                            }
                            
                            // Each stack tops up matching, unlocked stacks first, then uses the
                            // first empty, unlocked slot; one stack that fits nowhere sets fits to
                            // false.
                            for (ItemStack givenStack : toGiveStacks) {
                                boolean inserted = false;
                                for (int tt = 0; tt < unlockedTabs; tt++) {
                                    NonNullList<ItemStack> tabItems = tempTabs.get(tt);
                                    for (int ii = 0; ii < slotsPerTab; ii++) {
                                        ItemStack slotStack = tabItems.get(ii);
                                        if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, givenStack)) {
                                            if (isSlotLocked(playerUuid, tt, ii)) continue;
                                            
                                            int mCount = slotStack.m_41741_();
                                            int sLeft = mCount - slotStack.m_41613_();
                                            if (sLeft > 0) {
                                                int amt = Math.min(givenStack.m_41613_(), sLeft);
                                                slotStack.m_41769_(amt);
                                                givenStack.m_41774_(amt);
                                            }
                                            if (givenStack.m_41619_()) {
                                                inserted = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (inserted) break;
                                }
                                if (!inserted) {
                                    for (int tt = 0; tt < unlockedTabs; tt++) {
                                        NonNullList<ItemStack> tabItems = tempTabs.get(tt);
                                        for (int ii = 0; ii < slotsPerTab; ii++) {
                                            ItemStack slotStack = tabItems.get(ii);
                                            if (slotStack.m_41619_()) {
                                                if (isSlotLocked(playerUuid, tt, ii)) continue;
                                                
                                                tabItems.set(ii, givenStack.m_41777_());
                                                givenStack.m_41764_(0);
                                                inserted = true;
                                                break;
                                            }
                                        }
                                        if (inserted) break;
                                    }
                                }
                                if (!inserted) {
                                    fits = false;
                                    break;
                                }
                            }
                            
                            // On success every unlocked tab is saved from the trial and the method
                            // returns, so at most one coin is broken per call.
                            if (fits) {
                                for (int tt = 0; tt < unlockedTabs; tt++) {
                                    DatabaseManager.saveItems(playerUuid, tt, tempTabs.get(tt));
                                }
                                syncOpenMenusForPlayer(playerUuid);
                                return;
                            } else {
                                // Revert break
                                DatabaseManager.setItemInSlot(playerUuid, t, i, stack);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public ItemStack getItemInSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        return DatabaseManager.getItemInSlot(playerUuid, tabIndex, slotIndex);
    }

    /**
     * Writes the slot, then calls syncOpenMenusForPlayer so that open views of this player's
     * storage reload.
     */
    @Override
    public void setItemInSlot(UUID playerUuid, int tabIndex, int slotIndex, ItemStack stack) {
        DatabaseManager.setItemInSlot(playerUuid, tabIndex, slotIndex, stack);
        syncOpenMenusForPlayer(playerUuid);
    }

    @Override
    public void syncOpenMenusForPlayer(UUID playerUuid) {
        MinecraftServer server = GalreRiaMod.currentServer;
        if (server == null) return;

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.f_36096_ != null) {
                String menuClassName = p.f_36096_.getClass().getName();
                // For a WarehouseMenu whose targetUuid matches, slots 0 to totalWarehouseSlots − 1
                // are set from the stored active tab, and then m_38946_ is called on the menu.
                if (p.f_36096_ instanceof WarehouseMenu menu) {
                    if (menu.targetUuid.equals(playerUuid)) {
                        int totalSlots = menu.totalWarehouseSlots;
                        NonNullList<ItemStack> updatedItems = DatabaseManager.getItems(playerUuid, menu.activeTab, totalSlots);
                        for (int i = 0; i < totalSlots; i++) {
                            menu.m_38853_(i).m_5852_(updatedItems.get(i));
                        }
                        menu.m_38946_();
                    }
                } else if (menuClassName.equals("com.rpgauctionhouse.inventory.AuctionHouseMenu")) {
                    try {
                        java.lang.reflect.Field targetField = p.f_36096_.getClass().getField("targetUuid");
                        UUID targetUuid = (UUID) targetField.get(p.f_36096_);
                        if (playerUuid.equals(targetUuid)) {
                            java.lang.reflect.Field activeTabField = p.f_36096_.getClass().getField("activeTab");
                            int activeTab = activeTabField.getInt(p.f_36096_);
                            
                            java.lang.reflect.Field totalField = p.f_36096_.getClass().getField("totalWarehouseSlots");
                            int totalSlots = totalField.getInt(p.f_36096_);
                            
                            java.lang.reflect.Field containerField = p.f_36096_.getClass().getField("warehouseContainer");
                            net.minecraft.world.SimpleContainer container = (net.minecraft.world.SimpleContainer) containerField.get(p.f_36096_);
                            
                            NonNullList<ItemStack> updatedItems = DatabaseManager.getItems(playerUuid, activeTab, totalSlots);
                            for (int i = 0; i < totalSlots; i++) {
                                container.m_6836_(i, updatedItems.get(i));
                            }
                            p.f_36096_.m_38946_();
                        }
                    } catch (Exception e) {
                        // Any failure here, such as a missing or non-public field or a wrong type,
                        // is printed, and the loop moves on to the next player.
                        e.printStackTrace();
                    }
                } else if (menuClassName.equals("com.rpgmarketplace.inventory.MarketplaceShopMenu")) {
                    try {
                        java.lang.reflect.Field ownerField = p.f_36096_.getClass().getField("ownerUuid");
                        UUID ownerUuid = (UUID) ownerField.get(p.f_36096_);
                        if (playerUuid.equals(ownerUuid)) {
                            java.lang.reflect.Field activeTabField = p.f_36096_.getClass().getField("activeTab");
                            int activeTab = activeTabField.getInt(p.f_36096_);
                            
                            java.lang.reflect.Field totalField = p.f_36096_.getClass().getField("totalWarehouseSlots");
                            int totalSlots = totalField.getInt(p.f_36096_);
                            
                            java.lang.reflect.Field containerField = p.f_36096_.getClass().getField("warehouseContainer");
                            net.minecraft.world.SimpleContainer container = (net.minecraft.world.SimpleContainer) containerField.get(p.f_36096_);
                            
                            NonNullList<ItemStack> updatedItems = DatabaseManager.getItems(playerUuid, activeTab, totalSlots);
                            for (int i = 0; i < totalSlots; i++) {
                                container.m_6836_(i, updatedItems.get(i));
                            }
                            p.f_36096_.m_38946_();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
