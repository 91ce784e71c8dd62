/*
 * Shows one tab of a warehouse stored per UUID in DatabaseManager, next to the player's inventory,
 * a 3x3 crafting grid with its result slot, and a one-slot trash. The constructor taking a UUID
 * reads the layout from ModConfig and, in the branch that casts the player to ServerPlayer, loads
 * settings, tab names, icons and tab 0's items from the database. The buffer constructor rebuilds
 * the same slot list from the values that open writes. Changes to warehouseContainer reach
 * m_6199_, which sets warehouseChanged and recomputes the crafting result. m_38946_ then resends
 * tab state and currency balances when they differ from what was last sent, and writes the active
 * tab back.
 */
package com.galreria.storage.inventory;

import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.registry.ModRegistry;

import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class WarehouseMenu extends AbstractContainerMenu {

    public final Inventory playerInventory;
    public final UUID targetUuid;
    public final String targetName;

    /**
     * open writes these same ModConfig values into the buffer, so both constructors build
     * identical slot lists and slot indices agree on both ends.
     */
    public final int columns;
    public final int rows;
    /**
     * Warehouse slots take menu indices 0 to totalWarehouseSlots - 1, and every later range in
     * m_7648_ is offset from this value.
     */
    public final int totalWarehouseSlots;
    public final boolean enableCraftingGrid;

    /**
     * Holds only the active tab. The other tabs exist only in the database until changeTabOnServer
     * loads them.
     */
    private final SimpleContainer warehouseContainer;
    private final TransientCraftingContainer craftingContainer;
    private final ResultContainer resultContainer;
    /**
     * Its m_6836_ override always stores ItemStack.f_41583_, whatever stack is passed in.
     */
    private final SimpleContainer trashContainer;

    /**
     * changeTabOnServer keeps this between 0 and unlockedTabs - 1. Saves, locks and loads all use
     * it as the tab key.
     */
    public int activeTab = 0;
    public int unlockedTabs = 1;
    public boolean autoSortEnabled = false;
    public String theme = "VANILLA";
    /**
     * Sized for 64 tabs to match the load loop and the sync comparison. The buffer constructor
     * leaves every entry null.
     */
    public final String[] tabNames = new String[64];
    /**
     * Item ids (or "custom:" names) shown on the tabs; null or "" means no icon.
     */
    public final String[] tabIcons = new String[64];

    // Extra data for client-side visuals
    public final java.util.Map<String, String> clientLockedSlots = new java.util.HashMap<>();

    /**
     * Forces the first m_38946_ on the ServerPlayer side to send tab state, and to send average
     * prices once, even if no value has changed.
     */
    private boolean firstSync = true;
    /**
     * -1 cannot match a real tab count, so the first comparison differs.
     */
    private int lastSyncedUnlockedTabs = -1;
    private int lastSyncedActiveTab = -1;
    private boolean lastSyncedAutoSort = false;
    private final String[] lastSyncedTabNames = new String[64];
    /**
     * Starts at -1, so the first computed hash differs unless the fold happens to produce -1.
     */
    private long lastBalancesHash = -1;
    /** Set when the warehouse contents change; m_38946_ then saves the active tab. */
    private boolean warehouseChanged = false;
    /**
     * True while super.m_6199_ broadcasts for one slot change. The save waits for the broadcast
     * that ends the whole change, so a tab refilled slot by slot is written once, not per slot.
     */
    private boolean inSlotsChanged = false;

    /**
     * Stays false until setupSlots has run. m_6199_ and m_38946_ return early before then, so
     * filling warehouseContainer in the constructor neither flags a save nor syncs.
     */
    private boolean slotsReady = false;

    // Client-side mirror of the warehouse items
    public final NonNullList<ItemStack> clientWarehouseItems;

    // Client-side results of the last global search, over every unlocked tab
    public final List<GlobalSearchEntry> clientGlobalItems = new ArrayList<>();

    /**
     * Pairs a found stack with the index of the tab it came from.
     */
    public static class GlobalSearchEntry {
        public final ItemStack stack;
        public final int tabIndex;

        public GlobalSearchEntry(ItemStack stack, int tabIndex) {
            this.stack = stack;
            this.tabIndex = tabIndex;
        }
    }

    /**
     * Reads fields in exactly the order saveExtraData writes them: UUID, name, columns, rows,
     * crafting flag. Reordering either side alone corrupts every value after the change. Tab
     * names, settings and items stay at their defaults here.
     */
    public WarehouseMenu(int syncId, Inventory playerInventory, FriendlyByteBuf buf) {
        super(ModRegistry.WAREHOUSE_MENU.get(), syncId);
        this.playerInventory = playerInventory;
        this.targetUuid = buf.m_130259_();
        this.targetName = buf.m_130277_();
        this.columns = buf.readInt();
        this.rows = buf.readInt();
        this.enableCraftingGrid = buf.readBoolean();

        // For example, 9 columns and 6 rows give 54 warehouse slots.
        this.totalWarehouseSlots = this.columns * this.rows;

        // Forwards every m_6596_ on the container to the menu's m_6199_, which is how warehouse
        // edits set warehouseChanged.
        this.warehouseContainer = new SimpleContainer(totalWarehouseSlots) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                WarehouseMenu.this.m_6199_(this);
            }
        };
        // The grid is given this menu, and m_6199_ recognises it as the craftingContainer argument
        // to recompute the result.
        this.craftingContainer = new TransientCraftingContainer(this, 3, 3);
        this.resultContainer = new ResultContainer();
        this.trashContainer = new SimpleContainer(1) {
            @Override
            public void m_6836_(int slotIndex, ItemStack stack) {
                super.m_6836_(slotIndex, ItemStack.f_41583_);
            }
        };

        this.clientWarehouseItems = NonNullList.m_122780_(totalWarehouseSlots, ItemStack.f_41583_);

        setupSlots();
        this.slotsReady = true;
    }

    /**
     * Built by open's m_7208_. The layout comes from ModConfig, the same values open writes into
     * the buffer.
     */
    public WarehouseMenu(int syncId, Inventory playerInventory, UUID targetUuid, String targetName) {
        super(ModRegistry.WAREHOUSE_MENU.get(), syncId);
        this.playerInventory = playerInventory;
        this.targetUuid = targetUuid;
        this.targetName = targetName;

        com.galreria.storage.config.ModConfig cfg = com.galreria.storage.config.ModConfig.get();
        this.columns = cfg.columns;
        this.rows = cfg.rows;
        this.enableCraftingGrid = cfg.enableCraftingGrid;
        this.totalWarehouseSlots = this.columns * this.rows;

        this.warehouseContainer = new SimpleContainer(totalWarehouseSlots) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                WarehouseMenu.this.m_6199_(this);
            }
        };
        this.craftingContainer = new TransientCraftingContainer(this, 3, 3);
        this.resultContainer = new ResultContainer();
        this.trashContainer = new SimpleContainer(1) {
            @Override
            public void m_6836_(int slotIndex, ItemStack stack) {
                super.m_6836_(slotIndex, ItemStack.f_41583_);
            }
        };

        this.clientWarehouseItems = NonNullList.m_122780_(totalWarehouseSlots, ItemStack.f_41583_);

        // Config and theme packets are sent before any menu state is loaded. The database reads
        // only happen in this ServerPlayer branch.
        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            com.galreria.storage.network.ModPackets.sendConfigSync((ServerPlayer) playerInventory.f_35978_);
            this.unlockedTabs = com.galreria.storage.db.DatabaseManager.getUnlockedTabs(targetUuid);
            this.autoSortEnabled = com.galreria.storage.db.DatabaseManager.getAutoSort(targetUuid);
            this.theme = com.galreria.storage.db.DatabaseManager.getPlayerTheme(targetUuid);
            com.galreria.storage.network.ModPackets.sendSyncTheme((ServerPlayer) playerInventory.f_35978_, theme);

            // Populate initial tab names
            for (int i = 0; i < 64; i++) {
                String name = com.galreria.storage.db.DatabaseManager.getTabName(targetUuid, i);
                tabNames[i] = name != null ? name : "Tab " + (i + 1);
                tabIcons[i] = com.galreria.storage.db.DatabaseManager.getTabIcon(targetUuid, i);
            }

            // Tab 0 is loaded before setupSlots. Because slotsReady is still false, m_6199_
            // ignores these writes and warehouseChanged stays false, so the load is not written
            // straight back.
            NonNullList<ItemStack> items = com.galreria.storage.db.DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
            for (int i = 0; i < totalWarehouseSlots; i++) {
                warehouseContainer.m_6836_(i, items.get(i));
            }
        }

        setupSlots();
        this.slotsReady = true;
    }

    /**
     * Adds slots in a fixed order that m_7648_ and the packet in m_6199_ depend on. With N
     * warehouse slots: warehouse 0..N-1, main inventory N..N+26, hotbar N+27..N+35, result N+36,
     * grid N+37..N+45, trash N+46. For N = 54, the result is 90 and the trash is 100.
     */
    private void setupSlots() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Row-major indexing with 18-pixel cells. With 9 columns, r = 1 and c = 2 give
                // container index 11 at x 44, y 36.
                this.m_38897_(new WarehouseSlot(this, warehouseContainer, c + r * columns, 8 + c * 18, 18 + r * 18));
            }
        }

        // The player area starts 14 pixels below the warehouse. For 6 rows that is 18 + 108 + 14 =
        // 140.
        int playerInvY = 18 + rows * 18 + 14;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // The three main rows use inventory indices 9 to 35. The hotbar, indices 0 to 8,
                // sits 58 pixels below their top.
                this.m_38897_(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, playerInvY + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.m_38897_(new Slot(playerInventory, c, 8 + c * 18, playerInvY + 58));
        }

        // The panel starts 8 pixels past the last column. With 9 columns that is 8 + 162 + 8 =
        // 178.
        int rightPanelX = 8 + columns * 18 + 8;
        int rightPanelY = 18;

        int resultOffsetX = 84;

        // The result slot sits 84 pixels right of the grid's left edge, level with the grid's
        // middle row.
        this.m_38897_(new ResultSlot(playerInventory.f_35978_, craftingContainer, resultContainer, 0, rightPanelX + resultOffsetX, rightPanelY + 18));

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // The grid's container indices run 0 to 8 row by row. These are the nine stacks
                // m_6877_ returns to the player.
                this.m_38897_(new Slot(craftingContainer, c + r * 3, rightPanelX + c * 18, rightPanelY + r * 18));
            }
        }

        // Trash slot for visual cursor drops and removal (below result slot)
        this.m_38897_(new Slot(trashContainer, 0, rightPanelX + resultOffsetX, rightPanelY + 54) {
            // Any stack is accepted, and trashContainer then stores ItemStack.f_41583_ in its
            // place.
            @Override
            public boolean m_5857_(@NotNull ItemStack stack) { return true; } // Always allow dropping
        });
    }

    /**
     * Links the two constructors. saveExtraData fills the buffer that the buffer constructor
     * reads, and m_7208_ builds the instance using ModConfig.
     */
    public static void open(ServerPlayer player, UUID targetUuid, String targetName) {
        MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
            @Override
            public void saveExtraData(FriendlyByteBuf buf) {
                // This write order must match the reads in the buffer constructor.
                buf.m_130077_(targetUuid);
                buf.m_130070_(targetName);
                com.galreria.storage.config.ModConfig cfg = com.galreria.storage.config.ModConfig.get();
                buf.writeInt(cfg.columns);
                buf.writeInt(cfg.rows);
                buf.writeBoolean(cfg.enableCraftingGrid);
            }

            @Override
            public Component m_5446_() {
                // The title is the target name after a fixed prefix, for example "Warehouse -
                // Steve".
                return Component.m_237113_("Warehouse - " + targetName);
            }

            @Override
            public AbstractContainerMenu m_7208_(int syncId, Inventory inventory, Player player) {
                return new WarehouseMenu(syncId, inventory, targetUuid, targetName);
            }
        });
    }

    /**
     * Marks inSlotsChanged around super so any m_38946_ reached inside it defers the database
     * save. For crafting changes it looks up the first matching recipe of RecipeType.f_44107_, or
     * ItemStack.f_41583_ if none matches. It stores that in resultContainer and sends it straight
     * away for slot totalWarehouseSlots + 36, using the menu's f_38840_ id and m_182425_ value.
     */
    @Override
    public void m_6199_(Container container) {
        // Returns early while the constructors are still filling containers.
        if (!slotsReady) return;
        inSlotsChanged = true;
        super.m_6199_(container);
        inSlotsChanged = false;
        // Set after super returns, so the save happens on a later m_38946_ rather than in the
        // middle of a multi-slot change.
        if (container == warehouseContainer) warehouseChanged = true;
        if (container == craftingContainer) {
            Level level = playerInventory.f_35978_.m_9236_();
            // Recipe lookup and the packet only run on the level branch that is cast to
            // ServerPlayer.
            if (!level.f_46443_) {
                ServerPlayer serverPlayer = (ServerPlayer) playerInventory.f_35978_;
                ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44107_, craftingContainer, level)
                        .map(recipe -> recipe.m_5874_(craftingContainer, level.m_9598_()))
                        .orElse(ItemStack.f_41583_);
                resultContainer.m_6836_(0, result);

                serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                        this.f_38840_,
                        this.m_182425_(),
                        totalWarehouseSlots + 36,
                        result
                ));
            }
        }
    }

    /**
     * Runs super first, then three independent steps, each only for a ServerPlayer: resend tab
     * state when it differs from the last sent copy, write the active tab when flagged, and resend
     * balances when their hash changes. Callers such as sortActiveTab invoke it directly to push
     * results.
     */
    @Override
    public void m_38946_() {
        super.m_38946_();
        if (!slotsReady) return;
        if (playerInventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            // High-frequency sync: Only send update if state changed.
            boolean needsSync = firstSync ||
                                lastSyncedUnlockedTabs != unlockedTabs ||
                                lastSyncedActiveTab != activeTab ||
                                lastSyncedAutoSort != autoSortEnabled;

            if (!needsSync) {
                // Objects.equals treats two nulls as equal. Only a real rename makes a name differ
                // from its last sent copy.
                for (int i = 0; i < 64; i++) {
                    if (!java.util.Objects.equals(lastSyncedTabNames[i], tabNames[i])) {
                        needsSync = true;
                        break;
                    }
                }
            }

            if (needsSync) {
                // The whole menu is passed, so the packet reads the current fields at send time.
                com.galreria.storage.network.ModPackets.sendUpdateWarehouse(serverPlayer, this);
                if (firstSync) {
                    com.galreria.storage.network.ModPackets.sendAveragePrices(serverPlayer);
                }
                firstSync = false;
                lastSyncedUnlockedTabs = unlockedTabs;
                lastSyncedActiveTab = activeTab;
                lastSyncedAutoSort = autoSortEnabled;
                // Copies all 64 names so later renames are compared against what was actually
                // sent.
                System.arraycopy(tabNames, 0, lastSyncedTabNames, 0, 64);
            }

            // The open tab reaches the database before balances and API calls read it.
            if (warehouseChanged && !inSlotsChanged) {
                // The flag is cleared before the save, so a change raised during the save marks
                // the tab again.
                warehouseChanged = false;
                saveActiveTabToDatabase();
            }

            // Sync currency balances passively (e.g. when picking up items)
            long currentHash = calculateBalancesHash(serverPlayer);
            if (currentHash != lastBalancesHash) {
                com.galreria.storage.network.ModPackets.sendCurrencyBalances(serverPlayer);
                lastBalancesHash = currentHash;
            }
        }
    }

    /**
     * Folds each currency group's warehouse total and carried total into one number, hash * 31 +
     * value for each, in keySet order, so coins moved between the two change it too. Only a
     * changed value triggers a resend.
     */
    private long calculateBalancesHash(ServerPlayer player) {
        long hash = 0;
        for (String group : com.galreria.storage.config.ModConfig.get().currencyGroups.keySet()) {
            long wh = com.galreria.storage.GalreRiaMod.getAPI().countCurrency(player.m_20148_(), group);
            long inv = 0;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                net.minecraft.world.item.ItemStack s = player.m_150109_().m_8020_(i);
                if (!s.m_41619_()) {
                    String itemId = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString();
                    // The first denomination whose item id equals the stack's id adds count times
                    // value. For example, 5 coins of value 10 add 50.
                    for (com.galreria.storage.config.ModConfig.CurrencyDenomination denom : com.galreria.storage.config.ModConfig.get().currencyGroups.get(group).denominations) {
                        if (denom.item.equals(itemId)) { inv += s.m_41613_() * denom.value; break; }
                    }
                }
            }
            // With one group, a warehouse total of 100 and 50 carried: (0 * 31 + 100) * 31 + 50 =
            // 3150.
            hash = (hash * 31 + wh) * 31 + inv;
        }
        return hash;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /**
     * Any click on a warehouse index that DatabaseManager reports locked for activeTab is dropped
     * before super. Negative ids and all non-warehouse slots pass through unchanged.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < totalWarehouseSlots) {
            if (DatabaseManager.isSlotLocked(targetUuid, activeTab, slotId)) {
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public void m_6877_(Player player) {
        // super runs first. The active tab is then saved, and each non-empty grid stack goes to
        // the player through m_36176_.
        super.m_6877_(player);
        if (!player.m_9236_().f_46443_) {
            saveActiveTabToDatabase();
            for (int i = 0; i < 9; i++) {
                ItemStack stack = craftingContainer.m_8020_(i);
                if (!stack.m_41619_()) {
                    player.m_36176_(stack, false);
                }
            }
            trashContainer.m_6211_(); // Discard whatever is left in the trash slot
        }
    }

    /**
     * Writes every slot in order, including ones holding ItemStack.f_41583_, under the current
     * activeTab. The stacks are passed as they sit in the container.
     */
    public void saveActiveTabToDatabase() {
        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < totalWarehouseSlots; i++) {
                items.add(warehouseContainer.m_8020_(i));
            }
            DatabaseManager.saveItems(targetUuid, activeTab, items);
        }
    }

    /**
     * Requires 0 <= newTab < unlockedTabs. The current tab is saved before activeTab changes;
     * reversing those steps would write the old contents under the new tab's key. The new tab's
     * stored stacks then replace every slot, and are sorted if auto-sort is on.
     */
    public void changeTabOnServer(int newTab) {
        if (!playerInventory.f_35978_.m_9236_().f_46443_ && newTab >= 0 && newTab < unlockedTabs) {
            saveActiveTabToDatabase();
            this.activeTab = newTab;
            NonNullList<ItemStack> items = DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
            for (int i = 0; i < totalWarehouseSlots; i++) {
                warehouseContainer.m_6836_(i, items.get(i));
            }
            if (autoSortEnabled) {
                sortActiveTab(SortMode.ALPHABETICAL);
            }
        }
    }

    public enum SortMode {
        ALPHABETICAL,
        REVERSE_ALPHABETICAL,
        MATERIAL
    }

    /**
     * Rejects null or blank names, and cuts longer names to 32 characters without trimming them.
     * Updating tabNames makes the next m_38946_ resend tab state.
     */
    public void renameTabOnServer(int tabIndex, String newName) {
        if (!playerInventory.f_35978_.m_9236_().f_46443_ && tabIndex >= 0 && tabIndex < unlockedTabs && newName != null && !newName.trim().isEmpty()) {
            if (newName.length() > 32) newName = newName.substring(0, 32);
            tabNames[tabIndex] = newName;
            com.galreria.storage.db.DatabaseManager.setTabName(targetUuid, tabIndex, newName);
        }
    }

    public void setTabIconOnServer(int tabIndex, String icon) {
        // An empty icon is stored too; it clears the tab's icon.
        if (!playerInventory.f_35978_.m_9236_().f_46443_ && tabIndex >= 0 && tabIndex < unlockedTabs) {
            // No null check here, so a null icon is stored as given.
            tabIcons[tabIndex] = icon;
            com.galreria.storage.db.DatabaseManager.setTabIcon(targetUuid, tabIndex, icon);
        }
    }

    /**
     * The flag is persisted either way. Sorting happens only when switching on, and always in
     * ALPHABETICAL order.
     */
    public void toggleAutoSortOnServer(boolean enabled) {
        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            this.autoSortEnabled = enabled;
            com.galreria.storage.db.DatabaseManager.setAutoSort(targetUuid, enabled);
            if (enabled) {
                sortActiveTab(SortMode.ALPHABETICAL);
            }
        }
    }

    /**
     * The name is stored and sent as given, with no check against known themes.
     */
    public void changeThemeOnServer(String themeName) {
        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            this.theme = themeName;
            com.galreria.storage.db.DatabaseManager.setPlayerTheme(targetUuid, themeName);
            com.galreria.storage.network.ModPackets.sendSyncTheme((ServerPlayer) playerInventory.f_35978_, themeName);
        }
    }

    /**
     * Copies every non-empty stack outside locked slots, merges stacks that m_150942_ treats as
     * the same up to their max size, sorts them, then refills unlocked slots in order. Locked
     * slots keep their items and positions. The rest of the tab is filled with ItemStack.f_41583_.
     */
    public void sortActiveTab(SortMode mode) {
        if (playerInventory.f_35978_.m_9236_().f_46443_) return;

        List<ItemStack> items = new ArrayList<>();
        java.util.Set<Integer> lockedSlots = new java.util.HashSet<>();
        for (int i = 0; i < totalWarehouseSlots; i++) {
            if (DatabaseManager.isSlotLocked(targetUuid, activeTab, i)) {
                lockedSlots.add(i);
                continue;
            }
            ItemStack stack = warehouseContainer.m_8020_(i);
            if (!stack.m_41619_()) {
                items.add(stack.m_41777_());
            }
        }

        // Stack them
        List<ItemStack> merged = new ArrayList<>();
        // Example with a max stack of 64: stacks of 40 and 40 become 64 plus a new entry of 16.
        for (ItemStack stack : items) {
            for (ItemStack m : merged) {
                if (ItemStack.m_150942_(m, stack)) {
                    int max = m.m_41741_();
                    int add = Math.min(stack.m_41613_(), max - m.m_41613_());
                    if (add > 0) {
                        m.m_41769_(add);
                        stack.m_41774_(add);
                    }
                    if (stack.m_41619_()) {
                        break;
                    }
                }
            }
            if (!stack.m_41619_()) {
                merged.add(stack);
            }
        }

        // Sort them based on the selected mode
        if (mode == SortMode.ALPHABETICAL) {
            // Names are compared case-insensitively. List.sort is stable, so equal names keep
            // their collection order. MATERIAL orders by registry id string instead.
            merged.sort((a, b) -> a.m_41786_().getString().compareToIgnoreCase(b.m_41786_().getString()));
        } else if (mode == SortMode.REVERSE_ALPHABETICAL) {
            merged.sort((a, b) -> b.m_41786_().getString().compareToIgnoreCase(a.m_41786_().getString()));
        } else if (mode == SortMode.MATERIAL) {
            merged.sort((a, b) -> {
                String aId = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(a.m_41720_()).toString();
                String bId = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(b.m_41720_()).toString();
                return aId.compareToIgnoreCase(bId);
            });
        }

        // Repopulate
        int mergedIndex = 0;
        // With 5 slots, slot 1 locked and merged stacks A, B, C: slot 0 gets A, slot 1 is
        // untouched, slots 2 and 3 get B and C, and slot 4 gets ItemStack.f_41583_.
        for (int i = 0; i < totalWarehouseSlots; i++) {
            if (lockedSlots.contains(i)) continue;
            if (mergedIndex < merged.size()) {
                warehouseContainer.m_6836_(i, merged.get(mergedIndex));
                mergedIndex++;
            } else {
                warehouseContainer.m_6836_(i, ItemStack.f_41583_);
            }
        }
        m_38946_(); // Force sync so clients see the final sorted result
    }

    /**
     * The filter is every stack already in the tab, locked slots included. An empty tab returns at
     * once, so nothing is ever deposited into it. Each matching stack among player slots 0 to 35
     * is replaced by whatever insertIntoWarehouse could not place.
     */
    public void quickDeposit() {
        if (playerInventory.f_35978_.m_9236_().f_46443_) return;

        List<ItemStack> warehouseTypes = new ArrayList<>();
        for (int i = 0; i < totalWarehouseSlots; i++) {
            ItemStack stack = warehouseContainer.m_8020_(i);
            if (!stack.m_41619_()) {
                warehouseTypes.add(stack);
            }
        }

        if (warehouseTypes.isEmpty()) return;

        // Iterate hotbar and main inventory (slots 0 to 35)
        for (int i = 0; i < 36; i++) {
            ItemStack pStack = playerInventory.m_8020_(i);
            if (!pStack.m_41619_()) {
                boolean matches = false;
                for (ItemStack wStack : warehouseTypes) {
                    if (ItemStack.m_150942_(wStack, pStack)) {
                        matches = true;
                        break;
                    }
                }
                if (matches) {
                    ItemStack remaining = insertIntoWarehouse(pStack);
                    // If the warehouse has no room, remaining is a full copy and the slot keeps
                    // the same count.
                    playerInventory.m_6836_(i, remaining);
                }
            }
        }
        if (autoSortEnabled) {
            sortActiveTab(SortMode.ALPHABETICAL);
        }
        warehouseChanged = true; // stacks merged in place raise no m_6199_
        m_38946_(); // Force sync
    }

    /**
     * For each player stack below its max size, items are pulled from unlocked warehouse slots
     * that m_150942_ matches until it is full. Example: 50 of a 64-stack needs 14; a slot holding
     * 10 gives all 10 and is cleared, and the next matching slot gives 4.
     */
    public void quickRestock() {
        if (playerInventory.f_35978_.m_9236_().f_46443_) return;

        for (int i = 0; i < 36; i++) {
            ItemStack pStack = playerInventory.m_8020_(i);
            if (!pStack.m_41619_() && pStack.m_41613_() < pStack.m_41741_()) {
                for (int w = 0; w < totalWarehouseSlots; w++) {
                    if (DatabaseManager.isSlotLocked(targetUuid, activeTab, w)) continue;
                    ItemStack wStack = warehouseContainer.m_8020_(w);
                    if (!wStack.m_41619_() && ItemStack.m_150942_(pStack, wStack)) {
                        int needed = pStack.m_41741_() - pStack.m_41613_();
                        int toPull = Math.min(needed, wStack.m_41613_());

                        // Both stacks are changed in place, which is why warehouseChanged is set
                        // by hand below.
                        pStack.m_41769_(toPull);
                        wStack.m_41774_(toPull);
                        if (wStack.m_41619_()) {
                            // A drained slot is replaced through m_6836_ rather than left holding
                            // a zero-count stack.
                            warehouseContainer.m_6836_(w, ItemStack.f_41583_);
                        }

                        if (pStack.m_41613_() >= pStack.m_41741_()) {
                            break;
                        }
                    }
                }
            }
        }
        warehouseChanged = true; // stacks shrunk in place raise no m_6199_
        m_38946_();
    }

    /**
     * Works on a copy, so the caller's stack is untouched and the caller applies the result. The
     * first pass tops up matching unlocked stacks. The second puts the whole remainder into the
     * first empty unlocked slot. Returns ItemStack.f_41583_ once everything is placed, or the
     * leftover copy. Example: 20 items into a slot of 50 out of 64 adds 14, and 6 go to an empty
     * slot.
     */
    private ItemStack insertIntoWarehouse(ItemStack stack) {
        ItemStack copy = stack.m_41777_();

        // First pass: look for stacks with same item, ignoring locked slots
        for (int i = 0; i < totalWarehouseSlots; i++) {
            if (DatabaseManager.isSlotLocked(targetUuid, activeTab, i)) continue;
            ItemStack wStack = warehouseContainer.m_8020_(i);
            if (!wStack.m_41619_() && ItemStack.m_150942_(wStack, copy)) {
                int max = wStack.m_41741_();
                int add = Math.min(copy.m_41613_(), max - wStack.m_41613_());
                if (add > 0) {
                    wStack.m_41769_(add);
                    copy.m_41774_(add);
                }
                if (copy.m_41619_()) {
                    return ItemStack.f_41583_;
                }
            }
        }

        // Second pass: Find empty slots, ignoring locked slots
        for (int i = 0; i < totalWarehouseSlots; i++) {
            if (DatabaseManager.isSlotLocked(targetUuid, activeTab, i)) continue;
            ItemStack wStack = warehouseContainer.m_8020_(i);
            if (wStack.m_41619_()) {
                warehouseContainer.m_6836_(i, copy.m_41777_());
                return ItemStack.f_41583_;
            }
        }

        return copy;
    }

    /**
     * Routes by the index ranges set up in setupSlots. Warehouse, result and grid stacks go to the
     * player range, player stacks go to the warehouse range, and trash yields nothing. It returns
     * ItemStack.f_41583_ when nothing moved, otherwise the copy of the original stack.
     */
    @Override
    public @NotNull ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack itemStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            itemStack = slotStack.m_41777_();

            if (slotIndex < totalWarehouseSlots) {
                if (!this.m_38903_(slotStack, totalWarehouseSlots, totalWarehouseSlots + 36, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotIndex >= totalWarehouseSlots && slotIndex < totalWarehouseSlots + 36) {
                if (!this.m_38903_(slotStack, 0, totalWarehouseSlots, false)) {
                    return ItemStack.f_41583_;
                }
            }
            else if (slotIndex == totalWarehouseSlots + 36) { // Crafting Result
                if (!this.m_38903_(slotStack, totalWarehouseSlots, totalWarehouseSlots + 36, true)) {
                    return ItemStack.f_41583_;
                }
                // Given both the remainder and the original copy, as the result slot is only told
                // about the crafted count here.
                slot.m_40234_(slotStack, itemStack);
            }
            else if (slotIndex >= totalWarehouseSlots + 37 && slotIndex <= totalWarehouseSlots + 45) { // Crafting Grid
                if (!this.m_38903_(slotStack, totalWarehouseSlots, totalWarehouseSlots + 36, true)) {
                    return ItemStack.f_41583_;
                }
            }
            else if (slotIndex == totalWarehouseSlots + 46) { // Trash slot
                return ItemStack.f_41583_; // Cannot shift-click out of trash
            }

            // A fully moved stack leaves the slot set to ItemStack.f_41583_. A partly moved one
            // only marks the slot changed.
            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // An unchanged count means nothing moved, so ItemStack.f_41583_ is returned and
            // m_142406_ is skipped.
            if (slotStack.m_41613_() == itemStack.m_41613_()) {
                return ItemStack.f_41583_;
            }

            slot.m_142406_(player, slotStack);
        }

        return itemStack;
    }

    /**
     * Checks the lock against the menu's activeTab at call time. A tab switch therefore changes
     * which slots are blocked without rebuilding any slot.
     */
    public static class WarehouseSlot extends Slot {
        private final WarehouseMenu menu;
        private final int slotIndex;

        public WarehouseSlot(WarehouseMenu menu, Container container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
            this.slotIndex = index;
        }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            // Blocks placing items into a locked slot. Unlocked slots fall back to the default
            // rule.
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) {
                return false;
            }
            return super.m_5857_(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            // Blocks taking items out of a locked slot for the current tab.
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) {
                return false;
            }
            return super.m_8010_(player);
        }
    }
}
