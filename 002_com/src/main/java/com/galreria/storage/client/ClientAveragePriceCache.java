/*
 * Client-side store of market average prices, keyed by item registry id and then by currency
 * group. setAveragePrices replaces the whole table, the getters read it, and
 * appendAveragePriceTooltip turns one item's entries into tooltip lines. The three table methods
 * synchronize on the class and copy the maps that go in and out, so callers never hold the stored
 * inner maps.
 */
package com.galreria.storage.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ClientAveragePriceCache {
    private static final Map<String, Map<String, Double>> averagePrices = new HashMap<>();

    public static synchronized void setAveragePrices(Map<String, Map<String, Double>> prices) {
        averagePrices.clear();
        for (Map.Entry<String, Map<String, Double>> entry : prices.entrySet()) {
            // Each inner map is copied, so later changes to the caller's maps do not reach the
            // cache.
            averagePrices.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
    }

    public static synchronized Map<String, Double> getAveragePrices(String itemId) {
        Map<String, Double> prices = averagePrices.get(itemId);
        // Returns a copy, or null for an item with no prices.
        return prices != null ? new HashMap<>(prices) : null;
    }

    public static synchronized double getAveragePrice(String itemId, String currencyGroup) {
        Map<String, Double> prices = averagePrices.get(itemId);
        if (prices != null) {
            Double val = prices.get(currencyGroup);
            // Unknown items and unknown currencies both read as 0.0, so a missing price looks the
            // same as a zero one.
            return val != null ? val : 0.0;
        }
        return 0.0;
    }

    /**
     * Iterates over the copy from getAveragePrices, so it needs no lock of its own.
     */
    public static void appendAveragePriceTooltip(ItemStack stack, List<Component> tooltip) {
        if (stack.isEmpty()) return;
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Map<String, Double> prices = getAveragePrices(itemId);
        if (prices == null || prices.isEmpty()) return;

        tooltip.add(net.minecraft.network.chat.Component.translatable("galreria.gui.market_average_prices"));
        for (Map.Entry<String, Double> entry : prices.entrySet()) {
            String currency = entry.getKey();
            double avgEach = entry.getValue();
            // Totals scale with stack size: 2.5 each on a stack of 16 shows 2.5 per item and 40.0
            // per stack, both rounded to one decimal.
            double avgStack = avgEach * stack.getCount();
            tooltip.add(net.minecraft.network.chat.Component.translatable("galreria.gui.market_average_price_currency", currency.toUpperCase()));
            tooltip.add(net.minecraft.network.chat.Component.translatable("galreria.gui.market_average_price_per_item", String.format("%.1f", avgEach)));
            tooltip.add(net.minecraft.network.chat.Component.translatable("galreria.gui.market_average_price_per_stack", stack.getCount(), String.format("%.1f", avgStack)));
        }
    }
}
