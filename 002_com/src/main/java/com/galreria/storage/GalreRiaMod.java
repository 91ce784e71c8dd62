/*
 * Common setup for the mod and a holder of shared static state. init loads the configuration,
 * registers content and network packets, then installs a player-join hook that summarises sales
 * recorded for the player while they were offline. The class also holds a lazily created warehouse
 * API instance, an optional average-price supplier and a server reference.
 */
package com.galreria.storage;

import com.galreria.storage.config.ModConfig;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.platform.Platform;
import com.galreria.storage.registry.ModRegistry;

public class GalreRiaMod  {
    public static final String MOD_ID = "galreria";
    /**
     * Stays null unless other code assigns a supplier; nothing in this class reads or sets it.
     */
    public static java.util.function.Supplier<java.util.Map<String, java.util.Map<String, Double>>> averagePriceProvider = null;
    private static com.galreria.storage.api.IWarehouseAPI apiInstance;

    /**
     * The first call creates a WarehouseAPIImpl and later calls return that same instance.
     */
    public static com.galreria.storage.api.IWarehouseAPI getAPI() {
        if (apiInstance == null) {
            apiInstance = new com.galreria.storage.api.WarehouseAPIImpl();
        }
        return apiInstance;
    }


    public static void init() {
        ModConfig.load();

        ModRegistry.init();
        ModPackets.register();

        Platform.get().registerPlayerJoin(player -> {
            // Sale records are fetched by player UUID, and the chat summary is sent only when at
            // least one exists.
            java.util.List<com.galreria.storage.db.DatabaseManager.OfflineSaleRecord> sales = com.galreria.storage.db.DatabaseManager.consumeOfflineSales(player.getUUID());
            if (!sales.isEmpty()) {
                int totalItems = 0;
                java.util.Map<String, Long> totalsByCurrency = new java.util.LinkedHashMap<>();
                for (com.galreria.storage.db.DatabaseManager.OfflineSaleRecord rec : sales) {
                    // Each record counts as at least one item, so a quantity of 0 or less still
                    // adds 1; records of 3 and 0 items give a total of 4.
                    totalItems += Math.max(1, rec.quantity);
                    // Currency names are upper-cased before summing, so "gold" 10 and "Gold" 5
                    // merge into "GOLD" 15; the LinkedHashMap keeps currencies in the order they
                    // were first seen.
                    totalsByCurrency.merge(rec.currencyGroup.toUpperCase(), rec.amount, Long::sum);
                }
                // Builds a comma-separated "amount CURRENCY" list, for example "15 GOLD, 4
                // SILVER", which fills the second argument of the translated message.
                StringBuilder earningsStr = new StringBuilder();
                for (java.util.Map.Entry<String, Long> entry : totalsByCurrency.entrySet()) {
                    if (earningsStr.length() > 0) earningsStr.append(", ");
                    earningsStr.append(entry.getValue()).append(" ").append(entry.getKey());
                }
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("galreria.msg.offline_sales_summary", totalItems, earningsStr.toString()));
            }
        });

        System.out.println("[RPG Warehouse Storage] Common Mod initialized.");
    }

    public static net.minecraft.server.MinecraftServer currentServer;

}
