/*
 * Runs the /rpg_warehouse commands as the default operator player Steve in one shared Fabric game.
 * It checks their chat replies, their effects on the database, config, backups and client currency
 * caches, and the audit entries they write. Alex joins at start and serves as a non-operator
 * player. Only the audit-log test carries @Order, so under OrderAnnotation it runs before the
 * unannotated tests add their own audit entries. Tests share the backup folder and the config
 * file, so changes made by one remain visible to later ones.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.client.ClientCurrencyCache;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.registry.ModRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubhost.Launcher;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest {
    /**
     * Backup folder resolved against the working directory; the backup and import commands read
     * and write here.
     */
    static final File BACKUPS = new File("Player Warehouse Backups");
    static Launcher game;

    @BeforeAll
    static void start() {
        game = TestGame.start("fabric");
        game.act("join Alex");
    }

    /**
     * Returns the chat lines the command produced, each starting with the recipient's name in
     * brackets.
     */
    static List<String> admin(String command) {
        return game.act("/rpg_warehouse admin " + command);
    }

    /**
     * Joins a new player and returns the UUID the server gave them.
     */
    static UUID join(String name) {
        game.act("join " + name);
        return game.player(name).getUUID();
    }

    /**
     * Clears the default player's inventory and, unless give is empty, runs a give command, so the
     * test controls what is held.
     */
    static void hold(String give) {
        game.player().getInventory().clearContent();
        if (!give.isEmpty()) {
            game.act("give " + give);
        }
    }

    /**
     * True when any audit line ends with entry, so the leading timestamp and prefix of each line
     * do not matter.
     */
    static boolean audited(String entry) {
        return DatabaseManager.getAuditLogs(1, 10000).stream().anyMatch(l -> l.endsWith(entry));
    }

    /**
     * Takes the lexicographically greatest matching name as the newest file; it throws when
     * nothing matches.
     */
    static File newestBackup(String prefix, String suffix) {
        return Arrays.stream(BACKUPS.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(suffix)))
                .max((a, b) -> a.getName().compareTo(b.getName())).orElseThrow();
    }

    @Test
    @Order(1)
    void auditLogPagesTenNewestFirstWithTimes() throws Exception {
        join("Gus");
        admin("tab-count Gus");
        // The 1.1 second pause puts Gus's entry in an earlier second than the ten Alex entries, so
        // newest-first paging places it last without a tie.
        Thread.sleep(1100);
        for (int i = 0; i < 10; i++) {
            admin("tab-count Alex");
        }
        List<String> page1 = admin("audit-log");
        // One header line plus ten entries, so a page holds ten.
        assertEquals(11, page1.size());
        assertEquals("[Steve] Audit log, page 1:", page1.get(0));
        // Every line on page 1 is an Alex query with a full date and time stamp.
        page1.subList(1, 11).forEach(l -> assertTrue(l.matches(
                "\\[Steve] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Admin Steve -> Player Alex: Queried tab count \\(Total: 1\\)"), l));
        List<String> page2 = admin("audit-log 2");
        // Page 2 holds only the older Gus entry after its header.
        assertEquals(2, page2.size());
        assertTrue(page2.get(1).endsWith("Admin Steve -> Player Gus: Queried tab count (Total: 1)"));
        assertEquals(List.of("[Steve] No audit entries on page 3."), admin("audit-log 3"));
    }

    @Test
    void openRefusesConsoleAndNonOpHasNoAdminCommand() {
        // The console has no player to open a warehouse for, and Alex lacks operator rights, so
        // the admin branch does not exist for him.
        assertEquals(List.of("[Server] ! Only players can use this command."), game.act("as console /rpg_warehouse open"));
        assertEquals(List.of("[Alex] ! Unknown or incomplete command"), game.act("as Alex /rpg_warehouse admin tab-count Alex"));
    }

    @Test
    void checkPlayerOpensTargetWarehouseForAdminWithAudit() {
        UUID bea = join("Bea");
        assertEquals(List.of("[Steve] Opened the warehouse of Bea."), admin("check-player Bea"));
        // The server menu targets Bea's UUID, while the client menu carries her name.
        assertEquals(bea, assertInstanceOf(WarehouseMenu.class, game.player().containerMenu).targetUuid);
        assertEquals("Bea", assertInstanceOf(WarehouseMenu.class, game.client().player.containerMenu).targetName);
        assertTrue(audited("Admin Steve -> Player Bea: Checked/Edited Warehouse"));
        var menu = game.player().containerMenu;
        // An unknown name reports an error and must leave the admin's open menu as it was.
        assertEquals(List.of("[Steve] ! An error occurred: Unknown player"), admin("check-player Nobody"));
        assertEquals(menu, game.player().containerMenu);
    }

    @Test
    void tabCountReportsOfflinePlayersTabs() {
        join("Cid");
        // Cid is offline when queried, so the count comes from a player who is not online.
        game.act("quit Cid");
        assertEquals(List.of("[Steve] Cid has 1 tabs."), admin("tab-count Cid"));
    }

    @Test
    void addTabStopsAtMaxTabs() {
        join("Dot");
        // Each add raises the count by one, from the starting 1 up to the cap of 10.
        for (int i = 2; i <= 10; i++) {
            assertEquals(List.of("[Steve] Added a tab for Dot (now " + i + ")."), admin("add-tab Dot"));
        }
        // The eleventh request is refused and the count stays at 10.
        assertEquals(List.of("[Steve] ! Dot already has the maximum of 10 tabs."), admin("add-tab Dot"));
        assertEquals(List.of("[Steve] Dot has 10 tabs."), admin("tab-count Dot"));
    }

    @Test
    void removeTabKeepsOneTab() {
        UUID eli = join("Eli");
        admin("add-tab Eli");
        // The count never drops below one, so the second removal is refused.
        assertEquals(List.of("[Steve] Removed a tab from Eli (now 1)."), admin("remove-tab Eli"));
        assertEquals(List.of("[Steve] ! Eli has only one tab left."), admin("remove-tab Eli"));
        assertEquals(1, DatabaseManager.getUnlockedTabs(eli));
        assertTrue(audited("Player Eli: Removed 1 tab (New total: 1)"));
    }

    @Test
    void createWarehouseChestAtAdminFacingWithHologramAndAudit() {
        // The chest is placed at the admin's position and takes the admin's facing, EAST.
        game.act("move 3 64 5 east");
        assertEquals(List.of("[Steve] Warehouse chest created at 3, 64, 5 facing EAST."), admin("create-warehouse-chest"));
        BlockState state = game.server().overworld().getBlockState(new BlockPos(3, 64, 5));
        assertEquals(ModRegistry.WAREHOUSE_CHEST.get(), state.getBlock());
        assertEquals(Direction.EAST, state.getValue(WarehouseChestBlock.FACING));
        // A hologram armor stand sits at the block center, x + 0.5 and z + 0.5, above y 64.
        assertTrue(game.server().overworld().getAllEntities().stream().anyMatch(e -> e instanceof ArmorStand
                && e.isInvisible() && e.getCustomName() != null && e.getX() == 3.5 && e.getZ() == 5.5 && e.getY() > 64));
        // This action has no target player, so the audit line names N/A.
        assertTrue(audited("Admin Steve -> Player N/A: Created Warehouse Chest at 3, 64, 5"));
    }

    @Test
    void backupCompleteWarehouseCopiesDatabase() throws Exception {
        UUID fox = join("Fox");
        admin("add-tab Fox");
        assertEquals(List.of("[Steve] Database backup saved."), admin("backup-complete-warehouse"));
        File copy = newestBackup("Player-WH-Backup-complete-", ".db");
        // Opens the copied SQLite file directly and reads Fox's row, which must show the second
        // tab.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + copy);
             ResultSet rs = c.createStatement().executeQuery("SELECT unlocked_tabs FROM player_metadata WHERE player_uuid = '" + fox + "'")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void backupPlayerWritesJson() throws Exception {
        UUID jay = join("Jay");
        admin("add-tab Jay");
        GalreRiaMod.getAPI().setItemInSlot(jay, 1, 5, new ItemStack(Items.DIAMOND, 3));
        assertEquals(List.of("[Steve] Backup of Jay saved."), admin("backup-player Jay"));
        // The backup file name starts with the player name followed by the UUID.
        JsonObject json = JsonParser.parseString(Files.readString(newestBackup("Jay-" + jay, ".json").toPath())).getAsJsonObject();
        assertEquals(jay.toString(), json.get("uuid").getAsString());
        assertEquals(2, json.get("unlocked_tabs").getAsInt());
        JsonObject item = json.getAsJsonArray("items").get(0).getAsJsonObject();
        // The diamond set at tab 1 slot 5 is listed with its position, and its item text includes
        // the id.
        assertEquals(List.of(1, 5), List.of(item.get("tab").getAsInt(), item.get("slot").getAsInt()));
        assertTrue(item.get("item").getAsString().contains("minecraft:diamond"));
    }

    @Test
    void importPlayerRestoresBackupAndRefusesOtherPlayersUnlessForced() {
        UUID kim = join("Kim");
        UUID lee = join("Lee");
        GalreRiaMod.getAPI().setItemInSlot(kim, 0, 4, new ItemStack(Items.DIAMOND, 3));
        admin("backup-player Kim");
        String file = newestBackup("Kim-" + kim, ".json").getName();
        GalreRiaMod.getAPI().setItemInSlot(kim, 0, 4, ItemStack.EMPTY);
        // The slot was cleared before the import, so the import must restore it from the file.
        assertEquals(List.of("[Steve] Warehouse of Kim imported."), admin("import-player Kim " + file));
        assertEquals(3, GalreRiaMod.getAPI().getItemInSlot(kim, 0, 4).getCount());
        // A name with no file behind it is reported as not existing.
        assertEquals(List.of("[Steve] ! Import failed: File does not exist."), admin("import-player Kim missing.json"));
        // Kim's backup is refused for Lee, and Lee's slot stays empty.
        assertTrue(admin("import-player Lee " + file).get(0).startsWith("[Steve] ! That backup belongs to another player"));
        assertTrue(GalreRiaMod.getAPI().getItemInSlot(lee, 0, 4).isEmpty());
        // force-import-player skips the owner check and copies Kim's items into Lee's warehouse.
        assertEquals(List.of("[Steve] Warehouse of Lee imported."), admin("force-import-player Lee " + file));
        assertEquals(3, GalreRiaMod.getAPI().getItemInSlot(lee, 0, 4).getCount());
    }

    @Test
    void removeDefaultCurrencyDropsDefaultsAndStaysOffAfterReload() {
        // Reloading afterwards must not bring back the default groups c, m and e.
        assertEquals(List.of("[Steve] Default currencies removed."), admin("remove-default-currency"));
        admin("reload-config");
        ModConfig c = ModConfig.get();
        assertFalse(c.useDefaultCurrencies);
        assertFalse(c.currencyGroups.containsKey("c") || c.currencyGroups.containsKey("m") || c.currencyGroups.containsKey("e"));
    }

    @Test
    void reloadConfigReadsFileAndSyncsCurrencies() throws Exception {
        // Edits the config file on disk directly, adding group r in which a stick is worth 3.
        Path file = Path.of("config", "rpg_warehouse_storage.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        json.getAsJsonObject("currencyGroups").add("r", JsonParser.parseString(
                "{\"denominations\": [{\"item\": \"minecraft:stick\", \"value\": 3}]}"));
        Files.writeString(file, json.toString());
        // Two sticks in the inventory give 2 * 3 = 6 once the reload has pushed the new group to
        // clients.
        hold("stick 2");
        assertEquals(List.of("[Steve] Config reloaded successfully and currencies synced to all players!"), admin("reload-config"));
        assertEquals(6, ClientCurrencyCache.getBalance("r").inventory);
    }

    @Test
    void currencyAddMakesHeldItemCurrency() throws Exception {
        hold("");
        // With an empty hand the command is refused and no group t is created.
        assertEquals(List.of("[Steve] ! Hold the item that should become a currency."), admin("currency add t 7"));
        assertNull(ModConfig.get().currencyGroups.get("t"));
        hold("golden_apple");
        assertEquals(List.of("[Steve] Golden Apple is now currency t with value 7."), admin("currency add t 7"));
        ModConfig.CurrencyDenomination d = ModConfig.get().currencyGroups.get("t").denominations.get(0);
        // The held golden apple becomes the first denomination of t with value 7, stored as a
        // long.
        assertEquals(List.of("minecraft:golden_apple", 7L), List.of(d.item, d.value));
        // The change must reach the config file, not only memory.
        assertTrue(Files.readString(Path.of("config", "rpg_warehouse_storage.json")).contains("minecraft:golden_apple"));
        // One held apple at value 7 gives a client balance of 7.
        assertEquals(7, ClientCurrencyCache.getBalance("t").inventory);
    }

    @Test
    void currencyRemoveStopsHeldItemBeingCurrency() {
        hold("bow");
        admin("currency add v 2");
        // currency remove acts on the held item, so it takes no group name.
        assertEquals(List.of("[Steve] Bow is no longer a currency."), admin("currency remove"));
        assertFalse(ModConfig.get().currencyGroups.containsKey("v"));
        // Group v is gone from the config and from the client cache.
        assertNull(ClientCurrencyCache.getBalance("v"));
        // The bow is no longer a currency, so a second remove is refused.
        assertEquals(List.of("[Steve] ! That item is not a currency."), admin("currency remove"));
    }
}
