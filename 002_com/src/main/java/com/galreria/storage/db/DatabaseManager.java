/*
 * Keeps each player's warehouse in one SQLite file under the world save. It stores items per tab
 * and slot as SNBT text, per-player settings, tab names and icons, locked slots, pending offline
 * sales and an admin audit log. init must run first: it loads the driver, opens the single shared
 * static connection and creates the tables, and most accessors return a fixed default or do
 * nothing while isReady is false. Reads of settings, tab names, items and locked slots go through
 * static concurrent maps keyed by player UUID or by "uuid:tab"; these are filled on first read and
 * updated only after a write succeeds. close and clearCache drop cached entries, and the JSON
 * backup and import methods move one player's rows between the database and a file.
 */
package com.galreria.storage.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galreria.storage.config.ModConfig;

import ddraig.net.azureframelib.db.SQLiteHelper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

public class DatabaseManager {
    /**
     * The one connection every method uses; init sets it and close closes it. saveItems and
     * importPlayerWarehouse switch it out of auto-commit while they work, so any other statement
     * run on it in that span becomes part of their transaction.
     */
    private static Connection connection;
    /**
     * Set by init before the connection is opened, so backupCompleteDatabase can find the file to
     * copy; it stays null if init never got that far.
     */
    private static File dbFile;
    private static Driver sqliteDriver;
    private static boolean driverLoaded = false;

    // In-memory caches in front of the database
    private static final Map<UUID, Map<String, String>> lockedSlotsCache = new ConcurrentHashMap<>();
    /**
     * Keyed by "uuid:tab", for example "<uuid>:3" for tab 3. Each value holds every slot of one
     * tab, with ItemStack.f_41583_ in empty ones. getItems hands out copies of it, while
     * updateCachedSlot writes into it in place.
     */
    private static final Map<String, NonNullList<ItemStack>> itemsCache = new ConcurrentHashMap<>();
    /**
     * Unlocked tab count per player, filled by getUnlockedTabs and setUnlockedTabs and dropped by
     * clearCache and close.
     */
    private static final Map<UUID, Integer> unlockedTabsCache = new ConcurrentHashMap<>();
    /**
     * Filled only when a metadata row exists or setAutoSort succeeds; a player with no row is
     * never cached here.
     */
    private static final Map<UUID, Boolean> autoSortCache = new ConcurrentHashMap<>();
    /**
     * Holds the theme read from the row, or "VANILLA" when the stored theme is NULL.
     */
    private static final Map<UUID, String> themeCache = new ConcurrentHashMap<>();
    /**
     * Uses the same "uuid:tab" keys as itemsCache and holds only non-null names, so a tab without
     * a name is looked up in the database on every call.
     */
    private static final Map<String, String> tabNamesCache = new ConcurrentHashMap<>();

    /**
     * Ensures that the SQLite JDBC driver is loaded.
     */
    public static synchronized void ensureDriverLoaded(Path worldPath) {
        // With no world path the helper receives a null directory; otherwise it receives
        // <world>/rpg_warehouse/lib, next to the database folder made by init.
        java.nio.file.Path libDir = worldPath != null
                ? worldPath.resolve("rpg_warehouse").resolve("lib")
                : null;
        SQLiteHelper.ensureDriverLoaded(libDir);
    }

    public static Connection getSQLiteConnection(String url) throws SQLException {
        // Every "jdbc:sqlite:" in the URL is removed and the rest is used as a file path, so
        // "jdbc:sqlite:/srv/w.db" opens /srv/w.db. Each call opens a new connection that is
        // separate from the shared one and is not kept by this class.
        return SQLiteHelper.openConnection(new File(url.replace("jdbc:sqlite:", "")));
    }

    /**
     * Initializes the SQLite database connection and creates standard tables if they do not exist.
     *
     * @param worldPath Path to the root of the world save folder.
     */
    public static void init(Path worldPath) {
        // Any failure in these steps is printed and swallowed instead of thrown. On a first call
        // this leaves connection null, so isReady reports false and the accessors fall back to
        // their defaults.
        try {
            ensureDriverLoaded(worldPath);
            
            // The database ends up at <world>/rpg_warehouse/warehouse_db.db.
            File dbDir = new File(worldPath.toFile(), "rpg_warehouse");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            
            dbFile = new File(dbDir, "warehouse_db.db");
            // The shared connection is stored before createTables runs, because createTables reads
            // the static field rather than taking a parameter.
            connection = SQLiteHelper.openConnection(dbFile);
            
            createTables();
            System.out.println("[RPG Warehouse Storage] SQLite Database initialized successfully.");
        } catch (Exception e) {
            System.err.println("[RPG Warehouse Storage] Failed to initialize database:");
            e.printStackTrace();
        }
    }

    public static boolean isReady() {
        try {
            // True only after an open that has not been followed by a close; an exception from
            // isClosed is reported as not ready.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    private static void createTables() throws SQLException {
        // A single Statement runs all the DDL in order. Every CREATE uses IF NOT EXISTS, so this
        // runs safely on each startup against an existing file and leaves stored rows untouched.
        try (Statement stmt = connection.createStatement()) {
            // Table 1: warehouse_items
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS warehouse_items (" +
                "player_uuid VARCHAR(36), " +
                "tab_index INT, " +
                "slot_index INT, " +
                "item_snbt TEXT, " +
                "PRIMARY KEY (player_uuid, tab_index, slot_index)" +
                ")"
            );

            // Table 2: player_metadata
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS player_metadata (" +
                "player_uuid VARCHAR(36) PRIMARY KEY, " +
                "unlocked_tabs INT DEFAULT 1, " +
                "auto_sort BOOLEAN DEFAULT FALSE, " +
                "theme VARCHAR(32) DEFAULT 'VANILLA'" +
                ")"
            );
            
            // Migration check for existing tables lacking theme column
            try {
                // On a table the CREATE above has just built, the column is already there and
                // SQLite rejects the ALTER. The catch turns that into a no-op, so a fresh file and
                // an older one without theme end up with the same columns, and the CREATEs that
                // follow still run.
                stmt.execute("ALTER TABLE player_metadata ADD COLUMN theme VARCHAR(32) DEFAULT 'VANILLA'");
            } catch (SQLException ignored) {
                // Column already exists
            }

            // Table 3: tab_names
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS tab_names (" +
                "player_uuid VARCHAR(36), " +
                "tab_index INT, " +
                "tab_name VARCHAR(32), " +
                "PRIMARY KEY (player_uuid, tab_index)" +
                ")"
            );

            // Table 4: audit_logs
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS audit_logs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "admin_name VARCHAR(255), " +
                "target_name VARCHAR(255), " +
                "action VARCHAR(255), " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                ")"
            );

            // Table 5: locked_slots
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS locked_slots (" +
                "player_uuid VARCHAR(36), " +
                "tab_index INT, " +
                "slot_index INT, " +
                "lock_reason VARCHAR(255), " +
                "locked_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "PRIMARY KEY (player_uuid, tab_index, slot_index)" +
                ")"
            );

            // Table 6: tab_icons
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS tab_icons (" +
                "player_uuid VARCHAR(36), " +
                "tab_index INT, " +
                "tab_icon VARCHAR(128), " +
                "PRIMARY KEY (player_uuid, tab_index)" +
                ")"
            );

            // Table 7: offline_sales, written by companion mods and consumed on join
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS offline_sales (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "player_uuid VARCHAR(36), " +
                "quantity INT, " +
                "currency_group VARCHAR(64), " +
                "amount BIGINT" +
                ")"
            );
        }
    }

    public static void close() {
        // Clear all caches when the server stops or database is closed
        lockedSlotsCache.clear();
        // The caches are emptied before the close is attempted, so no cached value survives even
        // if closing throws. After this, isReady is false until init runs again.
        itemsCache.clear();
        unlockedTabsCache.clear();
        autoSortCache.clear();
        themeCache.clear();
        tabNamesCache.clear();

        try {
            // This check makes a second close, or a close before init, a no-op.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                System.out.println("[RPG Warehouse Storage] SQLite Database connection closed.");
            }
        } catch (SQLException e) {
            System.err.println("[RPG Warehouse Storage] Error closing database:");
            e.printStackTrace();
        }
    }

    // ================= Player Metadata Accessors =================

    public static int getUnlockedTabs(UUID playerUuid) {
        // With no database the default of one tab is returned and nothing is cached.
        if (!isReady()) return 1;
        Integer cached = unlockedTabsCache.get(playerUuid);
        // A cache hit skips the database entirely, so the value holds until setUnlockedTabs,
        // clearCache or close replaces or drops it.
        if (cached != null) return cached;

        String query = "SELECT unlocked_tabs FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            // Player ids are stored as the UUID's string form in every table, and lookups bind
            // that same form.
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // No row means the player has no metadata yet; that case falls through to the
                // default write below.
                if (rs.next()) {
                    int val = rs.getInt("unlocked_tabs");
                    unlockedTabsCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed read must not overwrite the stored count with the default below.
            return 1;
        }
        // Default record creation on read
        setUnlockedTabs(playerUuid, 1);
        // Reached only when the row is missing. setUnlockedTabs just above has inserted a row with
        // unlocked_tabs 1, with auto_sort and theme taking their column defaults, and has cached
        // the 1.
        return 1;
    }

    public static void setUnlockedTabs(UUID playerUuid, int count) {
        if (!isReady()) return;
        // Upsert on player_uuid. A new row gets the count and column defaults for the other
        // settings; an existing row changes only unlocked_tabs, leaving auto_sort and theme as
        // they were.
        String query = "INSERT INTO player_metadata (player_uuid, unlocked_tabs) VALUES (?, ?) " +
                       "ON CONFLICT(player_uuid) DO UPDATE SET unlocked_tabs = excluded.unlocked_tabs";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, count);
            ps.executeUpdate();
            // The cache is updated only after executeUpdate returns, so a failed write leaves the
            // previous cached value in place.
            unlockedTabsCache.put(playerUuid, count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean getAutoSort(UUID playerUuid) {
        // Unlike getUnlockedTabs, a missing row returns false without creating a row or caching
        // anything, so each call for such a player queries again.
        if (!isReady()) return false;
        Boolean cached = autoSortCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT auto_sort FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Rows created by the other setters hold the FALSE default here until
                    // setAutoSort changes it.
                    boolean val = rs.getBoolean("auto_sort");
                    autoSortCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setAutoSort(UUID playerUuid, boolean enabled) {
        if (!isReady()) return;
        // Upsert that changes only auto_sort on an existing row; a new row takes the defaults for
        // unlocked_tabs and theme.
        String query = "INSERT INTO player_metadata (player_uuid, auto_sort) VALUES (?, ?) " +
                       "ON CONFLICT(player_uuid) DO UPDATE SET auto_sort = excluded.auto_sort";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setBoolean(2, enabled);
            ps.executeUpdate();
            autoSortCache.put(playerUuid, enabled);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getPlayerTheme(UUID playerUuid) {
        // "VANILLA" is the fallback when the database is not ready, when the player has no row, or
        // after a query error; none of these cases is cached.
        if (!isReady()) return "VANILLA";
        String cached = themeCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT theme FROM player_metadata WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String t = rs.getString("theme");
                    // A NULL theme column reads as "VANILLA", and that value is what gets cached.
                    String val = (t != null) ? t : "VANILLA";
                    themeCache.put(playerUuid, val);
                    return val;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "VANILLA";
    }

    public static void setPlayerTheme(UUID playerUuid, String themeName) {
        if (!isReady()) return;
        // Upsert that changes only theme on an existing row, so the tab count and auto-sort flag
        // survive a theme change.
        String query = "INSERT INTO player_metadata (player_uuid, theme) VALUES (?, ?) " +
                       "ON CONFLICT(player_uuid) DO UPDATE SET theme = excluded.theme";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, themeName);
            ps.executeUpdate();
            themeCache.put(playerUuid, themeName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ================= Tab Names Accessors =================

    public static String getTabName(UUID playerUuid, int tabIndex) {
        if (!isReady()) return null;
        // The key joins the UUID string and tab index with a colon, so tab 4 becomes "<uuid>:4",
        // the same form used for itemsCache.
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        String cached = tabNamesCache.get(cacheKey);
        if (cached != null) return cached;

        String query = "SELECT tab_name FROM tab_names WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String val = rs.getString("tab_name");
                    // A NULL tab_name is handled like a missing row: null is returned and nothing
                    // is cached.
                    if (val != null) {
                        tabNamesCache.put(cacheKey, val);
                        return val;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTabName(UUID playerUuid, int tabIndex, String name) {
        if (!isReady()) return;
        // Upsert keyed on player and tab, so naming a tab again replaces its earlier name.
        String query = "INSERT INTO tab_names (player_uuid, tab_index, tab_name) VALUES (?, ?, ?) " +
                       "ON CONFLICT(player_uuid, tab_index) DO UPDATE SET tab_name = excluded.tab_name";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setString(3, name);
            ps.executeUpdate();
            // Only non-null names go into the cache, though the row is written either way.
            if (name != null) {
                tabNamesCache.put(playerUuid.toString() + ":" + tabIndex, name);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getTabIcon(UUID playerUuid, int tabIndex) {
        // Icons have no cache; every call queries tab_icons and returns null for a tab with no row
        // or after an error.
        if (!isReady()) return null;
        String query = "SELECT tab_icon FROM tab_icons WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("tab_icon");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTabIcon(UUID playerUuid, int tabIndex, String icon) {
        if (!isReady()) return;
        // Upsert keyed on player and tab, so setting an icon again replaces the stored one.
        String query = "INSERT INTO tab_icons (player_uuid, tab_index, tab_icon) VALUES (?, ?, ?) " +
                       "ON CONFLICT(player_uuid, tab_index) DO UPDATE SET tab_icon = excluded.tab_icon";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setString(3, icon);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ================= Item Accessors =================

    public static NonNullList<ItemStack> getItems(UUID playerUuid, int tabIndex, int expectedSlots) {
        // The fallback is a list of expectedSlots entries, each ItemStack.f_41583_, and it is not
        // cached.
        if (!isReady()) return NonNullList.m_122780_(expectedSlots, ItemStack.f_41583_);

        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        NonNullList<ItemStack> cached = itemsCache.get(cacheKey);
        // A cached list of another size (the grid was resized by a config reload) is read again.
        if (cached != null && cached.size() == expectedSlots) {
            // A hit returns a copy, so callers may change slots freely; only saveItems,
            // updateCachedSlot and the write methods that call it change the cached list.
            return copyItemList(cached);
        }

        // Slots with no row keep ItemStack.f_41583_, which matches saveItems storing rows only for
        // stacks that are not empty.
        NonNullList<ItemStack> list = NonNullList.m_122780_(expectedSlots, ItemStack.f_41583_);
        String query = "SELECT slot_index, item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");
                    // Rows outside 0 to expectedSlots-1 are skipped instead of failing. For
                    // example, a row for slot 40 stays in the database but is not returned when
                    // expectedSlots is 27.
                    if (slot >= 0 && slot < expectedSlots) {
                        // snbtToItem gives ItemStack.f_41583_ for null, empty or unparsable text,
                        // so one bad row leaves a single empty slot instead of failing the whole
                        // tab.
                        list.set(slot, snbtToItem(snbt));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed read is not cached, so the next call reads the tab again.
            return list;
        }
        // The cache keeps its own list, separate from the one returned, so changes the caller
        // makes to the returned list do not reach the cache.
        itemsCache.put(cacheKey, copyItemList(list));
        return list;
    }

    private static NonNullList<ItemStack> copyItemList(NonNullList<ItemStack> list) {
        // The new list has the same size. Each slot whose stack gives false for m_41619_ holds
        // that stack's m_41777_ result, and every other slot holds ItemStack.f_41583_. getItems
        // uses this on the way into and out of the cache.
        NonNullList<ItemStack> copy = NonNullList.m_122780_(list.size(), ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = list.get(i);
            if (!stack.m_41619_()) {
                copy.set(i, stack.m_41777_());
            }
        }
        return copy;
    }

    public static void saveItems(UUID playerUuid, int tabIndex, List<ItemStack> items) {
        // Replaces a whole tab: the DELETE and the batched INSERT commit together. Slot numbers
        // come from list positions, so a 27-entry list with stacks only at positions 0 and 5
        // produces two rows, with slot_index 0 and 5.
        if (!isReady()) return;
        
        try {
            // Auto-commit is switched off so the delete and the inserts commit as one unit. The
            // finally below switches it back on, because every other method relies on auto-commit
            // for its single statements.
            connection.setAutoCommit(false);
            
            // Delete old slots for this tab
            String delete = "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?";
            try (PreparedStatement psDel = connection.prepareStatement(delete)) {
                psDel.setString(1, playerUuid.toString());
                psDel.setInt(2, tabIndex);
                psDel.executeUpdate();
            }
            
            // Insert the non-empty items
            String insert = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)";
            try (PreparedStatement psIns = connection.prepareStatement(insert)) {
                for (int i = 0; i < items.size(); i++) {
                    ItemStack stack = items.get(i);
                    if (!stack.m_41619_()) {
                        psIns.setString(1, playerUuid.toString());
                        psIns.setInt(2, tabIndex);
                        psIns.setInt(3, i);
                        psIns.setString(4, itemToSnbt(stack));
                        psIns.addBatch();
                    }
                }
                // An empty batch, when every stack is empty, still runs and leaves the tab with no
                // rows.
                psIns.executeBatch();
            }
            
            connection.commit();

            // Update cache
            NonNullList<ItemStack> cacheList = NonNullList.m_122780_(items.size(), ItemStack.f_41583_);
            // The cache is rebuilt from the saved list only after the commit, so a rollback leaves
            // the cached tab unchanged. The cached size follows items.size(), so a later getItems
            // with a different expectedSlots reads the database instead.
            for (int ci = 0; ci < items.size(); ci++) {
                ItemStack cStack = items.get(ci);
                if (!cStack.m_41619_()) {
                    cacheList.set(ci, cStack.m_41777_());
                }
            }
            itemsCache.put(playerUuid.toString() + ":" + tabIndex, cacheList);
        } catch (SQLException | RuntimeException e) {
            try {
                // RuntimeException is caught as well, so a failure while building SNBT for a stack
                // also undoes the DELETE instead of leaving the tab half written.
                connection.rollback();
            } catch (SQLException rollbackEx) {
                rollbackEx.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and on failure, restoring auto-commit for the methods that
                // follow on the shared connection.
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearCache(UUID playerUuid) {
        // Drops every cached entry for the player. Item and tab name keys are removed only for tab
        // indexes 0 to 63, and icons are never cached, so there is nothing to drop for them.
        lockedSlotsCache.remove(playerUuid);
        unlockedTabsCache.remove(playerUuid);
        autoSortCache.remove(playerUuid);
        themeCache.remove(playerUuid);
        for (int i = 0; i < 64; i++) {
            itemsCache.remove(playerUuid.toString() + ":" + i);
            tabNamesCache.remove(playerUuid.toString() + ":" + i);
        }
    }

    public static void updateCachedSlot(UUID playerUuid, int tabIndex, int slotIndex, ItemStack stack) {
        // Writes one slot into the cached tab list in place and never touches the database. If the
        // tab is not cached or the index is outside the list, nothing changes, and the next
        // getItems reads the tab from the database.
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        NonNullList<ItemStack> cached = itemsCache.get(cacheKey);
        if (cached != null && slotIndex >= 0 && slotIndex < cached.size()) {
            // A stack for which m_41619_ is true is stored as ItemStack.f_41583_; any other stack
            // is stored as its m_41777_ result.
            cached.set(slotIndex, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_());
        }
    }

    // ================= Locked Slot Accessors =================

    public static void lockSlot(UUID playerUuid, int tabIndex, int slotIndex, String lockReason) {
        if (!isReady()) return;
        // Upsert on player, tab and slot, so locking a slot that is already locked replaces the
        // reason and resets locked_at to the current time.
        String query = "INSERT INTO locked_slots (player_uuid, tab_index, slot_index, lock_reason, locked_at) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP) " +
                       "ON CONFLICT(player_uuid, tab_index, slot_index) DO UPDATE SET lock_reason = excluded.lock_reason, locked_at = CURRENT_TIMESTAMP";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            ps.setString(4, lockReason);
            ps.executeUpdate();
            // The player's whole lock map is dropped rather than edited, so the next isSlotLocked
            // or getLockedSlots call reloads all of that player's locks.
            lockedSlotsCache.remove(playerUuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void unlockSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        if (!isReady()) return;
        // Deleting a slot that has no lock changes no rows and is not an error.
        String query = "DELETE FROM locked_slots WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            ps.executeUpdate();
            lockedSlotsCache.remove(playerUuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSlotLocked(UUID playerUuid, int tabIndex, int slotIndex) {
        if (!isReady()) return false;

        // The first check for a player loads all of their locks in one query and caches them. If
        // that load failed, the empty map is cached, so every slot reads as unlocked until
        // lockSlot, unlockSlot or clearCache drops the entry.
        Map<String, String> cached = lockedSlotsCache.get(playerUuid);
        if (cached == null) {
            cached = loadLockedSlotsFromDatabase(playerUuid);
            lockedSlotsCache.put(playerUuid, cached);
        }

        // Keys are "tab:slot", so tab 1 slot 9 is looked up as "1:9".
        return cached.containsKey(tabIndex + ":" + slotIndex);
    }

    private static Map<String, String> loadLockedSlotsFromDatabase(UUID playerUuid) {
        // Builds a map from "tab:slot" to lock_reason. After a query error it returns whatever
        // rows were read before the error, which may be none.
        Map<String, String> map = new HashMap<>();
        if (!isReady()) return map;

        String query = "SELECT tab_index, slot_index, lock_reason FROM locked_slots WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String reason = rs.getString("lock_reason");
                    map.put(tab + ":" + slot, reason);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static Map<String, String> getLockedSlots(UUID playerUuid) {
        if (!isReady()) return new HashMap<>();
        Map<String, String> cached = lockedSlotsCache.get(playerUuid);
        // Each path returns a new HashMap, and the cached map is a separate copy as well, so
        // callers can change the result without affecting the cache.
        if (cached != null) return new HashMap<>(cached);

        Map<String, String> map = loadLockedSlotsFromDatabase(playerUuid);
        lockedSlotsCache.put(playerUuid, new HashMap<>(map));
        return map;
    }

    public static ItemStack getItemInSlot(UUID playerUuid, int tabIndex, int slotIndex) {
        if (!isReady()) return ItemStack.f_41583_;

        // Check cache first
        String cacheKey = playerUuid.toString() + ":" + tabIndex;
        NonNullList<ItemStack> cached = itemsCache.get(cacheKey);
        if (cached != null) {
            // When the tab is cached, that list is used whatever its size, and the slot's m_41777_
            // result is returned. An index outside the cached list gives ItemStack.f_41583_
            // without querying the database.
            return slotIndex >= 0 && slotIndex < cached.size() ? cached.get(slotIndex).m_41777_() : ItemStack.f_41583_;
        }

        String query = "SELECT item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setInt(2, tabIndex);
            ps.setInt(3, slotIndex);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // No row for the slot means it is empty, and so does an unparsable item,
                    // through snbtToItem.
                    return snbtToItem(rs.getString("item_snbt"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ItemStack.f_41583_;
    }

    public static void setItemInSlot(UUID playerUuid, int tabIndex, int slotIndex, ItemStack stack) {
        if (!isReady()) return;

        // A stack for which m_41619_ is true deletes the slot's row, which keeps the rule that
        // only non-empty stacks have rows. Any other stack is upserted as SNBT.
        if (stack.m_41619_()) {
            // Clear slot (delete from database)
            String query = "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, tabIndex);
                ps.setInt(3, slotIndex);
                ps.executeUpdate();
                
                // Update cache
                updateCachedSlot(playerUuid, tabIndex, slotIndex, stack);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Save item in slot
            String query = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?) " +
                           "ON CONFLICT(player_uuid, tab_index, slot_index) DO UPDATE SET item_snbt = excluded.item_snbt";
            // The cache is touched only after the statement succeeds, and only when the tab is
            // already cached; otherwise the next getItems loads the new row.
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, tabIndex);
                ps.setInt(3, slotIndex);
                ps.setString(4, itemToSnbt(stack));
                ps.executeUpdate();
                
                // Update cache
                updateCachedSlot(playerUuid, tabIndex, slotIndex, stack);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // ================= Offline Sales =================

    public static class OfflineSaleRecord {
        /**
         * Values are copied straight from one offline_sales row; the row's id and player are not
         * carried over.
         */
        public final int quantity;
        public final String currencyGroup;
        /**
         * Read with getLong to match the BIGINT column.
         */
        public final long amount;

        public OfflineSaleRecord(int quantity, String currencyGroup, long amount) {
            this.quantity = quantity;
            this.currencyGroup = currencyGroup;
            this.amount = amount;
        }
    }

    /**
     * Returns the player's offline sale rows and deletes them, so each sale is reported once.
     */
    public static List<OfflineSaleRecord> consumeOfflineSales(UUID playerUuid) {
        // Both statements are prepared up front. The DELETE runs only after all rows have been
        // read into the list, so if the SELECT throws, nothing is deleted.
        List<OfflineSaleRecord> sales = new ArrayList<>();
        if (!isReady()) return sales;
        String query = "SELECT quantity, currency_group, amount FROM offline_sales WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query);
             PreparedStatement del = connection.prepareStatement("DELETE FROM offline_sales WHERE player_uuid = ?")) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    sales.add(new OfflineSaleRecord(rs.getInt("quantity"), rs.getString("currency_group"), rs.getLong("amount")));
                }
            }
            del.setString(1, playerUuid.toString());
            // Removes every offline_sales row for the player. If this throws, the rows already
            // read are still returned while they stay in the table.
            del.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sales;
    }

    // ================= Admin Audit Logs =================

    public static void logAudit(String adminName, String targetName, String action) {
        if (!isReady()) return;
        // timestamp is left out so the column default fills it with the current time, and
        // AUTOINCREMENT supplies the id.
        String query = "INSERT INTO audit_logs (admin_name, target_name, action) VALUES (?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, targetName);
            ps.setString(3, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<String> getAuditLogs(int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        // Pages count from 1, so page 3 with pageSize 10 gives offset 20, which is rows 21 to 30
        // in newest-first order.
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, target_name, action, timestamp FROM audit_logs ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, pageSize);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                // A new formatter is made on each call and kept local, since SimpleDateFormat is
                // not thread-safe. Each line reads like "[yyyy-MM-dd HH:mm:ss] Admin a -> Player
                // b: action".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String target = rs.getString("target_name");
                    String act = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s -> Player %s: %s", sdf.format(new Date(ts.getTime())), admin, target, act));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    // ================= Database and Player Backups =================

    public static boolean backupCompleteDatabase(String serverTime) {
        // Copies the database file byte for byte into "Player Warehouse Backups", relative to the
        // process's working directory, with serverTime in the file name. It returns false when
        // dbFile was never set or the file is missing.
        try {
            File backupFolder = new File("Player Warehouse Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, "Player-WH-Backup-complete-" + serverTime + ".db");
            if (dbFile == null || !dbFile.exists()) {
                return false;
            }
            // Without a replace option, Files.copy throws when a backup with the same serverTime
            // already exists, and that is reported as false.
            Files.copy(dbFile.toPath(), backupFile.toPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean backupPlayerWarehouse(UUID playerUuid, String playerName, String serverTime) {
        // Writes the player's unlocked tab count, tab names and raw item rows as pretty-printed
        // JSON, the shape importPlayerWarehouse reads back. Theme, auto-sort, icons and locks are
        // not included.
        try {
            File backupFolder = new File("Player Warehouse Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, playerName + "-" + playerUuid.toString() + "-Player-WH-Backup-" + serverTime + ".json");

            JsonObject backupJson = new JsonObject();
            backupJson.addProperty("uuid", playerUuid.toString());
            backupJson.addProperty("name", playerName);
            backupJson.addProperty("backup_time", serverTime);

            // Save unlocked tabs
            int unlockedTabs = getUnlockedTabs(playerUuid);
            // The count comes from getUnlockedTabs, which inserts a row with 1 for a player who
            // has none, so backing up such a player also creates their metadata.
            backupJson.addProperty("unlocked_tabs", unlockedTabs);

            // Save tab names
            JsonObject namesJson = new JsonObject();
            // Names are read for tabs 0 to maxTabs-1 from the config. Only named tabs appear,
            // keyed by the index as a string, for example {"0":"Ores"}.
            for (int t = 0; t < ModConfig.get().maxTabs; t++) {
                String name = getTabName(playerUuid, t);
                if (name != null) {
                    namesJson.addProperty(String.valueOf(t), name);
                }
            }
            backupJson.add("tab_names", namesJson);

            // Save items
            JsonArray itemsArray = new JsonArray();
            // Items are copied as stored SNBT text without parsing, and rows for every tab index
            // of the player are included, whatever maxTabs is.
            String query = "SELECT tab_index, slot_index, item_snbt FROM warehouse_items WHERE player_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        JsonObject itemObj = new JsonObject();
                        itemObj.addProperty("tab", rs.getInt("tab_index"));
                        itemObj.addProperty("slot", rs.getInt("slot_index"));
                        itemObj.addProperty("item", rs.getString("item_snbt"));
                        itemsArray.add(itemObj);
                    }
                }
            }
            backupJson.add("items", itemsArray);

            // FileWriter replaces any existing file of the same name.
            try (FileWriter writer = new FileWriter(backupFile)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(backupJson, writer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "SUCCESS", "UUID_MISMATCH" or an error message. All rows are written under
     * expectedUuid, so with force set, a backup made for one player is loaded into another.
     */
    public static String importPlayerWarehouse(UUID expectedUuid, File backupFile, boolean force) {
        if (!backupFile.exists()) {
            return "File does not exist.";
        }
        try {
            String content = new String(Files.readAllBytes(backupFile.toPath()));
            JsonObject obj = new Gson().fromJson(content, JsonObject.class);
            // Gson gives null for empty content. A file without a uuid field is rejected before
            // anything is written.
            if (obj == null || !obj.has("uuid")) {
                return "Invalid backup JSON structure.";
            }

            // A malformed uuid throws IllegalArgumentException, which the outer catch turns into
            // the error message.
            UUID fileUuid = UUID.fromString(obj.get("uuid").getAsString());
            if (!force && !fileUuid.equals(expectedUuid)) {
                return "UUID_MISMATCH";
            }

            // From here on, the metadata upsert, the tab name replacement and the item replacement
            // share one transaction, because setUnlockedTabs and setTabName run on this same
            // connection.
            connection.setAutoCommit(false);
            try {
                // 1. Unlocked tabs
                int unlocked = obj.has("unlocked_tabs") ? obj.get("unlocked_tabs").getAsInt() : 1;
                setUnlockedTabs(expectedUuid, unlocked);

                // 2. Tab names
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM tab_names WHERE player_uuid = ?")) {
                    // Existing names are deleted first, so a tab named now but absent from the
                    // backup ends up unnamed.
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                if (obj.has("tab_names")) {
                    JsonObject names = obj.getAsJsonObject("tab_names");
                    for (String key : names.keySet()) {
                        // Keys must be integers. Any other key throws NumberFormatException, which
                        // rolls back everything written so far.
                        int t = Integer.parseInt(key);
                        String name = names.get(key).getAsString();
                        setTabName(expectedUuid, t, name);
                    }
                }

                // 3. Items
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM warehouse_items WHERE player_uuid = ?")) {
                    // All of the player's item rows are replaced. The new rows take tab and slot
                    // from the file unchanged, without any check against the tab count or grid
                    // size.
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                if (obj.has("items")) {
                    JsonArray items = obj.getAsJsonArray("items");
                    String insert = "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < items.size(); i++) {
                            JsonObject itemObj = items.get(i).getAsJsonObject();
                            ps.setString(1, expectedUuid.toString());
                            ps.setInt(2, itemObj.get("tab").getAsInt());
                            ps.setInt(3, itemObj.get("slot").getAsInt());
                            ps.setString(4, itemObj.get("item").getAsString());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                connection.commit();
            } catch (Exception ex) {
                // setUnlockedTabs and setTabName filled the caches inside the rolled-back
                // transaction, so they are dropped too.
                clearCache(expectedUuid);
                // The rollback undoes metadata, names and items together. The exception is
                // rethrown so the outer catch reports it as the error string.
                connection.rollback();
                throw ex;
            } finally {
                // Auto-commit is restored whether the import committed or rolled back.
                connection.setAutoCommit(true);
            }
            // Cached entries for this player are dropped after the commit, so the next reads
            // reload the imported rows.
            clearCache(expectedUuid);
            return "SUCCESS";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Error reading/applying backup: " + ex.getMessage();
        }
    }

    // ================= Item / SNBT Parsing Utilities =================

    public static String itemToSnbt(ItemStack stack) {
        // An empty stack becomes "", which snbtToItem reads back as ItemStack.f_41583_, although
        // saveItems and setItemInSlot never store such stacks.
        if (stack.m_41619_()) return "";
        CompoundTag tag = new CompoundTag();
        // m_41739_ fills the tag, and the tag's toString text is what gets stored in item_snbt.
        stack.m_41739_(tag);
        return tag.toString();
    }

    public static ItemStack snbtToItem(String snbt) {
        // Null or empty text gives ItemStack.f_41583_. A parse exception is printed and also gives
        // ItemStack.f_41583_, so callers reading a bad row never see an exception.
        if (snbt == null || snbt.isEmpty()) return ItemStack.f_41583_;
        try {
            CompoundTag tag = TagParser.m_129359_(snbt);
            return ItemStack.m_41712_(tag);
        } catch (Exception e) {
            System.err.println("[RPG Warehouse Storage] Failed to parse item SNBT: " + e.getMessage());
            return ItemStack.f_41583_;
        }
    }
}
