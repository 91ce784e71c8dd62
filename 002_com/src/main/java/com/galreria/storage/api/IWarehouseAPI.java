/*
 * Declares the warehouse operations available to other code. These cover per-slot locks addressed
 * by tab and slot index, reading and writing slot items, depositing a stack, and counting,
 * spending, giving or converting currency by currency-group name. GalreRiaMod.getAPI supplies the
 * WarehouseAPIImpl instance.
 */
package com.galreria.storage.api;

public interface IWarehouseAPI {

    void lockSlot(java.util.UUID playerId, int tab, int slot, String reason);


    void unlockSlot(java.util.UUID playerId, int tab, int slot);

    boolean isSlotLocked(java.util.UUID playerId, int tab, int slot);

    java.util.Map<String, String> getLockedSlots(java.util.UUID playerId);

    int depositItemToWarehouse(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.item.ItemStack stack);

    long countCurrency(java.util.UUID playerId, String currencyGroup);

    boolean spendCurrency(java.util.UUID playerId, String currencyGroup, long amount);

    boolean giveCurrency(java.util.UUID playerId, String currencyGroup, long amount);

    void convertCurrency(java.util.UUID playerId, String currencyGroup, ConversionDirection direction);

    net.minecraft.world.item.ItemStack getItemInSlot(java.util.UUID playerId, int tab, int slot);

    void setItemInSlot(java.util.UUID playerId, int tab, int slot, net.minecraft.world.item.ItemStack stack);

    void syncOpenMenusForPlayer(java.util.UUID playerId);

    /**
     * Chooses the direction for convertCurrency; the constants carry no data of their own.
     */
    enum ConversionDirection {

        COMPACT,

        DECOMPACT
    }
}
