/*
 * Drives a Forge-loaded game through key presses, clicks and commands to check how the warehouse
 * menu moves items: shift-click routing, the trash slot, locked slots, the crafting grid and
 * saving on close. Each test first calls open, which closes any screen, rewrites tab 0 of the
 * player's warehouse and empties the inventory, so every test starts from a known layout while all
 * of them share one running game. Clicks are aimed at screen pixels built from the server menu's
 * slot positions plus the client screen's leftPos and topPos. Results are read back from the
 * server menu, the player inventory or the storage API.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.inventory.WarehouseMenu;
import java.lang.reflect.Field;
import java.util.UUID;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubhost.Launcher;

class MenuTest {
    // Menu slots: warehouse 0-53, main inventory 54-80, hotbar 81-89, result 90, grid 91-99, trash 100.
    static final int HOTBAR = 81;
    static final int RESULT = 90;
    static final int GRID = 91;
    static final int TRASH = 100;
    static Launcher game;

    @BeforeAll
    static void start() {
        // One game is started for the whole class and stopped after the last test, so tabs added
        // by one test stay for the next, and so do locks unless the test removes them.
        game = TestGame.start("forge");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static UUID steve() {
        return game.player().getUUID();
    }

    /** Opens Steve's warehouse with these items in his first tab and an empty inventory. */
    static void open(ItemStack... tab0) {
        // Presses Escape at most three times and stops as soon as no screen is open, so a
        // warehouse or popup left open by an earlier test is closed before the contents are
        // rewritten.
        for (int i = 0; i < 3 && game.client().screen != null; i++) {
            game.act("key ESCAPE");
        }
        for (int i = 0; i < 54; i++) {
            // All 54 slots are written, with empty stacks past the given items, so nothing left in
            // tab 0 by an earlier test can show up; open(stack) fills slot 0 and clears slots 1 to
            // 53.
            GalreRiaMod.getAPI().setItemInSlot(steve(), 0, i, i < tab0.length ? tab0[i] : ItemStack.EMPTY);
        }
        game.player().getInventory().clearContent();
        game.act("/rpg_warehouse open");
    }

    static WarehouseMenu server() {
        // Casts whatever menu the server player has open, so it throws ClassCastException when the
        // warehouse is not open.
        return (WarehouseMenu) game.player().containerMenu;
    }

    /**
     * leftPos and topPos are protected fields of AbstractContainerScreen, so they are read by
     * reflection from the client's current screen; a lookup failure becomes IllegalStateException.
     */
    static int pos(String field) {
        try {
            Field f = AbstractContainerScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getInt(game.client().screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void click(int slot, String... how) {
        var s = server().slots.get(slot);
        // Slot x and y are relative to the GUI corner, and +8 aims at the middle of the 16-pixel
        // slot: a slot at x 8 with leftPos 100 is clicked at 116. Extra words such as shift or
        // right are passed on as click modifiers.
        game.act("click " + (pos("leftPos") + s.x + 8) + " " + (pos("topPos") + s.y + 8) + " " + String.join(" ", how));
    }

    static String at(int slot) {
        ItemStack s = server().slots.get(slot).getItem();
        // A slot is shown as its count and display name, or a dash when empty, so an expectation
        // reads like 10 Stick.
        return s.isEmpty() ? "-" : s.getCount() + " " + s.getHoverName().getString();
    }

    static String inv(int index) {
        ItemStack s = game.player().getInventory().getItem(index);
        return s.isEmpty() ? "-" : s.getCount() + " " + s.getHoverName().getString();
    }

    static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    @Test
    void shiftClickRoutesWarehouseAndInventoryAndTrashDiscards() {
        open(stack(Items.STICK, 10));
        game.act("give cobblestone 5");
        // The cobblestone took inventory index 0, so the shift-clicked sticks land at index 8,
        // which is menu slot HOTBAR + 8.
        click(0, "shift");
        assertEquals("-", at(0));
        assertEquals("10 Stick", inv(8));
        // HOTBAR is inventory index 0, which holds the cobblestone, and it moves into the now
        // empty warehouse slot 0.
        click(HOTBAR, "shift");
        assertEquals("5 Cobblestone", at(0));
        assertEquals("-", inv(0));

        // The sticks are picked up and dropped on the trash slot, which deletes them: nothing
        // stays on the cursor and the trash slot itself stays empty.
        click(HOTBAR + 8);
        click(TRASH);
        assertTrue(server().getCarried().isEmpty());
        assertEquals("-", at(TRASH));
        assertEquals("-", inv(8));
    }

    @Test
    void lockedSlotsRefuseClicks() {
        // Locks are set through the API before opening, so the menu is built with slots 1 and 2 of
        // tab 0 already locked.
        GalreRiaMod.getAPI().lockSlot(steve(), 0, 1, "Auction");
        GalreRiaMod.getAPI().lockSlot(steve(), 0, 2, "Auction");
        open(ItemStack.EMPTY, stack(Items.BOW, 1));
        game.act("give stick 3");
        // Neither a plain click nor a shift-click takes the bow out of locked slot 1, and the
        // sticks in the inventory are not touched.
        click(1);
        click(1, "shift");
        assertEquals("1 Bow", at(1));
        assertEquals("3 Stick", inv(0));
        // With the three sticks picked up, a click on locked empty slot 2 does not place them;
        // they stay on the cursor.
        click(HOTBAR);
        click(2);
        assertEquals("-", at(2));
        assertEquals("3 Stick", server().getCarried().getCount() + " " + server().getCarried().getHoverName().getString());
        // The locks are stored in the shared warehouse, so they are removed here to keep them out
        // of later tests.
        GalreRiaMod.getAPI().unlockSlot(steve(), 0, 1);
        GalreRiaMod.getAPI().unlockSlot(steve(), 0, 2);
    }

    @Test
    void craftingResultFollowsGridUsesIngredientsAndGridIsGivenBackOnClose() {
        open();
        game.act("give oak_log 3");
        // All three logs are picked up, and each right click places one. That leaves logs in grid
        // slots 0 and 4, which match no recipe, so the result stays empty.
        click(HOTBAR);
        click(GRID, "right");
        click(GRID + 4, "right");
        assertEquals("-", at(RESULT));
        // The last carried log goes back to the hotbar, and the empty-handed click picks up the
        // log in the middle of the grid. One log is left in grid slot 0, and it yields four
        // planks.
        click(HOTBAR);
        click(GRID + 4);
        assertEquals("4 Oak Planks", at(RESULT));
        // The same count on the client player's menu shows the result slot has been synced to the
        // client.
        assertEquals(4, game.client().player.containerMenu.slots.get(RESULT).getItem().getCount());
        // The carried log is put back first so the cursor is empty. The shift-click then crafts
        // once from the only log in the grid and sends the planks to inventory index 8.
        click(HOTBAR);
        click(RESULT, "shift");
        assertEquals("-", at(RESULT));
        assertEquals("-", at(GRID));
        assertEquals("4 Oak Planks", inv(8));

        // Two logs are placed in grid slot 2, and a shift-click there moves them to inventory
        // index 7, next to the planks.
        click(HOTBAR);
        click(GRID + 2);
        click(GRID + 2, "shift");
        assertEquals("-", at(GRID + 2));
        assertEquals("2 Oak Log", inv(7));
        // The logs go back into grid slot 3 before Escape; closing the screen returns the grid
        // contents to the inventory, here at index 0.
        click(HOTBAR + 7);
        click(GRID + 3);
        game.act("key ESCAPE");
        assertEquals("2 Oak Log", inv(0));
    }

    @Test
    void closingSavesTheActiveTabAndContentsSurviveRestart() {
        // Adds a second tab to the player's warehouse, and it stays for any later test in this
        // class.
        game.act("/rpg_warehouse admin add-tab Steve");
        open();
        game.act("give golden_apple 6");
        // Tabs sit in a strip 7 pixels above the GUI that starts 22 pixels right of leftPos, with
        // tabs 42 pixels apart, so 22 + 42 + 20 lands inside the second tab.
        game.act("click " + (pos("leftPos") + 22 + 42 + 20) + " " + (pos("topPos") - 7));
        assertEquals(1, server().activeTab);
        click(HOTBAR);
        click(7);
        // Only Escape runs before the API read, so the apples in tab 1 slot 7 must have been saved
        // when the menu closed.
        game.act("key ESCAPE");
        assertEquals(6, GalreRiaMod.getAPI().getItemInSlot(steve(), 1, 7).getCount());
        // After the restart the command is used directly, because open would rewrite tab 0 and
        // clear the inventory; the client and server menus must both show the apples again.
        game.act("restart");
        game.act("/rpg_warehouse open");
        game.act("click " + (pos("leftPos") + 22 + 42 + 20) + " " + (pos("topPos") - 7));
        assertEquals("6 Golden Apple", game.client().player.containerMenu.slots.get(7).getItem().getCount() + " Golden Apple");
        assertEquals("6 Golden Apple", at(7));
    }
}
