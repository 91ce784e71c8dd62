/*
 * Checks the warehouse screen on a Fabric-loaded game by rendering frames and reading back the
 * drawn text, tooltips and pixels, and by clicking at coordinates worked out from the screen's
 * position fields. Most tests use an owner name of their own, so each works on a separate
 * warehouse. owner joins such a player when needed. open either opens the test player's own
 * warehouse by command or opens another owner's warehouse through the admin check-player command.
 * Buttons and the search box are found in the live widget list, while tabs and popups are reached
 * at fixed offsets from leftPos and topPos. The outcome is read from the menu, the storage API or
 * the static theme.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.client.WarehouseTheme;
import com.galreria.storage.inventory.WarehouseMenu;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubhost.Launcher;

class ScreenTest {
    static Launcher game;

    @BeforeAll
    static void start() {
        // One game serves every test here, so the test player's own warehouse and each owner's
        // warehouse persist from test to test.
        game = TestGame.start("fabric");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * A player with that name joins only on the first call, so repeat calls return the same UUID.
     */
    static UUID owner(String name) {
        if (game.player(name) == null) {
            game.act("join " + name);
        }
        return game.player(name).getUUID();
    }

    /** Puts the items into the owner's first tab, empties Steve's inventory and opens the owner's warehouse for Steve. */
    static void open(String name, ItemStack... tab0) {
        for (int i = 0; i < 3 && game.client().screen != null; i++) {
            game.act("key ESCAPE");
        }
        UUID id = owner(name);
        // Only as many slots as there are items are written, so open with no items keeps what the
        // owner's tab 0 already holds. The rename, icon and auto-sort tests rely on this when they
        // reopen.
        for (int i = 0; i < tab0.length; i++) {
            GalreRiaMod.getAPI().setItemInSlot(id, 0, i, tab0[i]);
        }
        game.player().getInventory().clearContent();
        // The test player's own warehouse opens with the player command. Any other owner's
        // warehouse opens through the admin command, still viewed by the test player.
        game.act(name.equals("Steve") ? "/rpg_warehouse open" : "/rpg_warehouse admin check-player " + name);
    }

    static WarehouseScreen screen() {
        // Throws ClassCastException when the current screen is not the warehouse screen, for
        // example while no screen is open.
        return (WarehouseScreen) game.client().screen;
    }

    static WarehouseMenu menu() {
        return screen().getMenu();
    }

    static int pos(String field) {
        try {
            Field f = AbstractContainerScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            // Reads the protected field from the warehouse screen by reflection and turns a lookup
            // failure into IllegalStateException.
            return f.getInt(screen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(int x, int y, String... how) {
        game.act("click " + x + " " + y + " " + String.join(" ", how));
    }

    static void clickSlot(int index, String... how) {
        var slot = menu().slots.get(index);
        // Slot coordinates are relative to the GUI, and +8 aims at the middle of the 16-pixel
        // slot.
        click(pos("leftPos") + slot.x + 8, pos("topPos") + slot.y + 8, how);
    }

    /** The tab shown at place i of the strip. */
    static void clickTab(int i, String... how) {
        // Place i counts visible tabs after scrolling, not tab indexes: i = 2 with leftPos 100
        // clicks x 226, 7 pixels above the GUI top.
        click(pos("leftPos") + 22 + i * 42 + 20, pos("topPos") - 7, how);
    }

    /**
     * Buttons are matched by exact label, such as S or D. The first match is clicked at its
     * centre, and a missing label fails the test.
     */
    static void press(String label) {
        for (AbstractWidget w : screen().children()) {
            if (w instanceof Button && w.getMessage().getString().equals(label)) {
                click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static void search(String query) {
        // Takes the first EditBox among the screen's children and focuses it with a click just
        // inside its top-left corner.
        EditBox box = (EditBox) screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        click(box.getX() + 2, box.getY() + 2);
        // 32 backspaces erase any earlier query of up to 32 characters, and every query typed here
        // is shorter; the longest has 16.
        for (int i = 0; i < 32; i++) {
            game.act("key BACKSPACE");
        }
        game.act("type " + query);
    }

    static List<String> frameText() {
        // Renders a frame with the mouse at the top-left corner and returns every string drawn in
        // it.
        game.client().renderFrame(0, 0);
        return game.client().lastFrameText();
    }

    static List<String> tooltipAt(int x, int y) {
        // The mouse position handed to the render decides which tooltip is drawn, and lastTooltip
        // returns that tooltip's lines from the same frame.
        game.client().renderFrame(x, y);
        return game.client().lastTooltip();
    }

    static List<String> slotTooltip(int index) {
        var slot = menu().slots.get(index);
        return tooltipAt(pos("leftPos") + slot.x + 8, pos("topPos") + slot.y + 8);
    }

    static List<String> items(int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each slot is shown as its count and name, or a dash when empty, like the items in
            // the expected lists.
            ItemStack s = menu().slots.get(i).getItem();
            out.add(s.isEmpty() ? "-" : s.getCount() + " " + s.getHoverName().getString());
        }
        return out;
    }

    @Test
    void screenShowsTitleTabsCraftingTrashButtonsAndCurrencyPanel() {
        open("Steve", stack(Items.DIAMOND, 1));
        game.act("give iron_ingot 3");
        // The tick comes after the give so the currency panel counts the new ingots. 130 is the
        // diamond's 100 plus 30 for the three iron ingots, the split that the last test's tooltip
        // shows.
        game.act("tick");
        List<String> text = frameText();
        for (String s : List.of("Warehouse - Steve", "Tab 1", "Crafting", "X", "G", "S", "D", "R", "AS", "C", "M", "E", "130")) {
            assertTrue(text.contains(s), s + " in " + text);
        }
        // 54 warehouse slots, 36 player slots, the result slot, 9 grid slots and the trash slot
        // make 101.
        assertEquals(54 + 36 + 1 + 9 + 1, menu().slots.size());
        // The GUI fits the whole screen, tab strip included, on the image.
        assertTrue(game.client().renderFrame(0, 0).getRGB(pos("leftPos") + 42, pos("topPos") - 7) != 0xFF3A5F8A);
    }

    @Test
    void arrowsScrollTheTabStripAndLeftClickChangesTab() {
        UUID id = owner("Scroller");
        // Four added tabs make five, and the strip shows three at a time.
        for (int i = 0; i < 4; i++) {
            game.act("/rpg_warehouse admin add-tab Scroller");
        }
        GalreRiaMod.getAPI().setItemInSlot(id, 3, 0, stack(Items.STICK, 4));
        open("Scroller");
        List<String> text = frameText();
        assertTrue(text.containsAll(List.of("Tab 1", "Tab 2", "Tab 3")) && !text.contains("Tab 4"), text.toString());
        // The right arrow sits 12 pixels in from the GUI's right edge and the left arrow 12 pixels
        // in from leftPos, both on the strip row.
        int right = pos("leftPos") + pos("imageWidth") - 12;
        click(right, pos("topPos") - 7);
        text = frameText();
        assertTrue(text.containsAll(List.of("Tab 2", "Tab 3", "Tab 4")) && !text.contains("Tab 1"), text.toString());
        // After one scroll, place 2 shows Tab 4, so the click selects tab index 3, where the
        // sticks were put.
        clickTab(2);
        assertEquals(3, menu().activeTab);
        assertEquals(List.of("4 Stick"), items(1));
        // Two more right clicks only move one step: with five tabs and three shown, the first
        // visible tab stops at Tab 3.
        click(right, pos("topPos") - 7);
        click(right, pos("topPos") - 7);
        assertTrue(frameText().containsAll(List.of("Tab 3", "Tab 4", "Tab 5")));
        // Three left clicks from there would go past the start, but the strip stops at the first
        // tab, so Tab 1 is shown again.
        click(pos("leftPos") + 12, pos("topPos") - 7);
        click(pos("leftPos") + 12, pos("topPos") - 7);
        click(pos("leftPos") + 12, pos("topPos") - 7);
        assertTrue(frameText().contains("Tab 1"));
    }

    @Test
    void renameByRightClickSavesOnEnterOrClickOutsideButNotOnEscapeOrBlank() {
        open("Namer");
        // A right click opens a name field filled with the current name, and five backspaces erase
        // Tab 1 before the new name is typed.
        clickTab(0, "right");
        for (int i = 0; i < 5; i++) {
            game.act("key BACKSPACE");
        }
        game.act("type Ores");
        game.act("key ENTER");
        assertEquals("Ores", menu().tabNames[0]);
        assertTrue(frameText().contains("Ores"));

        clickTab(0, "right");
        // Escape drops the typed text and keeps the saved name.
        game.act("type Junk");
        game.act("key ESCAPE");
        assertEquals("Ores", menu().tabNames[0]);

        clickTab(0, "right");
        // Eight backspaces empty the four-letter name, and confirming a blank name keeps the old
        // one.
        for (int i = 0; i < 8; i++) {
            game.act("key BACKSPACE");
        }
        game.act("key ENTER");
        assertEquals("Ores", menu().tabNames[0]);

        clickTab(0, "right");
        // The field starts with Ores again, so typing 2 gives Ores2. A click at 2,2, away from the
        // GUI, saves it just as Enter does.
        game.act("type 2");
        click(2, 2);
        assertEquals("Ores2", menu().tabNames[0]);
        // Reopening builds the menu again from storage, which shows the name was stored and not
        // only changed on the client.
        open("Namer");
        assertEquals("Ores2", menu().tabNames[0]);
    }

    @Test
    void tabIconFromFieldHandPresetOrClearIsShownAndKept() {
        open("Iconer");
        // The icon popup is placed relative to the middle of the GUI image: rx, ry lie 90 pixels
        // left of and 45 above that point, and every popup click below is an offset from them.
        int rx = pos("leftPos") + pos("imageWidth") / 2 - 90;
        int ry = pos("topPos") + pos("imageHeight") / 2 - 45;
        clickTab(0, "right");
        // Clicks the text field, types an item id and confirms. The tab then draws a short label
        // for it, GA here.
        click(rx + 20, ry + 46);
        game.act("type minecraft:golden_apple");
        game.act("key ENTER");
        assertEquals("minecraft:golden_apple", menu().tabIcons[0]);
        assertTrue(frameText().contains("GA"));

        // The chestplate is given to an empty inventory, and the button at rx + 130 takes its id.
        game.act("give diamond_chestplate");
        clickTab(0, "right");
        click(rx + 130, ry + 48);
        game.act("key ENTER");
        assertEquals("minecraft:diamond_chestplate", menu().tabIcons[0]);

        clickTab(0, "right");
        // Clicks the middle of a preset cell, which sets the bow.
        click(rx + 10 + 20 + 9, ry + 57 + 9);
        game.act("key ENTER");
        assertEquals("minecraft:bow", menu().tabIcons[0]);
        // Reopening shows the bow icon was stored and still draws its Bo label.
        open("Iconer");
        assertEquals("minecraft:bow", menu().tabIcons[0]);
        assertTrue(frameText().contains("Bo"));

        clickTab(0, "right");
        // The button at rx + 160 clears the icon to an empty string, and after that no label is
        // drawn.
        click(rx + 160, ry + 48);
        game.act("key ENTER");
        assertEquals("", menu().tabIcons[0]);
        assertFalse(frameText().contains("Bo"));
    }

    @Test
    void sortMergesAndCyclesModesAroundLockedSlots() {
        UUID id = owner("Sorter");
        // Slot 3 of tab 0 is locked before the items are placed, so the oak log there must stay
        // put in both sort modes.
        GalreRiaMod.getAPI().lockSlot(id, 0, 3, "Auction");
        open("Sorter", stack(Items.STICK, 40), stack(Items.COBBLESTONE, 10), stack(Items.STICK, 40), stack(Items.OAK_LOG, 5), stack(Items.BOW, 1));
        // The first press merges the 80 sticks into 64 and 16 and orders Bow, Cobblestone, Stick,
        // placing them around locked slot 3.
        press("S");
        assertEquals(List.of("1 Bow", "10 Cobblestone", "64 Stick", "5 Oak Log", "16 Stick", "-"), items(6));
        // The second press changes the mode, and stacks are now ordered by count, 64, 16, 10 and
        // 1. The locked log stays in slot 3, and the freed slot 5 is empty.
        press("S");
        assertEquals(List.of("64 Stick", "16 Stick", "10 Cobblestone", "5 Oak Log", "1 Bow", "-"), items(6));
    }

    @Test
    void quickDepositMovesOnlyItemsTheWarehouseHolds() {
        open("Depositor", stack(Items.STICK, 60));
        game.act("give stick 20");
        game.act("give oak_log 5");
        // 60 warehouse sticks plus the 20 deposited give 64 and 16. The oak logs stay at inventory
        // index 1 because the warehouse holds none.
        press("D");
        assertEquals(List.of("64 Stick", "16 Stick", "-"), items(3));
        assertTrue(game.player().getInventory().getItem(0).isEmpty());
        assertEquals(5, game.player().getInventory().getItem(1).getCount());
        // A merge alone reaches the database while the menu is open.
        game.act("give stick 8");
        // The 8 new sticks only top up slot 1 from 16 to 24 rather than starting a new stack.
        press("D");
        assertEquals(24, GalreRiaMod.getAPI().getItemInSlot(owner("Depositor"), 0, 1).getCount());
    }

    @Test
    void quickRestockFillsPartialStacksFromTheWarehouse() {
        open("Restocker", stack(Items.STICK, 30), stack(Items.COBBLESTONE, 64));
        game.act("give stick 50");
        game.act("give oak_log 5");
        // The 50 inventory sticks are topped up to 64, taking 14 of the warehouse's 30 and leaving
        // 16, which storage also shows. The logs are not in the warehouse and the cobblestone is
        // not in the inventory, so neither one moves.
        press("R");
        assertEquals(64, game.player().getInventory().getItem(0).getCount());
        assertEquals(5, game.player().getInventory().getItem(1).getCount());
        assertEquals(List.of("16 Stick", "64 Cobblestone"), items(2));
        assertEquals(16, GalreRiaMod.getAPI().getItemInSlot(owner("Restocker"), 0, 0).getCount());
    }

    @Test
    void autoSortIsKeptPerOwnerAndSortsOnToggleTabChangeAndDeposit() {
        UUID id = owner("AutoSorter");
        game.act("/rpg_warehouse admin add-tab AutoSorter");
        // Tab 1 gets a stick and then a bow, so switching to it later shows whether it was sorted.
        GalreRiaMod.getAPI().setItemInSlot(id, 1, 0, stack(Items.STICK, 1));
        GalreRiaMod.getAPI().setItemInSlot(id, 1, 1, stack(Items.BOW, 1));
        open("AutoSorter", stack(Items.STICK, 1), stack(Items.COBBLESTONE, 64));
        // Turning auto-sort on sorts tab 0 at once and brings the cobblestone ahead of the stick.
        press("AS");
        assertTrue(menu().autoSortEnabled);
        assertEquals(List.of("64 Cobblestone", "1 Stick"), items(2));
        // Another owner's warehouse opens with auto-sort off, and the flag is back on when
        // AutoSorter's opens, so it is kept per owner.
        open("Plain");
        assertFalse(menu().autoSortEnabled);
        open("AutoSorter");
        assertTrue(menu().autoSortEnabled);
        // Switching to tab 1 sorts it and puts the bow before the stick.
        clickTab(1);
        assertEquals(List.of("1 Bow", "1 Stick"), items(2));
        clickTab(0);
        game.act("give cobblestone 5");
        // The 5 cobblestone cannot merge into the full 64-stack. The deposit is followed by a sort
        // that puts the new stack before the stick.
        press("D");
        assertEquals(List.of("64 Cobblestone", "5 Cobblestone", "1 Stick"), items(3));
    }

    @Test
    void themeChosenInDropdownIsAppliedMarkedAndKeptPerOwner() {
        open("Themer");
        // bx, by is the theme button's position, taken from the GUI layout, and a click at bx + 9,
        // by + 9 opens or closes the dropdown.
        int bx = pos("leftPos") + 8 + 162 + 8 + 84;
        int by = pos("topPos") + 18 + 74;
        click(bx + 9, by + 9);
        // This point lies below the button inside the open list and picks Dark.
        click(bx - 50, by + 20 + 2 + 12 + 6);
        assertEquals(WarehouseTheme.DARK, WarehouseTheme.activeTheme);
        // The mask keeps only the red, green and blue bytes, so alpha is ignored when the panel
        // colour is compared.
        int panel = game.client().renderFrame(0, 0).getRGB(pos("leftPos") + 4, pos("topPos") + 100);
        assertEquals(WarehouseTheme.DARK.panelBg & 0xFFFFFF, panel & 0xFFFFFF);
        click(bx + 9, by + 9);
        List<String> text = frameText();
        // In the reopened list the active theme is marked with a bullet and the other themes are
        // indented by two spaces.
        assertTrue(text.contains("• Dark") && text.contains("  Vanilla"), text.toString());
        assertFalse(text.contains("• Vanilla"));
        // A second click on the button closes the list, so the marked entry is no longer drawn.
        click(bx + 9, by + 9);
        assertFalse(frameText().contains("• Dark"));
        // activeTheme is static, so opening another owner's warehouse must set it back to Vanilla,
        // and reopening Themer's warehouse brings back Dark.
        open("Plain");
        assertEquals(WarehouseTheme.VANILLA, WarehouseTheme.activeTheme);
        open("Themer");
        assertEquals(WarehouseTheme.DARK, WarehouseTheme.activeTheme);
    }

    @Test
    void searchQueryLanguageDimsNonMatchingSlots() {
        ItemStack sword = stack(Items.DIAMOND_SWORD, 1);
        // The sword gets sharpness at level 3 so the enchantment and data queries have something
        // to match.
        sword.enchant(Enchantments.holder("sharpness"), 3);
        open("Searcher", stack(Items.COBBLESTONE, 10), sword, stack(Items.GOLDEN_APPLE, 2), stack(Items.OAK_PLANKS, 8));
        Map<String, List<Integer>> expected = new java.util.LinkedHashMap<>();
        expected.put("stone", List.of(0));
        expected.put("@minecraft", List.of(0, 1, 2, 3));
        expected.put("@othermod", List.of());
        expected.put("type:planks", List.of(3));
        expected.put("type:swords", List.of(1));
        expected.put("rarity:rare", List.of(2));
        expected.put("ench:sharpness_3", List.of(1));
        expected.put("enchant:sharp", List.of(1));
        expected.put("nbt:sharpness", List.of(1));
        expected.put("#golden", List.of(2));
        // Terms separated by a space must all match: @minecraft alone lights all four slots, yet
        // adding oak leaves only the planks.
        expected.put("@minecraft oak", List.of(3));
        int left = pos("leftPos");
        int top = pos("topPos");
        // This frame is rendered before any query, so no slot is dimmed and it serves as the
        // reference.
        var plain = game.client().renderFrame(0, 0);
        expected.forEach((query, matching) -> {
            search(query);
            var frame = game.client().renderFrame(0, 0);
            List<Integer> lit = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                var slot = menu().slots.get(i);
                // A slot counts as matching when its pixel 2 right and 14 down from its corner
                // equals the reference frame, since dimming a slot changes that pixel.
                if (frame.getRGB(left + slot.x + 2, top + slot.y + 14) == plain.getRGB(left + slot.x + 2, top + slot.y + 14)) {
                    lit.add(i);
                }
            }
            assertEquals(matching, lit, query);
        });
    }

    @Test
    void globalSearchShowsMatchesOfAllTabsNamesTheirTabAndSwitchesOnClick() {
        UUID id = owner("Finder");
        game.act("/rpg_warehouse admin add-tab Finder");
        GalreRiaMod.getAPI().setItemInSlot(id, 1, 5, stack(Items.STICK, 7));
        open("Finder", stack(Items.COBBLESTONE, 3), stack(Items.STICK, 2));
        // G switches to global search, and the results fill the slots: slot 0 holds the stick from
        // the first tab and slot 1 the stick from the second, each with a tooltip naming its tab.
        press("G");
        search("stick");
        assertEquals(List.of("Stick", "In tab: Tab 1"), slotTooltip(0));
        assertEquals(List.of("Stick", "In tab: Tab 2"), slotTooltip(1));
        assertTrue(frameText().contains("T2"));
        // Clicking a result switches to that result's tab, where the 7 sticks show in slot 5.
        clickSlot(1);
        assertEquals(1, menu().activeTab);
        assertEquals("7 Stick", items(6).get(5));
    }

    @Test
    void panelBalancesFollowCoinsMovedIntoTheOpenWarehouse() {
        // One empty stack clears only slot 0, which removes the diamond an earlier test stored
        // there, so the balances start from what this test gives.
        open("Steve", ItemStack.EMPTY);
        game.act("give diamond 3");
        game.act("tick");
        // Menu slot 54 + 27 is the first hotbar slot, where the three diamonds went, and the
        // shift-click moves them into the warehouse.
        clickSlot(54 + 27, "shift");
        game.act("tick");
        // The point 40 pixels left of the GUI at topPos + 33 is the panel's first row, and three
        // diamonds at 100 each make 300.
        assertEquals(List.of("Currency C", "Warehouse: 300", "Inventory: 0", "Total: 300"),
                tooltipAt(pos("leftPos") - 40, pos("topPos") + 16 + 4 + 13));
        // A companion mod's deposit from the inventory keeps the total and changes the split.
        game.act("give diamond 2");
        game.act("tick");
        // The API deposit takes the stack at inventory index 0, the two new diamonds, so 200 more
        // moves to the warehouse and the total becomes 500.
        GalreRiaMod.getAPI().depositItemToWarehouse(game.player(), game.player().getInventory().getItem(0));
        game.act("tick");
        assertEquals(List.of("Currency C", "Warehouse: 500", "Inventory: 0", "Total: 500"),
                tooltipAt(pos("leftPos") - 40, pos("topPos") + 16 + 4 + 13));
    }

    @Test
    void tooltipsShowLockReasonsAveragePricesAndCurrencyTotals() {
        UUID id = owner("Tipper");
        GalreRiaMod.getAPI().lockSlot(id, 0, 1, "Auction #7");
        GalreRiaMod.getAPI().lockSlot(id, 0, 2, "Reserved");
        // The provider maps an item id to a currency group and then to an average price, and the
        // per-stack line is 2.5 × 16 = 40.0.
        GalreRiaMod.averagePriceProvider = () -> Map.of("minecraft:chest", Map.of("c", 2.5));
        open("Tipper", stack(Items.CHEST, 16), stack(Items.OAK_LOG, 1));
        assertEquals(List.of("Chest", "Market average prices", "C:", " Per item: 2.5", " Per stack of 16: 40.0"), slotTooltip(0));
        // A locked slot that holds an item shows its reason as a listing below the item name,
        // while an empty locked slot shows a lock title and the reason.
        assertEquals(List.of("Oak Log", "Listed: Auction #7"), slotTooltip(1));
        assertEquals(List.of("Slot locked", "Reason: Reserved"), slotTooltip(2));

        open("Steve", stack(Items.DIAMOND, 1));
        game.act("give iron_ingot 3");
        game.act("tick");
        List<List<String>> panel = new ArrayList<>();
        // Panel rows are 26 pixels apart from topPos + 20, and the C group's row is not assumed,
        // so three rows are read and any one may match.
        for (int row = 0; row < 3; row++) {
            panel.add(tooltipAt(pos("leftPos") - 40, pos("topPos") + 16 + 4 + row * 26 + 13));
        }
        assertTrue(panel.contains(List.of("Currency C", "Warehouse: 100", "Inventory: 30", "Total: 130")), panel.toString());
    }
}
