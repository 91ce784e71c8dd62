/*
 * Writes a config with out-of-range values, starts a Fabric game on a fresh world, and then checks
 * config repair and the database's life across a player quitting, a restart and a stop. The
 * ordered tests depend on each other through the database path: test 2 swaps the file for a
 * directory, and test 3 deletes that directory. The config test has no @Order, so it runs after
 * them.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubhost.Launcher;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleTest {
    static final Path CONFIG = Path.of("config", "rpg_warehouse_storage.json");
    static Launcher game;
    static Path db;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Written before the game starts so the first config load sees columns 20, rows 0, maxTabs
        // 99, stack size 100 and an unknown lockMethod.
        Files.writeString(CONFIG, "{\"columns\": 20, \"rows\": 0, \"maxTabs\": 99, \"maxSlotStackSize\": 100, \"lockMethod\": \"X\"}");
        game = Launcher.start("fabric", Files.createTempDirectory("world"));
        // The database file is expected inside the world folder, under rpg_warehouse.
        db = game.server().getWorldPath(LevelResource.ROOT).resolve("rpg_warehouse/warehouse_db.db");
    }

    @Test
    void configOutOfRangeValuesResetAndWrittenBack() throws Exception {
        ModConfig c = ModConfig.get();
        // Every bad value falls back to a default: 9, 6, 10, 64 and COMMAND.
        assertEquals(List.of(9, 6, 10, 64, "COMMAND"), List.of(c.columns, c.rows, c.maxTabs, c.maxSlotStackSize, c.lockMethod));
        JsonObject file = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals(9, file.get("columns").getAsInt());
        assertEquals(10, file.get("maxTabs").getAsInt());
        // The repaired config is written back to the file, default currency group c included.
        assertTrue(file.getAsJsonObject("currencyGroups").has("c"));
    }

    @Test
    @Order(1)
    void databaseOpensInWorldAndQuitDropsPlayerCache() throws Exception {
        assertTrue(Files.isRegularFile(db));
        assertTrue(DatabaseManager.isReady());
        game.act("join Dana");
        UUID dana = game.player("Dana").getUUID();
        assertTrue(game.act("/rpg_warehouse admin tab-count Dana").contains("[Steve] Dana has 1 tabs."));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            // Changes the tab count in the database directly while Dana is online.
            c.createStatement().executeUpdate("UPDATE player_metadata SET unlocked_tabs = 4 WHERE player_uuid = '" + dana + "'");
        }
        // The count still reads 1 while Dana is online, so the changed row is not used yet.
        assertTrue(game.act("/rpg_warehouse admin tab-count Dana").contains("[Steve] Dana has 1 tabs."));
        game.act("quit Dana");
        // After Dana quits, the database value 4 is read.
        assertTrue(game.act("/rpg_warehouse admin tab-count Dana").contains("[Steve] Dana has 4 tabs."));
    }

    @Test
    @Order(2)
    void openRefusedWhenDatabaseCannotOpen() throws Exception {
        Files.delete(db);
        // A directory at the database path makes opening the database fail on restart.
        Files.createDirectory(db);
        game.act("restart");
        assertFalse(DatabaseManager.isReady());
        assertEquals(List.of("[Steve] ! The warehouse database is not ready."), game.act("/rpg_warehouse open"));
        // The open command is refused and no warehouse menu reaches the client.
        assertFalse(game.client().player.containerMenu instanceof com.galreria.storage.inventory.WarehouseMenu);
    }

    @Test
    @Order(3)
    void stopClosesDatabase() throws Exception {
        // Removes the directory left by the previous test so the restart can create the database
        // anew.
        Files.delete(db);
        game.act("restart");
        assertTrue(DatabaseManager.isReady());
        game.act("stop");
        // Stopping the server leaves the database not ready.
        assertFalse(DatabaseManager.isReady());
    }
}
