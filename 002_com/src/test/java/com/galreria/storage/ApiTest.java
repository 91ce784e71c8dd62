/*
 * Exercises the warehouse API against one shared running game, covering slot locks, deposit result
 * codes, currency counting, spending with change, giving, compacting and slot reads and writes. It
 * also covers open-menu sync, search tokens and player import. The static game and api are set up
 * once, so the default player's warehouse carries state from one test to the next. Most currency
 * tests use random UUIDs to start from an empty warehouse. The expected results imply these values
 * in group c: emerald 1, iron 10, gold 50, diamond 100, netherite scrap 150 and netherite ingot
 * 800; in group m, lapis is 10.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.galreria.storage.api.IWarehouseAPI;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.utils.SearchUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubhost.Launcher;

/** The public API for companion mods (jobs 39-46), with the currency, deposit, search and import rules. */
class ApiTest {
    static Launcher game;
    static IWarehouseAPI api;

    @BeforeAll
    static void start() {
        game = TestGame.start("fabric");
        api = GalreRiaMod.getAPI();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Writes a stack straight into one slot through the API, replacing whatever was there.
     */
    private static void put(UUID u, int tab, int slot, net.minecraft.world.level.ItemLike item, int count) {
        api.setItemInSlot(u, tab, slot, new ItemStack(item, count));
    }

    /**
     * Renders the first n slots of tab 0 as "count id" strings joined by comma and space, so an
     * empty slot shows as "0 minecraft:air".
     */
    private static String slots(UUID u, int n) {
        return IntStream.range(0, n).mapToObj(i -> api.getItemInSlot(u, 0, i).toString()).collect(Collectors.joining(", "));
    }

    /**
     * Fills the slots of a tab from index from through 53 with full oak log stacks, treating a tab
     * as 54 slots.
     */
    private static void fill(UUID u, int tab, int from) {
        for (int i = from; i < 54; i++) {
            put(u, tab, i, Items.OAK_LOG, 64);
        }
    }

    @Test
    void slotLocksKeepTheirStackThroughDepositCurrencyAndSort() {
        UUID u = game.player().getUUID();
        // The lock is set before the diamonds go in, so slot 0 stays locked with a stack in it for
        // the rest of the test.
        api.lockSlot(u, 0, 0, "Listed on auction");
        put(u, 0, 0, Items.DIAMOND, 2);
        put(u, 0, 7, Items.COBBLESTONE, 1);
        assertTrue(api.isSlotLocked(u, 0, 0));
        assertFalse(api.isSlotLocked(u, 0, 1));
        assertEquals(Map.of("0:0", "Listed on auction"), api.getLockedSlots(u));
        // The deposit skips locked slot 0 and lands in free slot 1 of tab 0, giving 0 * 1000 + 1 =
        // 1.
        assertEquals(1, api.depositItemToWarehouse(game.player(), new ItemStack(Items.DIAMOND, 3)));
        // Only the three deposited diamonds count, 3 * 100 = 300; the two in the locked slot are
        // left out.
        assertEquals(300, api.countCurrency(u, "c"));
        assertTrue(api.spendCurrency(u, "c", 300));
        // After spending 300, only the locked diamonds remain, so another 100 cannot be paid.
        assertFalse(api.spendCurrency(u, "c", 100));

        game.act("/rpg_warehouse open");
        // Finds the sort button by its label S and clicks two pixels inside its top-left corner.
        AbstractWidget sort = game.client().screen.children().stream()
                .filter(w -> w.getMessage() != null && w.getMessage().getString().equals("S")).findFirst().orElseThrow();
        game.act("click " + (sort.getX() + 2) + " " + (sort.getY() + 2));
        var menu = game.client().player.containerMenu;
        // Sorting leaves the locked stack in slot 0 and moves the cobblestone out of slot 7.
        assertEquals("2 minecraft:diamond", menu.getSlot(0).getItem().toString());
        assertTrue(menu.getSlot(7).getItem().isEmpty());
        game.act("key ESCAPE");

        api.unlockSlot(u, 0, 0);
        assertFalse(api.isSlotLocked(u, 0, 0));
        assertTrue(api.getLockedSlots(u).isEmpty());
        // With the lock gone, the two diamonds count again: 2 * 100 = 200.
        assertEquals(200, api.countCurrency(u, "c"));
    }

    @Test
    void depositReturnsTabTimesThousandPlusSlotOrMinusOne() {
        game.act("join Bob");
        // Bob gets a second tab so that deposits can spill into tab 1.
        game.act("/rpg_warehouse admin add-tab Bob");
        ServerPlayer bob = game.player("Bob");
        UUID u = bob.getUUID();
        fill(u, 0, 0);
        put(u, 1, 5, Items.COBBLESTONE, 10);
        ItemStack cobble = new ItemStack(Items.COBBLESTONE, 5);
        // Tab 0 is full, so the cobblestone merges into tab 1 slot 5, giving 1 * 1000 + 5 = 1005;
        // the passed stack is emptied and the slot grows from 10 to 15.
        assertEquals(1005, api.depositItemToWarehouse(bob, cobble));
        assertTrue(cobble.isEmpty());
        assertEquals(15, api.getItemInSlot(u, 1, 5).getCount());
        // A sword cannot merge, so it takes the first free slot of tab 1, code 1000.
        assertEquals(1000, api.depositItemToWarehouse(bob, new ItemStack(Items.DIAMOND_SWORD)));
        fill(u, 1, 0);
        ItemStack log = new ItemStack(Items.OAK_LOG, 1);
        // With both tabs full the result is -1 and the passed stack keeps its count.
        assertEquals(-1, api.depositItemToWarehouse(bob, log));
        assertEquals(1, log.getCount());
        assertEquals(-1, api.depositItemToWarehouse(bob, ItemStack.EMPTY));
    }

    @Test
    void depositPrefersFreeSlotInEarlierTabOverPartialStackInLaterTab() {
        game.act("join Dana");
        game.act("/rpg_warehouse admin add-tab Dana");
        UUID u = game.player("Dana").getUUID();
        put(u, 1, 5, Items.COBBLESTONE, 10);
        // A free slot in tab 0 wins over merging into tab 1 slot 5, which stays at 10.
        assertEquals(0, api.depositItemToWarehouse(game.player("Dana"), new ItemStack(Items.COBBLESTONE, 5)));
        assertEquals(10, api.getItemInSlot(u, 1, 5).getCount());
    }

    @Test
    void countCurrencyAddsValuesOfGroup() {
        UUID u = UUID.randomUUID();
        put(u, 0, 0, Items.DIAMOND, 2);
        put(u, 0, 1, Items.IRON_INGOT, 3);
        put(u, 0, 2, Items.EMERALD, 5);
        put(u, 0, 3, Items.LAPIS_LAZULI, 4);
        put(u, 0, 4, Items.COBBLESTONE, 9);
        // 2 diamonds (200) + 3 iron (30) + 5 emeralds (5) = 235; lapis and cobblestone are not in
        // group c.
        assertEquals(235, api.countCurrency(u, "c"));
        // Group m counts only the lapis, 4 * 10 = 40, and an unknown group counts 0.
        assertEquals(40, api.countCurrency(u, "m"));
        assertEquals(0, api.countCurrency(u, "nope"));
    }

    @Test
    void spendCurrencyTakesSmallestCoinsFirstAndGivesChange() {
        UUID u = UUID.randomUUID();
        put(u, 0, 0, Items.IRON_INGOT, 5);
        put(u, 0, 1, Items.DIAMOND, 1);
        // 30 is paid with three iron ingots, the smallest coins, leaving two.
        assertTrue(api.spendCurrency(u, "c", 30));
        assertEquals("2 minecraft:iron_ingot, 1 minecraft:diamond", slots(u, 2));
        // 20 in iron, then a diamond broken: change 75 = gold 50 + 2 iron + 5 emeralds
        assertTrue(api.spendCurrency(u, "c", 45));
        assertEquals("1 minecraft:gold_ingot, 2 minecraft:iron_ingot, 5 minecraft:emerald", slots(u, 3));
    }

    @Test
    void spendCurrencyFailsUntouchedWhenShortOrChangeUnpayableOrNoRoom() {
        UUID u = UUID.randomUUID();
        put(u, 0, 0, Items.LAPIS_LAZULI, 1);
        // One lapis is worth 10, so 20 is more than the warehouse holds.
        assertFalse(api.spendCurrency(u, "m", 20));
        assertFalse(api.spendCurrency(u, "m", 5)); // change 5 cannot be made of 10s
        assertEquals("1 minecraft:lapis_lazuli", slots(u, 1));
        UUID v = UUID.randomUUID();
        put(v, 0, 0, Items.DIAMOND, 1);
        fill(v, 0, 1);
        assertFalse(api.spendCurrency(v, "c", 30)); // change 70 needs two slots, one is freed
        // The failed spend leaves the diamond in place.
        assertEquals("1 minecraft:diamond", slots(v, 1));
    }

    @Test
    void giveCurrencyUsesLargestDenominationsFirstOrFailsUntouched() {
        UUID u = UUID.randomUUID();
        // 1265 = ingot 800 + 3 scrap 450 + iron 10 + 5 emeralds 5, largest coins first, laid into
        // slots 0 to 3.
        assertTrue(api.giveCurrency(u, "c", 1265));
        assertEquals("1 minecraft:netherite_ingot, 3 minecraft:netherite_scrap, 1 minecraft:iron_ingot, 5 minecraft:emerald", slots(u, 4));
        UUID v = UUID.randomUUID();
        fill(v, 0, 1);
        assertFalse(api.giveCurrency(v, "c", 1265)); // four stacks, one free slot
        assertTrue(api.getItemInSlot(v, 0, 0).isEmpty());
    }

    @Test
    void convertCurrencyCompactsAndBreaksOneCoinKeepingTheValue() {
        UUID u = UUID.randomUUID();
        put(u, 0, 0, Items.IRON_INGOT, 12);
        put(u, 0, 1, Items.EMERALD, 7);
        // COMPACT turns ten of the twelve iron into a diamond; seven emeralds are too few to make
        // an iron, so they stay.
        api.convertCurrency(u, "c", IWarehouseAPI.ConversionDirection.COMPACT);
        assertEquals("1 minecraft:diamond, 2 minecraft:iron_ingot, 7 minecraft:emerald", slots(u, 3));
        // DECOMPACT breaks only the diamond into two gold, keeping the total at 100 + 20 + 7 =
        // 127.
        api.convertCurrency(u, "c", IWarehouseAPI.ConversionDirection.DECOMPACT);
        assertEquals("2 minecraft:gold_ingot, 2 minecraft:iron_ingot, 7 minecraft:emerald", slots(u, 3));
        UUID v = UUID.randomUUID();
        put(v, 0, 0, Items.NETHERITE_SCRAP, 1);
        api.convertCurrency(v, "c", IWarehouseAPI.ConversionDirection.DECOMPACT);
        assertEquals("1 minecraft:diamond, 1 minecraft:gold_ingot", slots(v, 2)); // 150 = 100 + 50
        UUID w = UUID.randomUUID();
        put(w, 0, 0, Items.IRON_INGOT, 64);
        fill(w, 0, 1);
        api.convertCurrency(w, "c", IWarehouseAPI.ConversionDirection.COMPACT); // 4 scrap + 4 iron, one slot
        // With one slot free, the compacted result does not fit, so the iron stays as it was.
        assertEquals("64 minecraft:iron_ingot", slots(w, 1));
    }

    @Test
    void setAndGetItemInSlotKeepEnchantments() {
        UUID u = UUID.randomUUID();
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(Enchantments.holder("sharpness"), 3);
        api.setItemInSlot(u, 0, 7, sword);
        // The returned stack must equal the stored one, enchantment included.
        assertEquals(sword, api.getItemInSlot(u, 0, 7));
        // Storing EMPTY clears the slot.
        api.setItemInSlot(u, 0, 7, ItemStack.EMPTY);
        assertTrue(api.getItemInSlot(u, 0, 7).isEmpty());
    }

    @Test
    void syncOpenMenusRefreshesOpenWarehouse() {
        game.act("/rpg_warehouse open");
        // The item is written through the API while the menu is open, and one tick later the
        // client slot must show it.
        put(game.player().getUUID(), 0, 20, Items.GOLDEN_APPLE, 7);
        game.act("tick");
        assertEquals("7 minecraft:golden_apple", game.client().player.containerMenu.getSlot(20).getItem().toString());
        game.act("key ESCAPE");
    }

    @Test
    void searchTokensMatchTheirFields() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(Enchantments.holder("sharpness"), 3);
        // Each query must match the enchanted sword; the tokens cover name words, @namespace,
        // type:, rarity:, ench:, enchant: with a level, nbt:, affix: and # forms.
        for (String q : List.of("diamond SWORD", "@minecraft", "type:sword", "rarity:common", "ench:sharpness",
                "enchant:sharpness_3", "nbt:sharp", "affix:sharpness", "#diamond_sword", "#sharpness")) {
            assertTrue(SearchUtils.matchesSearch(sword, q), q);
        }
        // Each of these must fail, including the level mismatch sharpness_4 and an unknown #
        // token.
        for (String q : List.of("diamond bow", "@othermod", "type:logs", "rarity:rare", "ench:mending",
                "enchant:sharpness_4", "nbt:mending", "#zzz")) {
            assertFalse(SearchUtils.matchesSearch(sword, q), q);
        }
        // Checks the positive side of type: and rarity: on plain items, and that an unenchanted
        // log fails ench:.
        assertTrue(SearchUtils.matchesSearch(new ItemStack(Items.OAK_LOG), "type:logs"));
        assertTrue(SearchUtils.matchesSearch(new ItemStack(Items.GOLDEN_APPLE), "rarity:rare"));
        assertFalse(SearchUtils.matchesSearch(new ItemStack(Items.OAK_LOG), "ench:sharpness"));
    }

    @Test
    void importReplacesItemsAndTabNames() throws Exception {
        game.act("join Cara");
        UUID u = game.player("Cara").getUUID();
        // Backups sit in a folder under the working directory; old Cara files are deleted first so
        // the listing below finds only the new backup, and the null check covers a missing folder.
        File dir = new File("Player Warehouse Backups");
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles((d, n) -> n.startsWith("Cara-"))) {
            f.delete();
        }
        put(u, 0, 0, Items.DIAMOND, 3);
        DatabaseManager.setTabName(u, 0, "Ores");
        // The backup captures 3 diamonds in slot 0 and the tab 0 name Ores.
        game.act("/rpg_warehouse admin backup-player Cara");
        // Every change made after the backup must be undone by the import.
        put(u, 0, 0, Items.STICK, 1);
        put(u, 0, 1, Items.STICK, 4);
        DatabaseManager.setTabName(u, 0, "Junk");
        DatabaseManager.setTabName(u, 1, "Extra");
        String file = dir.list((d, n) -> n.startsWith("Cara-"))[0];
        game.act("/rpg_warehouse admin import-player Cara \"" + file + "\"");
        // Import replaces items rather than merging them: slot 1, filled after the backup, comes
        // back empty.
        assertEquals("3 minecraft:diamond, 0 minecraft:air", slots(u, 2));
        assertEquals("Ores", DatabaseManager.getTabName(u, 0));
        // The tab name set after the backup is gone too.
        assertNull(DatabaseManager.getTabName(u, 1));
        // An item batch that fails (two items in one slot) rolls back, and reads follow the database.
        Files.writeString(new File(dir, "Cara-bad.json").toPath(), "{\"uuid\": \"" + u + "\", \"unlocked_tabs\": 3, \"tab_names\": {\"0\": \"Bad\"},"
                + " \"items\": [{\"tab\": 0, \"slot\": 0, \"item\": \"\"}, {\"tab\": 0, \"slot\": 0, \"item\": \"\"}]}");
        game.act("/rpg_warehouse admin import-player Cara Cara-bad.json");
        // Neither the unlocked tab count 3 nor the name Bad from the failed file is kept.
        assertEquals(1, DatabaseManager.getUnlockedTabs(u));
        assertEquals("Ores", DatabaseManager.getTabName(u, 0));
    }
}
