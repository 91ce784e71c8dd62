/*
 * Caches currency balances per group name in one static map, which is replaced wholesale and read
 * under the class lock.
 */
package com.galreria.storage.client;

import java.util.HashMap;
import java.util.Map;

public class ClientCurrencyCache {
    private static final Map<String, Entry> balances = new HashMap<>();

    public static class Entry {
        public final long warehouse;
        public final long inventory;
        public final String iconItem;

        public Entry(long warehouse, long inventory, String iconItem) {
            this.warehouse = warehouse;
            this.inventory = inventory;
            this.iconItem = iconItem;
        }

        public long total() {
            return warehouse + inventory;
        }
    }

    /**
     * Clearing first means groups missing from newBalances disappear rather than keeping their old
     * values.
     */
    public static synchronized void setBalances(Map<String, Entry> newBalances) {
        balances.clear();
        balances.putAll(newBalances);
    }

    public static synchronized Map<String, Entry> getBalances() {
        // Returns a copy, so callers can iterate while another thread replaces the map.
        return new HashMap<>(balances);
    }

    public static synchronized Entry getBalance(String groupName) {
        // Returns null for an unknown group.
        return balances.get(groupName);
    }
}
