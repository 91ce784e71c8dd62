/*
 * Checks what the server sends to the client and how a config reload checks values, on a
 * Fabric-loaded game. The tests run in a fixed order and share its state: the first changes the
 * shared config and the last two reload it from a file. Most tests open the warehouse by command,
 * act on it, read the shared ModConfig, a client cache or the storage database, and close the
 * screen with Escape. Helpers look up a denomination's value in the current config and reload the
 * config from given JSON.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.galreria.storage.client.ClientAveragePriceCache;
import com.galreria.storage.client.ClientCurrencyCache;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubhost.Launcher;

/** Server-to-client sync (jobs 35-37), the offline sales summary (38) and config validation. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncTest {
    static Launcher game;

    @BeforeAll
    static void start() {
        game = TestGame.start("fabric");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Finds the item's denomination in the group and returns its value; orElseThrow fails the test
     * when the item has none.
     */
    private static long value(String group, String item) {
        return ModConfig.get().currencyGroups.get(group).denominations.stream()
                .filter(d -> d.item.equals(item)).findFirst().orElseThrow().value;
    }

    // Client and server share one ModConfig: the sync shows as the client's new groups map and the wire round trip.
    @Test
    @Order(1)
    void configSyncedOnOpenAndAfterCurrencyCommands() {
        // Fields are set on the live config before opening, so finding them unchanged after the
        // sync shows they survive the trip to the client and back.
        ModConfig cfg = ModConfig.get();
        cfg.minBidIncrement = 7;
        cfg.listingFeePerHour = 2.5;
        cfg.maxMarketplaceListingsPerShop = 3;
        cfg.maxAuctionHouseListings = 11;
        cfg.maxMarketplacesPerPlayer = 13;
        Map<String, ModConfig.CurrencyGroup> groups = cfg.currencyGroups;
        game.act("/rpg_warehouse open");
        // The sync puts in a new groups map, so identity rather than equality shows it happened.
        assertNotSame(groups, cfg.currencyGroups);
        assertEquals(List.of(7, 2.5, 3, 11, 13), List.of(cfg.minBidIncrement, cfg.listingFeePerHour,
                cfg.maxMarketplaceListingsPerShop, cfg.maxAuctionHouseListings, cfg.maxMarketplacesPerPlayer));
        assertEquals(100, value("c", "minecraft:diamond"));

        // The stick is given first, and the add command then gives group s a stick denomination of
        // 3.
        game.act("give stick");
        groups = cfg.currencyGroups;
        game.act("/rpg_warehouse admin currency add s 3");
        assertNotSame(groups, cfg.currencyGroups);
        assertEquals(3, value("s", "minecraft:stick"));
        groups = cfg.currencyGroups;
        // The remove command drops group s entirely, and each command sends a fresh map.
        game.act("/rpg_warehouse admin currency remove");
        assertNotSame(groups, cfg.currencyGroups);
        assertFalse(cfg.currencyGroups.containsKey("s"));
        game.act("key ESCAPE");
    }

    @Test
    @Order(2)
    void currencyBalancesFollowInventoryAndWarehouse() {
        game.act("/rpg_warehouse open");
        // Five emeralds at value 1 each make an inventory balance of 5, and the tick lets the
        // balance reach the client cache.
        game.act("give emerald 5");
        game.act("tick");
        assertEquals(List.of(0L, 5L), balance("c"));
        // Writing two diamonds into a warehouse slot through the API while the menu is open raises
        // the warehouse balance to 200 after a tick.
        GalreRiaMod.getAPI().setItemInSlot(game.player().getUUID(), 0, 1, new ItemStack(Items.DIAMOND, 2));
        game.act("tick");
        assertEquals(List.of(200L, 5L), balance("c"));
        game.act("key ESCAPE");
    }

    /**
     * Returns the group's warehouse amount first and its inventory amount second, as read from the
     * client cache.
     */
    private static List<Long> balance(String group) {
        ClientCurrencyCache.Entry e = ClientCurrencyCache.getBalance(group);
        return List.of(e.warehouse, e.inventory);
    }

    @Test
    @Order(4)
    void averagePricesArriveWithFirstMenuUpdate() {
        // The provider is set before opening, and the price is already cached right after the open
        // command, without any tick.
        GalreRiaMod.averagePriceProvider = () -> Map.of("minecraft:diamond", Map.of("c", 12.5));
        game.act("/rpg_warehouse open");
        assertEquals(12.5, ClientAveragePriceCache.getAveragePrice("minecraft:diamond", "c"));
        game.act("key ESCAPE");
    }

    @Test
    @Order(5)
    void offlineSalesSummarisedOnceOnJoin() throws Exception {
        // UUID.nameUUIDFromBytes on OfflinePlayer: plus the name gives the offline-mode UUID, so
        // it matches the player who joins below.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        Path db = game.server().getWorldPath(LevelResource.ROOT).resolve("rpg_warehouse/warehouse_db.db");
        // The rows go straight into the world's SQLite database. The join summary must then count
        // 2 + 1 + 3 = 6 items, add the gold and GOLD amounts to 15, and show group names in upper
        // case.
        try (Connection c = DatabaseManager.getSQLiteConnection("jdbc:sqlite:" + db); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO offline_sales (player_uuid, quantity, currency_group, amount) VALUES ('"
                    + alex + "', 2, 'gold', 10), ('" + alex + "', 0, 'GOLD', 5), ('" + alex + "', 3, 'gems', 7)");
        }
        // quantity 0 still counts as one item
        assertTrue(game.act("join Alex").contains("[Alex] While you were away you sold 6 items for 15 GOLD, 7 GEMS."));
        game.act("quit Alex");
        // Rejoining prints no sales line, so the first summary used up the stored rows.
        assertTrue(game.act("join Alex").stream().noneMatch(l -> l.contains("sold")));
    }

    private static ModConfig reload(String json) throws Exception {
        // Writes to config in the working directory, which TestGame clears before each test class
        // starts.
        Files.writeString(Path.of("config", "rpg_warehouse_storage.json"), json);
        game.act("/rpg_warehouse admin reload-config");
        return ModConfig.get();
    }

    @Test
    @Order(6)
    void configValidationResetsOutOfRangeValuesAndMergesDefaultCurrencies() throws Exception {
        // columns 20, rows 0, maxSlotStackSize 100, minBidIncrement 99999 and
        // maxMarketplacesPerPlayer 150 are each reset to 9, 6, 64, 10240 and 24.
        ModConfig cfg = reload("{\"columns\": 20, \"rows\": 0, \"maxSlotStackSize\": 100, \"minBidIncrement\": 99999,"
                + " \"maxMarketplacesPerPlayer\": 150, \"currencyGroups\": {\"c\": {\"denominations\": ["
                + "{\"item\": \"minecraft:diamond\", \"value\": 5}, {\"item\": \"minecraft:stick\", \"value\": 3}]}}}");
        assertEquals(List.of(9, 6, 64, 10240, 24), List.of(cfg.columns, cfg.rows, cfg.maxSlotStackSize,
                cfg.minBidIncrement, cfg.maxMarketplacesPerPlayer));
        // The file's c group is merged with the defaults: diamond goes back to 100, the file's
        // stick keeps 3, and the default emerald and groups m and e are added.
        assertEquals(List.of(100L, 3L, 1L, 10L, 10L), List.of(value("c", "minecraft:diamond"), value("c", "minecraft:stick"),
                value("c", "minecraft:emerald"), value("m", "minecraft:lapis_lazuli"), value("e", "minecraft:redstone")));
        // The corrected values are written back to the file.
        JsonObject written = JsonParser.parseString(Files.readString(Path.of("config", "rpg_warehouse_storage.json"))).getAsJsonObject();
        assertEquals(9, written.get("columns").getAsInt());
        // 256 is kept where 100 was reset, so the check is not a simple upper bound.
        assertEquals(256, reload("{\"maxSlotStackSize\": 256}").maxSlotStackSize);
    }

    @Test
    @Order(7)
    void biggerGridAfterReloadOpensWithItsItems() throws Exception {
        // The stick is stored, and the warehouse opened and closed once, before the reload changes
        // the grid size.
        GalreRiaMod.getAPI().setItemInSlot(game.player().getUUID(), 0, 0, new ItemStack(Items.STICK, 4));
        game.act("/rpg_warehouse open");
        game.act("key ESCAPE");
        // rows 7 with the default 9 columns give 63 warehouse slots, and the stick stays in slot
        // 0.
        reload("{\"rows\": 7}");
        game.act("/rpg_warehouse open");
        WarehouseMenu menu = (WarehouseMenu) game.player().containerMenu;
        assertEquals(63, menu.totalWarehouseSlots);
        assertEquals(4, menu.slots.get(0).getItem().getCount());
    }
}
