/*
 * Draws and drives the client view of a warehouse container. The screen sizes itself from the
 * menu's columns, rows and optional crafting panel, and places a search box and five action
 * buttons under the grid. It paints its own themed panels, slots, tabs and buttons, then overlays
 * search dimming, lock markers or global search results on the warehouse slots. Clicks and keys go
 * through a fixed priority: the rename overlay first, then the theme dropdown, the theme button,
 * the search field, global results, the tab strip and finally the base container. User actions go
 * to the server through ModPackets, and the screen reads the resulting state, such as the active
 * tab, tab names and locked slots, back from menu fields.
 */
package com.galreria.storage.client;

import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.utils.SearchUtils;

import ddraig.net.azureframelib.client.CustomIconHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

public class WarehouseScreen extends AbstractContainerScreen<WarehouseMenu> {

    /**
     * Item ids offered as one-click icon choices in the rename overlay. renderRenameOverlay and
     * mouseClicked both place entry i at x + 10 + i * 20, so eight entries span 160 px inside the
     * 180 px overlay; adding more would run past its edge.
     */
    private static final String[] PRESET_ICONS = {
            "minecraft:diamond_sword",
            "minecraft:bow",
            "minecraft:diamond_chestplate",
            "minecraft:golden_apple",
            "minecraft:potion",
            "minecraft:emerald",
            "minecraft:enchanted_book",
            "minecraft:chest"
    };

    private final Inventory playerInventory;
    /**
     * The text here is read on every frame, so the dimming and global results follow each
     * keystroke without any change listener.
     */
    private EditBox searchField;
    private EditBox renameField;
    private EditBox iconField;
    private Button btnGlobalSearch;
    private Button btnSort;
    private Button btnDeposit;
    private Button btnRestock;
    private Button btnAutoSort;
    /**
     * When true and the query is not blank, the warehouse grid shows matches from
     * menu.clientGlobalItems instead of the active tab's items, and a click on a result switches
     * to that result's tab.
     */
    private boolean globalSearchEnabled = false;
    /**
     * The sort mode last sent; -1 until the sort button is first pressed.
     */
    private int sortModeIndex = -1;

    /**
     * Index of the first tab shown in the strip. The arrow handlers keep it at 0 or above and stop
     * it once the last unlocked tab is visible.
     */
    private int tabScrollOffset = 0;
    /**
     * How many 42 px tab cells fit across the grid width, never fewer than 3.
     */
    private final int maxVisibleTabs;
    
    /**
     * -1 while the rename overlay is closed; otherwise the tab being edited, and every click and
     * key goes to the overlay.
     */
    private int renamingTabIndex = -1;
    /**
     * Toggled by the theme button. While true, the dropdown is drawn on top of the screen and gets
     * the first look at clicks.
     */
    private boolean themeDropdownOpen = false;

    /**
     * Width is an 8 px margin on each side of the grid plus a 116 px crafting panel when enabled,
     * and height is 134 px plus 18 per row. For example, 9 columns and 6 rows without crafting
     * give 8 + 162 + 8 = 178 by 134 + 108 = 242.
     */
    public WarehouseScreen(WarehouseMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title,
                8 + menu.columns * 18 + 8 + (menu.enableCraftingGrid ? 116 : 0),
                134 + menu.rows * 18);
        this.playerInventory = playerInventory;
        int gridWidth = menu.columns * 18;
        // Each tab takes 42 px (a 40 px tab and a 2 px gap). With 9 columns, 162 / 42 = 3; with 13
        // columns, 234 / 42 = 5.
        this.maxVisibleTabs = Math.max(3, gridWidth / 42);
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, and every widget position below is based on
        // them, so this call must come first.
        super.init();
        int rightPanelWidth = menu.enableCraftingGrid ? 116 : 0;

        Component gLabel = Component.translatable("galreria.gui.global_search_btn");
        Component sLabel = Component.translatable("galreria.gui.sort_btn");
        Component dLabel = Component.translatable("galreria.gui.deposit_btn");
        Component rLabel = Component.translatable("galreria.gui.restock_btn");
        Component aLabel = Component.translatable("galreria.gui.autosort_btn");

        // Each button is its label width plus 6 px of padding, with a floor of 14 px, or 26 px for
        // the auto-sort button.
        int wG = Math.max(14, font.width(gLabel) + 6);
        int wS = Math.max(14, font.width(sLabel) + 6);
        int wD = Math.max(14, font.width(dLabel) + 6);
        int wR = Math.max(14, font.width(rLabel) + 6);
        int wA = Math.max(26, font.width(aLabel) + 6);

        // The extra 8 px covers the four 2 px gaps between the five buttons.
        int totalBtnsW = wG + wS + wD + wR + wA + 8;
        // The row runs from the left margin to the right margin and excludes the crafting panel,
        // which sits to the right of the grid.
        int availRowW = this.imageWidth - 16 - rightPanelWidth;

        // Fall back to compact buttons when the labels leave too little room for the search box
        if (totalBtnsW + 44 > availRowW) {
            wG = 14; wS = 14; wD = 14; wR = 14; wA = 26;
            totalBtnsW = wG + wS + wD + wR + wA + 8;
        }

        // The search box takes whatever the buttons leave, with at least 40 px. For example, 9
        // columns without crafting give availRowW = 178 - 16 = 162; compact buttons total 90, so
        // the box is 162 - 90 - 4 = 68 px.
        int searchWidth = Math.max(40, availRowW - totalBtnsW - 4);

        // Placed 2 px below the rows * 18 band that starts 18 px from the top, so the box sits
        // just under the warehouse grid.
        searchField = new EditBox(this.font, leftPos + 8, topPos + 18 + menu.rows * 18 + 2, searchWidth, 12,
                Component.translatable("galreria.gui.search_placeholder"));
        searchField.setMaxLength(32);
        searchField.setBordered(true);
        searchField.setValue("");
        searchField.setTextColor(0xFFFFFF);
        searchField.setFocused(false);
        this.addRenderableWidget(searchField);

        // The buttons start 4 px right of the search box, and each one advances the cursor by its
        // width plus a 2 px gap.
        int curBtnX = leftPos + 8 + searchWidth + 4;
        int btnY = topPos + 18 + menu.rows * 18 + 2;

        this.btnGlobalSearch = Button.builder(gLabel, (button) -> toggleGlobalSearch())
                .bounds(curBtnX, btnY, wG, 12)
                .tooltip(Tooltip.create(Component.translatable("galreria.gui.global_search_tooltip")))
                .build();
        this.addRenderableWidget(btnGlobalSearch);
        curBtnX += wG + 2;

        this.btnSort = Button.builder(sLabel, (button) -> cycleSort())
                .bounds(curBtnX, btnY, wS, 12)
                .tooltip(Tooltip.create(Component.translatable("galreria.gui.sort_tooltip")))
                .build();
        this.addRenderableWidget(btnSort);
        curBtnX += wS + 2;

        // Deposit and restock only send a packet. The screen keeps no state for them and shows
        // whatever the server changes.
        this.btnDeposit = Button.builder(dLabel, (button) -> ModPackets.sendQuickDeposit())
                .bounds(curBtnX, btnY, wD, 12)
                .tooltip(Tooltip.create(Component.translatable("galreria.gui.deposit_tooltip")))
                .build();
        this.addRenderableWidget(btnDeposit);
        curBtnX += wD + 2;

        this.btnRestock = Button.builder(rLabel, (button) -> ModPackets.sendQuickRestock())
                .bounds(curBtnX, btnY, wR, 12)
                .tooltip(Tooltip.create(Component.translatable("galreria.gui.restock_tooltip")))
                .build();
        this.addRenderableWidget(btnRestock);
        curBtnX += wR + 2;

        this.btnAutoSort = Button.builder(aLabel, (button) -> toggleAutoSort())
                .bounds(curBtnX, btnY, wA, 12)
                .tooltip(Tooltip.create(Component.translatable("galreria.gui.autosort_tooltip")))
                .build();
        this.addRenderableWidget(btnAutoSort);

        // The rename and icon fields are registered with addWidget, not addRenderableWidget, so
        // they are not drawn automatically. renderRenameOverlay repositions and draws them each
        // frame while the overlay is open, overriding the positions given here.
        this.renameField = new EditBox(this.font, leftPos + (imageWidth / 2) - 60, topPos + 4, 80, 12,
                Component.translatable("galreria.gui.rename_tab_placeholder"));
        this.renameField.setMaxLength(32);
        this.renameField.setBordered(true);
        this.renameField.setVisible(false);
        this.addWidget(renameField);

        this.iconField = new EditBox(this.font, leftPos + (imageWidth / 2) - 60, topPos + 20, 80, 12,
                Component.translatable("galreria.gui.icon_tab_placeholder"));
        // The longer limit leaves room for namespaced ids and the "custom:" prefix that
        // renderTabIconGraphic recognises.
        this.iconField.setMaxLength(128);
        this.iconField.setBordered(true);
        this.iconField.setVisible(false);
        this.addWidget(iconField);
    }

    /**
     * Flips global mode and replaces the translated label with a literal "G", green via the
     * section-sign colour code while on. The global item list is requested only when the mode
     * turns on; the results are later filtered from menu.clientGlobalItems.
     */
    private void toggleGlobalSearch() {
        this.globalSearchEnabled = !this.globalSearchEnabled;
        btnGlobalSearch.setMessage(Component.literal(this.globalSearchEnabled ? "§aG" : "G"));
        if (this.globalSearchEnabled) {
            ModPackets.sendRequestGlobalSearch();
        }
    }

    /**
     * Returns the matching entries in clientGlobalItems order, or an empty list for a null or
     * blank query. Rendering, tooltips and clicks each rebuild this list from the same query, and
     * result i always belongs to warehouse slot i, so the three stay in step.
     */
    private List<WarehouseMenu.GlobalSearchEntry> getFilteredGlobalResults(String query) {
        List<WarehouseMenu.GlobalSearchEntry> results = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return results;
        }
        
        for (WarehouseMenu.GlobalSearchEntry entry : menu.clientGlobalItems) {
            if (SearchUtils.matchesSearch(entry.stack, query)) {
                results.add(entry);
            }
        }
        return results;
    }

    private void cycleSort() {
        // Each press moves on to the next sort mode, starting with the first
        sortModeIndex = (sortModeIndex + 1) % 3;
        WarehouseMenu.SortMode mode = WarehouseMenu.SortMode.values()[sortModeIndex];
        // The sort runs on the server; no local reorder happens here.
        ModPackets.sendSortTab(mode);
    }

    private void toggleAutoSort() {
        // Sends the opposite of the menu's current flag and keeps no copy, so the next press flips
        // whatever menu.autoSortEnabled holds by then.
        ModPackets.sendToggleAutoSort(!menu.autoSortEnabled);
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Everything below is drawn after the base call, so the overlays land over the slot
        // contents it drew.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        String query = searchField.getValue();
        boolean hasQuery = query != null && !query.trim().isEmpty();

        // In global mode, every warehouse slot is repainted with an empty frame, which hides the
        // tab's real item. Result i is then drawn in slot i. With 3 matches and 54 slots, slots 0
        // to 2 show results, the rest stay blank, and any matches beyond the slot count are not
        // shown.
        if (globalSearchEnabled && hasQuery) {
            List<WarehouseMenu.GlobalSearchEntry> globalResults = getFilteredGlobalResults(query);
            for (int i = 0; i < menu.totalWarehouseSlots; i++) {
                // This relies on the warehouse slots being the first totalWarehouseSlots entries
                // of menu.slots.
                Slot slot = menu.slots.get(i);
                int sx = leftPos + slot.x;
                int sy = topPos + slot.y;
                
                // The frame is 18 px around the 16 px item, hence the 1 px shift up and left.
                drawMinecraftSlot(guiGraphics, sx - 1, sy - 1);
                
                if (i < globalResults.size()) {
                    WarehouseMenu.GlobalSearchEntry entry = globalResults.get(i);
                    guiGraphics.fakeItem(entry.stack, sx, sy);
                    guiGraphics.itemDecorations(font, entry.stack, sx, sy);
                    
                    // The tab label is drawn at half size, so its coordinates are doubled to
                    // compensate. A slot at sx = 100 puts the text at 201, which scales to 100.5,
                    // just inside the slot's corner. The number shown is the 1-based tab index.
                    guiGraphics.pose().pushMatrix();
                    guiGraphics.nextStratum();
                    guiGraphics.pose().scale(0.5f, 0.5f);
                    guiGraphics.text(font, "§eT" + (entry.tabIndex + 1), sx * 2 + 1, sy * 2 + 1, 0xFFFF55, true);
                    guiGraphics.pose().popMatrix();
                }
            }
        } else {
            // Outside global mode, a non-blank query dims every warehouse slot whose item fails
            // the match with a mostly opaque black fill; slots that match stay bright.
            if (hasQuery) {
                for (Slot slot : menu.slots) {
                    if (slot.index < menu.totalWarehouseSlots) {
                        ItemStack stack = slot.getItem();
                        boolean matches = SearchUtils.matchesSearch(stack, query);
                        if (!matches) {
                            int sx = leftPos + slot.x;
                            int sy = topPos + slot.y;
                            guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0xD0000000);
                        }
                    }
                }
            }

            // Lock keys combine the active tab and slot index, so locks are tracked per tab: slot
            // 5 on tab 2 is "2:5". Lock markers are drawn only outside global mode.
            for (Slot slot : menu.slots) {
                if (slot.index < menu.totalWarehouseSlots) {
                    String key = menu.activeTab + ":" + slot.index;
                    if (menu.clientLockedSlots.containsKey(key)) {
                        int sx = leftPos + slot.x;
                        int sy = topPos + slot.y;
                        guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0x90000000);
                        guiGraphics.text(font, "🔒", sx + 4, sy + 4, 0xFFFFFFFF, true);
                    }
                }
            }
        }
        
        // The dropdown and rename overlay are drawn last so they cover the grid overlays, with the
        // rename overlay topmost.
        if (themeDropdownOpen) {
            renderThemeDropdown(guiGraphics, mouseX, mouseY);
        }

        if (renamingTabIndex != -1) {
            renderRenameOverlay(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Picks at most one tooltip, in priority order: the theme button, the currency rows, a global
     * result, a filled slot, then an empty locked slot. Each branch returns once it has set a
     * tooltip.
     */
    @Override
    protected void extractTooltip(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // Same geometry as renderThemeSelectorButton and mouseClicked. It is checked whether or
        // not the crafting grid is enabled, just as the button is drawn.
        int rightPanelX = leftPos + 8 + menu.columns * 18 + 8;
        int rightPanelY = topPos + 18;
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;
        
        if (mouseX >= btnX && mouseX <= btnX + 18 && mouseY >= btnY && mouseY <= btnY + 18) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable("galreria.gui.theme.tooltip"));
            tooltip.add(Component.literal("§7" + WarehouseTheme.activeTheme.getDisplayName().getString())); 
            guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            return;
        }

        // These rows mirror renderSideCurrencyTab: 75 px wide, 26 px tall, starting 4 px into a
        // panel at topPos + 16. Both loops advance idx for every entry, including entries whose
        // icon is skipped, so hover rows line up with drawn rows. A row that draws nothing still
        // has a hover area.
        int x = leftPos;
        int y = topPos;
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        
        int tabWidth = 75;
        int rowHeight = 26;
        int tabX = x - tabWidth;
        int tabY = y + 16;
        
        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();
            
            int iy = tabY + 4 + idx * rowHeight;
            
            if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.translatable("galreria.gui.currency_group", groupName.toUpperCase()));
                tooltip.add(Component.translatable("galreria.gui.warehouse", formatFullBalance(bal.warehouse)));
                tooltip.add(Component.translatable("galreria.gui.inventory", formatFullBalance(bal.inventory)));
                tooltip.add(Component.translatable("galreria.gui.total", formatFullBalance(bal.total())));
                guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
                return;
            }
            idx++;
        }

        String query = searchField != null ? searchField.getValue() : "";
        // In global mode, a hovered warehouse slot shows result i's tooltip with a tab hint. The
        // method returns even when the slot has no result, so the tooltip of the hidden real item
        // never appears.
        if (globalSearchEnabled && query != null && !query.trim().isEmpty() && hoveredSlot != null && hoveredSlot.index < menu.totalWarehouseSlots) {
            List<WarehouseMenu.GlobalSearchEntry> globalResults = getFilteredGlobalResults(query);
            if (hoveredSlot.index < globalResults.size()) {
                WarehouseMenu.GlobalSearchEntry entry = globalResults.get(hoveredSlot.index);
                List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(entry.stack));
                
                // A null or empty stored name falls back to "Tab " plus the 1-based index.
                String tabName = menu.tabNames[entry.tabIndex];
                if (tabName == null || tabName.isEmpty()) {
                    tabName = "Tab " + (entry.tabIndex + 1);
                }
                tooltip.add(Component.translatable("galreria.gui.global_search_tab_hint", tabName));
                
                ClientAveragePriceCache.appendAveragePriceTooltip(entry.stack, tooltip);
                guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            }
            return;
        }

        // A filled slot gets its normal item tooltip, plus the lock reason when its key is in
        // clientLockedSlots, plus average price lines.
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
            if (hoveredSlot.index < menu.totalWarehouseSlots) {
                String key = menu.activeTab + ":" + hoveredSlot.index;
                if (menu.clientLockedSlots.containsKey(key)) {
                    String reason = menu.clientLockedSlots.get(key);
                    tooltip.add(Component.translatable("galreria.gui.listed", reason));
                }
            }
            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
        } else if (hoveredSlot != null && hoveredSlot.index < menu.totalWarehouseSlots) {
            String key = menu.activeTab + ":" + hoveredSlot.index;
            if (menu.clientLockedSlots.containsKey(key)) {
                String reason = menu.clientLockedSlots.get(key);
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.translatable("galreria.gui.slot_locked"));
                tooltip.add(Component.translatable("galreria.gui.lock_reason", reason));
                guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            }
        } else {
            // Reached only when no slot is hovered or the hovered slot is an empty non-warehouse
            // slot.
            super.extractTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws a 180 × 92 panel centred on the container image. Every offset here (fields, the hand
     * button at +124, the clear button at +156, presets at +57) is repeated in mouseClicked's hit
     * tests, so both must change together.
     */
    private void renderRenameOverlay(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos + imageWidth / 2 - 90;
        int y = topPos + imageHeight / 2 - 45;
        
        drawMinecraftPanel(guiGraphics, x, y, 180, 92);
        guiGraphics.centeredText(font, Component.translatable("galreria.gui.rename_tab_title"), x + 90, y + 5, 0x404040);
        
        // The fields are moved and widened on each frame because init placed them elsewhere.
        renameField.setX(x + 10);
        renameField.setY(y + 16);
        renameField.setWidth(160);
        renameField.setVisible(true);
        renameField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        
        guiGraphics.text(font, Component.translatable("galreria.gui.tab_icon_label"), x + 10, y + 32, 0x404040, false);
        
        iconField.setX(x + 10);
        iconField.setY(y + 42);
        iconField.setWidth(112);
        iconField.setVisible(true);
        iconField.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        
        // The hand button, whose click copies the main-hand item id into the icon field.
        drawMinecraftButton(guiGraphics, x + 124, y + 42, 30, 12, true);
        drawScrollingButtonString(guiGraphics, Component.translatable("galreria.gui.icon_hand_btn").getString(), x + 124, y + 42, 30, y + 44, 0xFFFFFF);
        
        // The clear button, whose click empties the icon field.
        drawMinecraftButton(guiGraphics, x + 156, y + 42, 14, 12, true);
        guiGraphics.centeredText(font, "X", x + 163, y + 44, 0xFF5555);
        
        for (int i = 0; i < PRESET_ICONS.length; i++) {
            int ix = x + 10 + i * 20;
            int iy = y + 57;
            drawMinecraftButton(guiGraphics, ix, iy, 18, 18, true);
            renderTabIconGraphic(guiGraphics, PRESET_ICONS[i], ix + 1, iy + 1, 16);
        }
        
        guiGraphics.text(font, Component.translatable("galreria.gui.rename_tab_hint"), x + 10, y + 79, 0x555555, false);
    }

    /**
     * A blank id draws nothing. A "custom:" id asks CustomIconHelper for a texture using the bare
     * name and its parsed identifier, and blits the whole texture at size × size when one is
     * returned. Otherwise the whole trimmed string is tried as an item id, and unknown ids or air
     * draw nothing.
     */
    private void renderTabIconGraphic(GuiGraphicsExtractor guiGraphics, String iconId, int x, int y, int size) {
        if (iconId == null || iconId.trim().isEmpty()) return;

        String clean = iconId.trim();
        if (clean.startsWith("custom:")) {
            String customName = clean.substring("custom:".length());
            Identifier customLoc = CustomIconHelper.getIcon(customName, Identifier.tryParse(customName));
            if (customLoc != null) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, customLoc, x, y, 0.0f, 0.0f, size, size, size, size);
                return;
            }
        }

        Identifier itemLoc = Identifier.tryParse(clean);
        if (itemLoc != null && BuiltInRegistries.ITEM.containsKey(itemLoc)) {
            Item item = BuiltInRegistries.ITEM.getValue(itemLoc);
            if (item != Items.AIR) {
                // Items are 16 px natively, so other sizes are scaled: size 10 gives a scale of
                // 0.625.
                if (size == 16) {
                    guiGraphics.fakeItem(new ItemStack(item), x, y);
                } else {
                    float scale = size / 16.0f;
                    guiGraphics.pose().pushMatrix();
                    // Translating before scaling makes the icon shrink around its own corner
                    // rather than the screen origin, which is why the item is then drawn at 0,0.
                    guiGraphics.pose().translate(x, y);
                    guiGraphics.pose().scale(scale, scale);
                    guiGraphics.fakeItem(new ItemStack(item), 0, 0);
                    guiGraphics.pose().popMatrix();
                }
            }
        }
    }

    @Override
    public void extractBackground(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the main panel, slot frames by index range, the crafting art, then the tab strip
        // above the panel, the currency tab to its left and the theme button.
        super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);

        int x = leftPos;
        int y = topPos;

        drawMinecraftPanel(guiGraphics, x, y, imageWidth, imageHeight);

        // Slot order: warehouse slots, player inventory (36), crafting result, crafting grid, trash
        for (Slot slot : menu.slots) {
            int sx = x + slot.x - 1;
            int sy = y + slot.y - 1;
            
            if (slot.index < menu.totalWarehouseSlots) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.index >= menu.totalWarehouseSlots && slot.index < menu.totalWarehouseSlots + 36) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.index >= menu.totalWarehouseSlots + 37 && slot.index <= menu.totalWarehouseSlots + 45) {
                drawMinecraftSlot(guiGraphics, sx, sy);
            } else if (slot.index == menu.totalWarehouseSlots + 46) {
                drawMinecraftSlot(guiGraphics, sx, sy);
                if (slot.getItem().isEmpty()) {
                    guiGraphics.text(font, "X", sx + 6, sy + 5, 0xFFFF5555, false);
                }
            }
        }

        if (menu.enableCraftingGrid) {
            int rightPanelX = x + 8 + menu.columns * 18 + 8;
            int rightPanelY = y + 18;
            int resultOffsetX = 84;
            
            // Both regions come from the crafting table texture, a 256 × 256 sheet. The 26 × 26
            // region is placed 5 px up and left of the result position, which centres the 16 px
            // result inside it, since (26 - 16) / 2 = 5.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.parse("textures/gui/container/crafting_table.png"),
                    rightPanelX + 56, rightPanelY + 20, 90f, 35f, 22, 15, 256, 256);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.parse("textures/gui/container/crafting_table.png"),
                    rightPanelX + resultOffsetX - 5, rightPanelY + 18 - 5, 119f, 30f, 26, 26, 256, 256);
        }

        renderTabStrip(guiGraphics, mouseX, mouseY);
        renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
        renderThemeSelectorButton(guiGraphics, mouseX, mouseY);
    }

    /**
     * Lays out a row 14 px above topPos: a left arrow at leftPos + 6, tabs every 42 px from
     * leftPos + 22, and a right arrow 18 px from the right edge. With 5 unlocked tabs, 3 visible
     * and an offset of 1, tabs 1 to 3 are drawn and both arrows are enabled. mouseClicked repeats
     * this geometry.
     */
    private void renderTabStrip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        int tabStartX = leftPos + 22;
        int tabY = topPos - 14;

        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, leftPos + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.centeredText(font, "<", leftPos + 12, tabY + 2, canScrollLeft ? theme.textActiveColor : theme.textInactiveColor);

        int visibleCount = Math.min(menu.unlockedTabs - tabScrollOffset, maxVisibleTabs);
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            int tx = tabStartX + i * 42;
            boolean active = (tIndex == menu.activeTab);

            drawMinecraftTab(guiGraphics, tx, tabY, 40, 14, active);
            
            // Assumes tabIcons and tabNames hold at least unlockedTabs entries.
            String iconId = menu.tabIcons[tIndex];
            boolean hasIcon = iconId != null && !iconId.trim().isEmpty();
            String name = menu.tabNames[tIndex];
            if (name == null) name = Component.translatable("galreria.gui.tab_default", tIndex + 1).getString();
            
            // With an icon, a 10 px icon takes the left side and the name scrolls in the 28 px
            // after it. Active tabs draw their contents higher because drawMinecraftTab starts the
            // inactive body 2 px lower.
            if (hasIcon) {
                renderTabIconGraphic(guiGraphics, iconId, tx + 2, tabY + (active ? 2 : 3), 10);
                drawScrollingButtonString(guiGraphics, name, tx + 12, tabY, 28, tabY + (active ? 3 : 5), active ? theme.textActiveColor : theme.textInactiveColor);
            } else {
                drawScrollingButtonString(guiGraphics, name, tx, tabY, 40, tabY + (active ? 3 : 5), active ? theme.textActiveColor : theme.textInactiveColor);
            }
        }

        int rightArrowX = leftPos + imageWidth - 18;
        // The right arrow stays enabled while unlocked tabs remain past the visible window.
        boolean canScrollRight = (tabScrollOffset + maxVisibleTabs) < menu.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.centeredText(font, ">", rightArrowX + 6, tabY + 2, canScrollRight ? theme.textActiveColor : theme.textInactiveColor);
    }

    /**
     * Coordinates here are relative to the panel's corner, unlike the other draw methods, which
     * add leftPos and topPos themselves.
     */
    @Override
    protected void extractLabels(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        guiGraphics.text(font, Component.translatable("galreria.gui.title", menu.targetName),
                8, 6, theme.textColor, false);

        if (menu.enableCraftingGrid) {
            int rightPanelX = 8 + menu.columns * 18 + 8;
            guiGraphics.text(font, Component.translatable("galreria.gui.crafting"),
                    rightPanelX, 6, theme.textColor, false);
        }
    }

    /**
     * A raised panel: a fill, a 1 px border, then a 1 px highlight on the top and left and a 1 px
     * shadow on the bottom and right, just inside the border. Colours are read from the active
     * theme on each call, so a theme change shows on the next frame.
     */
    private void drawMinecraftPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + w, y + h, theme.panelBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
        graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
        graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
        graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
    }

    /**
     * An 18 × 18 slot with the shading reversed from the panel (shadow on the top and left,
     * highlight on the bottom and right), so it looks sunken.
     */
    private void drawMinecraftSlot(GuiGraphicsExtractor graphics, int x, int y) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + 18, y + 18, theme.slotBg);
        graphics.fill(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.fill(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.fill(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.fill(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

    /**
     * Enabled buttons use raised shading. Disabled ones swap highlight and shadow, so they look
     * pressed in, and use the disabled background.
     */
    private void drawMinecraftButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean enabled) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + w, y + h, enabled ? theme.buttonBg : theme.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        if (enabled) {
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
        } else {
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * The active tab's last fill reaches 1 px below the tab. At topPos - 14 with height 14, it
     * covers rows topPos - 1 and topPos, painting over the panel's top border so the tab joins the
     * panel. Inactive tabs start 2 px lower, with sunken shading.
     */
    private void drawMinecraftTab(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.fill(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.fill(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            graphics.fill(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.fill(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.fill(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * The top and bottom edges span the full width, and the sides are shortened by 1 px at each
     * end so the corners are not drawn twice.
     */
    private void drawOutline(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int color) {
        graphics.fill(x, y, x + w, y + 1, color);
        graphics.fill(x, y + h - 1, x + w, y + h, color);
        graphics.fill(x, y + 1, x + 1, y + h - 1, color);
        graphics.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * The usable width is the button width minus 2 px on each side. Text that fits, or an area of
     * 4 px or less, is simply centred.
     */
    private void drawScrollingButtonString(GuiGraphicsExtractor guiGraphics, String text, int btnX, int btnY, int btnW, int textY, int color) {
        int minX = btnX + 2;
        int maxX = btnX + btnW - 2;
        int availW = maxX - minX;
        int textW = font.width(text);

        if (textW > availW && availW > 4) {
            // Text too wide: pan it back and forth inside a scissor area
            int overflow = textW - availW;
            double seconds = System.currentTimeMillis() / 1000.0;
            // The period is half a second per overflowing pixel, at least 3 s: an overflow of 10
            // px gives 5 s.
            double period = Math.max(overflow * 0.5, 3.0);
            // cos sweeps from -1 to 1. The outer sin keeps that range but flattens it near both
            // ends, so the text pauses at each end before moving. At t = 0, wave = 1 and the
            // offset equals the overflow, showing the end of the text; an offset of 0 shows its
            // start.
            double wave = (Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2.0 + 0.5);
            int offset = (int) Math.round(wave * overflow);

            // The scissor clips the text to the inner width and from just inside the button's top
            // down to 11 px below the text baseline.
            guiGraphics.enableScissor(minX, btnY + 1, maxX, textY + 11);
            guiGraphics.text(font, text, minX - offset, textY, color, true);
            guiGraphics.disableScissor();
        } else {
            guiGraphics.centeredText(font, text, btnX + btnW / 2, textY, color);
        }
    }

    /**
     * An 18 × 18 button with three coloured bars, placed at the right panel offset whether or not
     * crafting is enabled.
     */
    private void renderThemeSelectorButton(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int rightPanelX = leftPos + 8 + menu.columns * 18 + 8;
        int rightPanelY = topPos + 18;
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;

        drawMinecraftButton(guiGraphics, btnX, btnY, 18, 18, true);

        guiGraphics.fill(btnX + 4, btnY + 4, btnX + 7, btnY + 14, 0xFFFF5555);
        guiGraphics.fill(btnX + 8, btnY + 4, btnX + 11, btnY + 14, 0xFF55FF55);
        guiGraphics.fill(btnX + 12, btnY + 4, btnX + 15, btnY + 14, 0xFF5555FF);
    }

    /**
     * The list is right-aligned with the theme button's right edge and drawn 2 px below it. Each
     * row is 12 px, so the height is count * 12 + 4 with 2 px padding. mouseClicked repeats this
     * geometry.
     */
    private void renderThemeDropdown(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int rightPanelX = leftPos + 8 + menu.columns * 18 + 8;
        int rightPanelY = topPos + 18;
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;

        WarehouseTheme theme = WarehouseTheme.activeTheme;
        WarehouseTheme[] themes = WarehouseTheme.values();
        int dropdownWidth = 80;
        int itemHeight = 12;
        int dropdownX = btnX + 18 - dropdownWidth;
        int dropdownY = btnY + 20;
        int dropdownHeight = themes.length * itemHeight + 4;

        drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, dropdownWidth, dropdownHeight);

        for (int i = 0; i < themes.length; i++) {
            WarehouseTheme t = themes[i];
            int itemY = dropdownY + 2 + i * itemHeight;
            boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + dropdownWidth && mouseY >= itemY && mouseY <= itemY + itemHeight;
            if (hovered) {
                guiGraphics.fill(dropdownX + 2, itemY, dropdownX + dropdownWidth - 2, itemY + itemHeight, theme.panelShadow);
            }
            int textColor = hovered ? theme.textActiveColor : theme.textColor;
            // The active marker follows the theme in force, which the theme sync sets.
            boolean isActive = t == WarehouseTheme.activeTheme;
            String label = (isActive ? "• " : "  ") + t.getDisplayName().getString();
            guiGraphics.text(font, label, dropdownX + 4, itemY + 2, textColor, false);
        }
    }

    /**
     * Handles clicks in this order: the rename overlay takes every click, then the open dropdown,
     * the theme button, the search field, global results and the tab strip; anything left goes to
     * the base container.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        if (renamingTabIndex != -1) {
            int rx = leftPos + imageWidth / 2 - 90;
            int ry = topPos + imageHeight / 2 - 45;
            
            // Focus is set on one field and cleared on the other, because keyPressed and charTyped
            // route input by isFocused.
            if (renameField.mouseClicked(event, doubleClick)) {
                renameField.setFocused(true);
                iconField.setFocused(false);
                return true;
            }
            if (iconField.mouseClicked(event, doubleClick)) {
                iconField.setFocused(true);
                renameField.setFocused(false);
                return true;
            }

            // This hit area matches the drawn hand button. It copies the main-hand item's registry
            // id; an empty hand leaves the field unchanged, but the click is still consumed.
            if (mouseX >= rx + 124 && mouseX <= rx + 154 && mouseY >= ry + 42 && mouseY <= ry + 54) {
                if (Minecraft.getInstance().player != null) {
                    ItemStack held = Minecraft.getInstance().player.getMainHandItem();
                    if (!held.isEmpty()) {
                        iconField.setValue(BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
                    }
                }
                return true;
            }
            
            if (mouseX >= rx + 156 && mouseX <= rx + 170 && mouseY >= ry + 42 && mouseY <= ry + 54) {
                iconField.setValue("");
                return true;
            }

            for (int i = 0; i < PRESET_ICONS.length; i++) {
                int ix = rx + 10 + i * 20;
                int iy = ry + 57;
                if (mouseX >= ix && mouseX <= ix + 18 && mouseY >= iy && mouseY <= iy + 18) {
                    // A preset only fills the field; nothing is sent until the overlay is saved.
                    iconField.setValue(PRESET_ICONS[i]);
                    return true;
                }
            }

            // Clicking outside the overlay saves and closes it
            if (mouseX < rx || mouseX > rx + 180 || mouseY < ry || mouseY > ry + 92) {
                saveRenaming();
                return true;
            }

            // Clicks inside the overlay that hit no control are swallowed, so the slots under it
            // are never clicked.
            return true;
        }

        // A click on a dropdown row sends that theme and closes the list. A click on the theme
        // button only closes it. A click elsewhere closes it, and is then handled by the code below.
        if (themeDropdownOpen) {
            int rightPanelX = leftPos + 8 + menu.columns * 18 + 8;
            int rightPanelY = topPos + 18;
            int resultOffsetX = 84;
            int btnX = rightPanelX + resultOffsetX;
            int btnY = rightPanelY + 74;

            WarehouseTheme[] themes = WarehouseTheme.values();
            int dropdownWidth = 80;
            int itemHeight = 12;
            int dropdownX = btnX + 18 - dropdownWidth;
            int dropdownY = btnY + 20;
            int dropdownHeight = themes.length * itemHeight + 4;

            if (mouseX >= dropdownX && mouseX <= dropdownX + dropdownWidth && mouseY >= dropdownY && mouseY <= dropdownY + dropdownHeight) {
                for (int i = 0; i < themes.length; i++) {
                    int itemY = dropdownY + 2 + i * itemHeight;
                    if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                        WarehouseTheme clickedTheme = themes[i];
                        // Only the enum name is sent; WarehouseTheme.activeTheme is not changed
                        // here.
                        ModPackets.sendChangeTheme(clickedTheme.name());
                        themeDropdownOpen = false;
                        return true;
                    }
                }
            } else {
                themeDropdownOpen = false;
                // A click on the button that closes the list returns at once, so the toggle below
                // does not reopen it in the same click.
                if (mouseX >= btnX && mouseX <= btnX + 18 && mouseY >= btnY && mouseY <= btnY + 18) return true;
            }
        }

        int rightPanelX = leftPos + 8 + menu.columns * 18 + 8;
        int rightPanelY = topPos + 18;
        int resultOffsetX = 84;
        int btnX = rightPanelX + resultOffsetX;
        int btnY = rightPanelY + 74;

        if (mouseX >= btnX && mouseX <= btnX + 18 && mouseY >= btnY && mouseY <= btnY + 18) {
            themeDropdownOpen = !themeDropdownOpen;
            return true;
        }

        // Clicking the box focuses it. Any other click unfocuses it and then falls through to the
        // handlers below.
        if (searchField.mouseClicked(event, doubleClick)) {
            searchField.setFocused(true);
            return true;
        } else {
            searchField.setFocused(false);
        }

        String query = searchField.getValue();
        // In global mode, clicking a warehouse slot that holds result i turns global search off,
        // resets the label and asks the server to switch to that entry's tab. Slots without a
        // result still consume the click, so the hidden real item cannot be picked up.
        if (globalSearchEnabled && query != null && !query.trim().isEmpty() && hoveredSlot != null && hoveredSlot.index < menu.totalWarehouseSlots) {
            List<WarehouseMenu.GlobalSearchEntry> globalResults = getFilteredGlobalResults(query);
            if (hoveredSlot.index < globalResults.size()) {
                WarehouseMenu.GlobalSearchEntry entry = globalResults.get(hoveredSlot.index);
                this.globalSearchEnabled = false;
                btnGlobalSearch.setMessage(Component.literal("G"));
                ModPackets.sendChangeTab(entry.tabIndex);
                return true;
            }
            return true;
        }

        int tabY = topPos - 14;
        // The strip's hit band spans topPos - 14 to topPos. Arrow clicks are consumed even when
        // the scroll is already at its limit.
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            if (mouseX >= leftPos + 6 && mouseX <= leftPos + 18) {
                if (tabScrollOffset > 0) tabScrollOffset--;
                return true;
            }
            int rightArrowX = leftPos + imageWidth - 18;
            if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) {
                if (tabScrollOffset + maxVisibleTabs < menu.unlockedTabs) tabScrollOffset++;
                return true;
            }

            int tabStartX = leftPos + 22;
            int visibleCount = Math.min(menu.unlockedTabs - tabScrollOffset, maxVisibleTabs);
            for (int i = 0; i < visibleCount; i++) {
                int tx = tabStartX + i * 42;
                if (mouseX >= tx && mouseX <= tx + 40) {
                    int clickedTab = tabScrollOffset + i;
                    // A left click switches tabs through the server; a right click opens the
                    // rename overlay locally.
                    if (button == 0) {
                        ModPackets.sendChangeTab(clickedTab);
                    } else if (button == 1) {
                        startRenaming(clickedTab);
                    }
                    return true;
                }
            }
        }

        // Every other click gets normal container slot handling.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Opens the overlay preloaded with the tab's name (the translated default if none is stored)
     * and its icon (empty if none), with keyboard focus on the name field.
     */
    private void startRenaming(int tabIndex) {
        this.renamingTabIndex = tabIndex;
        String currentName = menu.tabNames[tabIndex];
        if (currentName == null) {
            currentName = Component.translatable("galreria.gui.tab_default", tabIndex + 1).getString();
        }
        renameField.setValue(currentName);
        renameField.setVisible(true);
        renameField.setFocused(true);
        
        String currentIcon = menu.tabIcons[tabIndex];
        iconField.setValue(currentIcon != null ? currentIcon : "");
        iconField.setVisible(true);
        iconField.setFocused(false);
    }

    /**
     * A blank name sends no rename, so the tab keeps its name. The icon is always sent, even as an
     * empty string, then the overlay closes.
     */
    private void saveRenaming() {
        if (renamingTabIndex != -1) {
            String val = renameField.getValue().trim();
            if (!val.isEmpty()) {
                ModPackets.sendRenameTab(renamingTabIndex, val);
            }
            String iconVal = iconField.getValue().trim();
            ModPackets.sendSetTabIcon(renamingTabIndex, iconVal);
            cancelRenaming();
        }
    }

    private void cancelRenaming() {
        this.renamingTabIndex = -1;
        renameField.setVisible(false);
        renameField.setFocused(false);
        if (iconField != null) {
            iconField.setVisible(false);
            iconField.setFocused(false);
        }
    }

    /**
     * While the overlay is open, Esc closes it without sending, Enter or keypad Enter saves it,
     * and other keys go to the focused field. Every key is then consumed, so neither Esc nor the
     * inventory key closes the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();

        if (renamingTabIndex != -1) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                cancelRenaming();
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
                saveRenaming();
                return true;
            }
            if (renameField.isFocused() && renameField.keyPressed(event)) {
                return true;
            }
            if (iconField.isFocused() && iconField.keyPressed(event)) {
                return true;
            }
            return true;
        }

        // A focused search box swallows all keys too; Esc only drops focus. The screen stays open
        // and typed letters do not trigger key bindings.
        if (searchField.isFocused()) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                searchField.setFocused(false);
                return true;
            }
            if (searchField.keyPressed(event)) {
                return true;
            }
            return true;
        }

        return super.keyPressed(event);
    }

    /**
     * Characters follow the same routing as keys. In the overlay with neither field focused,
     * characters are dropped and false is returned.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (renamingTabIndex != -1) {
            if (renameField.isFocused()) {
                return renameField.charTyped(event);
            }
            if (iconField.isFocused()) {
                return iconField.charTyped(event);
            }
            return false;
        }
        if (searchField.isFocused()) {
            return searchField.charTyped(event);
        }
        return super.charTyped(event);
    }

    /**
     * Draws a panel 75 px wide to the left of the main panel, 8 px plus 26 px per currency group
     * tall. Nothing is drawn when there are no balances.
     */
    private void renderSideCurrencyTab(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        if (balances.isEmpty()) return;

        WarehouseTheme theme = WarehouseTheme.activeTheme;
        int tabWidth = 75;
        int rowHeight = 26;
        int tabHeight = 8 + balances.size() * rowHeight;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        // Repaints the 1 px column where this panel meets the main panel with the background
        // colour, removing the border between them so the two read as one shape.
        guiGraphics.fill(x - 1, tabY + 1, x, tabY + tabHeight - 1, theme.panelBg);

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();
            
            // Entries with no icon or an unknown item are skipped but still advance idx. This
            // leaves a blank row and keeps the rows aligned with the hover areas in
            // extractTooltip.
            if (bal.iconItem == null || bal.iconItem.isEmpty()) {
                idx++;
                continue;
            }

            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(bal.iconItem));
            if (item == null || item == Items.AIR) {
                idx++;
                continue;
            }

            ItemStack iconStack = new ItemStack(item);
            int iy = tabY + 4 + idx * rowHeight;

            guiGraphics.fakeItem(iconStack, tabX + 4, iy + 4);
            guiGraphics.text(font, "§7" + groupName.toUpperCase(), tabX + 24, iy + 3, theme.textColor, false);
            // The row shows the compact total; the tooltip shows the full warehouse, inventory and
            // total figures.
            String balText = formatBalance(bal.total());
            guiGraphics.text(font, balText, tabX + 24, iy + 13, theme.textActiveColor, false);

            idx++;
        }
    }

    /**
     * Uses one decimal place for each threshold: 1_500 gives "1.5k", 2_345_678 gives "2.3M" and
     * 999 gives "999". 999_950 stays below the million threshold and shows "1000.0k".
     * String.format uses the default locale, so the decimal mark can differ.
     */
    private String formatBalance(long amount) {
        if (amount >= 1_000_000_000) return String.format("%.1fB", amount / 1_000_000_000.0);
        if (amount >= 1_000_000) return String.format("%.1fM", amount / 1_000_000.0);
        if (amount >= 1000) return String.format("%.1fk", amount / 1000.0);
        return String.valueOf(amount);
    }

    /**
     * Full figure with the default locale's grouping: 1234567 shows as "1,234,567" in an English
     * locale.
     */
    private String formatFullBalance(long amount) {
        return NumberFormat.getInstance().format(amount);
    }
}
