package com.galreria.storage.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ddraig.net.azureframelib.util.ConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every setting in one static instance that get() loads lazily. Fields are public so server
 * sync can overwrite them directly.
 */
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File("config", "rpg_warehouse_storage.json");

    public int columns = 9;
    public int rows = 6;
    public int maxTabs = 10;
    public String lockMethod = "COMMAND"; // "COMMAND", "ITEM", "NPC"
    public String unlockItem = "minecraft:diamond";
    public boolean enableCraftingGrid = true;
    public boolean enableTrashSlot = false;
    public int maxSlotStackSize = 64;

    // --- Auction Settings ---
    /** Admin master switch to disable the entire auction marketplace system. */
    public boolean auctionsEnabled = true;
    /** Minimum bid increment for auctions. */
    public int minBidIncrement = 5;
    /** Listing fee multiplier per hour of duration (0 to disable). */
    public double listingFeePerHour = 1.0;
    /** Maximum number of marketplace listings per shop site. */
    public int maxMarketplaceListingsPerShop = 4;
    /** Maximum number of active listings a player can have on the Auction House. */
    public int maxAuctionHouseListings = 5;
    /** Maximum number of Marketplace Plots a player can own globally (1-100). */
    public int maxMarketplacesPerPlayer = 24;
    /** Whether players can create anonymous auction listings. */
    public boolean allowAnonymousAuctions = true;
    /** Whether anti-snipe bid extension is enabled. */
    public boolean antiSnipeEnabled = true;
    /** Anti-snipe window in seconds (if bid occurs within this many seconds of expiry, extend). */
    public int antiSnipeWindowSeconds = 60;
    /** How much time to add when an anti-snipe bid occurs (seconds). */
    public int antiSnipeExtendSeconds = 90;
    /** Whether players can buy out a bid while the auction is still active. */
    public boolean allowAuctionBuyout = true;

    public static class CurrencyDenomination {
        public String item;
        public long value;
        public CurrencyDenomination() {}
        public CurrencyDenomination(String item, long value) {
            this.item = item;
            this.value = value;
        }
    }

    public static class CurrencyGroup {
        public List<CurrencyDenomination> denominations = new ArrayList<>();
    }

    public boolean useDefaultCurrencies = true;
    /**
     * If true, Server Order listings are hidden from marketplace browsing.
     * Default: true.
     */
    public boolean restrictServerOrdersFromBrowse = true;
    public Map<String, CurrencyGroup> currencyGroups = new HashMap<>();

    private static ModConfig instance;

    /**
     * The first call reads the file, validates it and writes it back to disk.
     */
    public static ModConfig get() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    /** Bulk-apply values received from the server (used during client-side sync). */
    public static void updateFromSync(int cols, int rws, int mTabs, String lMethod,
            String uItem, boolean eCrafting, boolean eTrash, int mStack,
            boolean aEnabled, int mBid, double fee, int maxShop, int maxAH,
            boolean useDefault, Map<String, CurrencyGroup> groups, int maxMarketplaces,
            boolean allowAnon, boolean antiSnipe, int antiSnipeWin, int antiSnipeExt,
            boolean allowBuyout, boolean restrictServerOrders) {
        // Values are stored exactly as received. validate() is not run here, so synced values are
        // never range-checked. currencyGroups takes the given map itself.
        ModConfig c = get();
        c.columns               = cols;
        c.rows                  = rws;
        c.maxTabs               = mTabs;
        c.lockMethod            = lMethod;
        c.unlockItem            = uItem;
        c.enableCraftingGrid    = eCrafting;
        c.enableTrashSlot       = eTrash;
        c.maxSlotStackSize      = mStack;
        c.auctionsEnabled       = aEnabled;
        c.minBidIncrement       = mBid;
        c.listingFeePerHour     = fee;
        c.maxMarketplaceListingsPerShop   = maxShop;
        c.maxAuctionHouseListings         = maxAH;
        c.useDefaultCurrencies  = useDefault;
        c.currencyGroups        = groups;
        c.maxMarketplacesPerPlayer = maxMarketplaces;
        c.allowAnonymousAuctions = allowAnon;
        c.antiSnipeEnabled      = antiSnipe;
        c.antiSnipeWindowSeconds = antiSnipeWin;
        c.antiSnipeExtendSeconds = antiSnipeExt;
        c.allowAuctionBuyout    = allowBuyout;
        c.restrictServerOrdersFromBrowse = restrictServerOrders;
    }

    public static void load() {
        // validate() runs before save() so the file written back holds corrected values, not the
        // out-of-range ones that were read.
        instance = ConfigHelper.loadConfig(CONFIG_FILE, ModConfig.class, ModConfig::new);
        instance.validate();
        save(); // Save to update with any new/migrated fields
    }

    public static void save() {
        // Calling save() before any load writes a file of defaults.
        if (instance == null) instance = new ModConfig();
        ConfigHelper.saveConfig(CONFIG_FILE, instance);
    }

    private void validate() {
        // An out-of-range value resets to its default rather than the nearest bound. For example,
        // columns = 20 becomes 9, not 15.
        if (columns < 1 || columns > 15) columns = 9;
        if (rows < 1 || rows > 9) rows = 6;
        if (maxTabs < 1 || maxTabs > 64) maxTabs = 10;
        if (lockMethod == null || (!lockMethod.equals("COMMAND") && !lockMethod.equals("ITEM") && !lockMethod.equals("NPC"))) {
            lockMethod = "COMMAND";
        }
        if (unlockItem == null) unlockItem = "minecraft:diamond";
        
        // Only power-of-two stack sizes from 64 to 8192 are accepted
        int[] validSizes = {64, 128, 256, 512, 1024, 2048, 4096, 8192};
        // Only an exact match counts. For example, 100 falls back to 64, not 128.
        boolean valid = false;
        for (int s : validSizes) {
            if (maxSlotStackSize == s) {
                valid = true;
                break;
            }
        }
        if (!valid) maxSlotStackSize = 64;

        // --- Auction Validation ---
        if (minBidIncrement < 1) minBidIncrement = 1;
        // Unlike the grid sizes, the bid increment is clamped into 1..10240.
        if (minBidIncrement > 10240) minBidIncrement = 10240;
        // 0 disables the fee and negative values become 0.
        if (listingFeePerHour < 0) listingFeePerHour = 0;
        if (maxMarketplaceListingsPerShop < 1) maxMarketplaceListingsPerShop = 1;
        if (maxMarketplaceListingsPerShop > 64) maxMarketplaceListingsPerShop = 64;
        // Only a lower bound applies here; there is no upper limit.
        if (maxAuctionHouseListings < 1) maxAuctionHouseListings = 1;
        if (maxMarketplacesPerPlayer < 1) maxMarketplacesPerPlayer = 1;
        // Below 1 clamps to 1, but above 100 resets to 24. For example, 150 becomes 24, not 100.
        if (maxMarketplacesPerPlayer > 100) maxMarketplacesPerPlayer = 24;

        if (currencyGroups == null) currencyGroups = new HashMap<>();

        // The defaults are merged into groups "c", "m" and "e". Extra denominations in those
        // groups survive. The listed items get these values back on every load, so edits to their
        // values in the file do not stick.
        if (useDefaultCurrencies) {
            CurrencyGroup cGroup = currencyGroups.computeIfAbsent("c", k -> new CurrencyGroup());
            ensureDenomination(cGroup, "minecraft:emerald", 1L);
            ensureDenomination(cGroup, "minecraft:copper_ingot", 1L);
            ensureDenomination(cGroup, "minecraft:iron_ingot", 10L);
            ensureDenomination(cGroup, "minecraft:gold_ingot", 50L);
            ensureDenomination(cGroup, "minecraft:diamond", 100L);
            ensureDenomination(cGroup, "minecraft:netherite_scrap", 150L);
            ensureDenomination(cGroup, "minecraft:netherite_ingot", 800L);

            CurrencyGroup mGroup = currencyGroups.computeIfAbsent("m", k -> new CurrencyGroup());
            ensureDenomination(mGroup, "minecraft:lapis_lazuli", 10L);

            CurrencyGroup eGroup = currencyGroups.computeIfAbsent("e", k -> new CurrencyGroup());
            ensureDenomination(eGroup, "minecraft:redstone", 10L);
        }
    }

    /** Resets an existing denomination to the given value, or adds it if missing. */
    private void ensureDenomination(CurrencyGroup group, String itemId, long value) {
        // Matching is by item id and stops at the first hit. Later entries with the same id keep
        // their values.
        for (CurrencyDenomination denom : group.denominations) {
            if (denom.item.equals(itemId)) {
                denom.value = value;
                return;
            }
        }
        group.denominations.add(new CurrencyDenomination(itemId, value));
    }
}
