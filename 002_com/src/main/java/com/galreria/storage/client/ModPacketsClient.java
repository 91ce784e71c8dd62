/*
 * Client side of the mod's networking. registerClient registers codecs for the client-to-server
 * payloads, then installs a handler for each server-to-client payload. Each handler passes its
 * state change to Minecraft.getInstance().execute, so the caches, the open WarehouseMenu, the
 * active theme and ModConfig are changed only on the client main thread. Warehouse and search
 * updates take effect only if a WarehouseMenu is open when the task runs; otherwise they are
 * dropped.
 */
package com.galreria.storage.client;

import com.galreria.storage.config.ModConfig;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.platform.Platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

public class ModPacketsClient {

    public static void registerClient() {
        // 1. C2S (Client-to-Server) Payload Codecs
        Platform.get().registerC2SPayload(ModPackets.ChangeTabPayload.TYPE, ModPackets.ChangeTabPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.RenameTabPayload.TYPE, ModPackets.RenameTabPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.SetTabIconPayload.TYPE, ModPackets.SetTabIconPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.RequestGlobalSearchPayload.TYPE, ModPackets.RequestGlobalSearchPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.SortTabPayload.TYPE, ModPackets.SortTabPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.QuickDepositPayload.TYPE, ModPackets.QuickDepositPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.QuickRestockPayload.TYPE, ModPackets.QuickRestockPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.ToggleAutoSortPayload.TYPE, ModPackets.ToggleAutoSortPayload.CODEC);
        Platform.get().registerC2SPayload(ModPackets.ChangeThemePayload.TYPE, ModPackets.ChangeThemePayload.CODEC);

        // 2. S2C payload client handlers
        Platform.get().registerClientReceiver(ModPackets.SyncCurrencyBalancesPayload.TYPE, ModPackets.SyncCurrencyBalancesPayload.CODEC, (payload, player) -> {
            // The balance map is built inside the network callback, and only the finished map,
            // keyed by currency group name, is handed to ClientCurrencyCache on the main thread.
            Map<String, ClientCurrencyCache.Entry> balances = new HashMap<>();
            for (var entry : payload.balances()) {
                balances.put(entry.groupName(), new ClientCurrencyCache.Entry(entry.whBal(), entry.invBal(), entry.iconItem()));
            }

            Minecraft.getInstance().execute(() -> ClientCurrencyCache.setBalances(balances));
        });

        // Each sync replaces the whole average-price cache rather than merging into it.
        Platform.get().registerClientReceiver(ModPackets.SyncAveragePricesPayload.TYPE, ModPackets.SyncAveragePricesPayload.CODEC,
                (payload, player) -> Minecraft.getInstance().execute(() -> ClientAveragePriceCache.setAveragePrices(payload.prices())));

        Platform.get().registerClientReceiver(ModPackets.UpdateWarehousePayload.TYPE, ModPackets.UpdateWarehousePayload.CODEC, (payload, player) -> {
            Minecraft.getInstance().execute(() -> {
                LocalPlayer localPlayer = Minecraft.getInstance().player;
                // The menu is checked when the task runs, since the player may have closed or
                // switched containers after the packet arrived.
                if (localPlayer != null && localPlayer.containerMenu instanceof WarehouseMenu menu) {
                    menu.activeTab = payload.activeTab();
                    menu.unlockedTabs = payload.unlockedTabs();
                    menu.autoSortEnabled = payload.autoSortEnabled();
                    // Assumes both name arrays hold at least 64 entries; tab icons may be missing
                    // as a whole array or per entry, and each missing icon becomes an empty
                    // string.
                    for (int i = 0; i < 64; i++) {
                        // An empty name falls back to a 1-based default: index 0 becomes "Tab 1"
                        // and index 5 becomes "Tab 6".
                        menu.tabNames[i] = payload.tabNames()[i].isEmpty() ? "Tab " + (i + 1) : payload.tabNames()[i];
                        menu.tabIcons[i] = (payload.tabIcons() == null || payload.tabIcons()[i] == null) ? "" : payload.tabIcons()[i];
                    }
                    // Clearing before copying makes slots unlocked on the server stop showing as
                    // locked here.
                    menu.clientLockedSlots.clear();
                    menu.clientLockedSlots.putAll(payload.lockedMap());
                    // Items fill menu slots by list position, updating both the client mirror list
                    // and the slot itself; slots past the payload's size keep their previous
                    // contents.
                    int size = payload.items().size();
                    for (int i = 0; i < size; i++) {
                        ItemStack stack = payload.items().get(i);
                        menu.clientWarehouseItems.set(i, stack);
                        menu.getSlot(i).set(stack);
                    }
                }
            });
        });

        Platform.get().registerClientReceiver(ModPackets.SyncGlobalSearchPayload.TYPE, ModPackets.SyncGlobalSearchPayload.CODEC, (payload, player) -> {
            Minecraft.getInstance().execute(() -> {
                LocalPlayer localPlayer = Minecraft.getInstance().player;
                if (localPlayer != null && localPlayer.containerMenu instanceof WarehouseMenu menu) {
                    // Search results replace the previous list rather than adding to it.
                    menu.clientGlobalItems.clear();
                    menu.clientGlobalItems.addAll(payload.entries());
                }
            });
        });

        Platform.get().registerClientReceiver(ModPackets.SyncThemePayload.TYPE, ModPackets.SyncThemePayload.CODEC, (payload, player) -> {
            Minecraft.getInstance().execute(() -> {
                // byName turns a null or unknown name into VANILLA, so activeTheme never becomes
                // null from this sync.
                WarehouseTheme.activeTheme = WarehouseTheme.byName(payload.themeName());
            });
        });

        Platform.get().registerClientReceiver(ModPackets.SyncConfigPayload.TYPE, ModPackets.SyncConfigPayload.CODEC, (payload, player) -> {
            // Currency groups are rebuilt from their denomination lists in the network callback,
            // and then one updateFromSync call applies every synced setting at once on the main
            // thread.
            Map<String, ModConfig.CurrencyGroup> currencyGroups = new HashMap<>();
            for (var entry : payload.currencyGroups().entrySet()) {
                ModConfig.CurrencyGroup group = new ModConfig.CurrencyGroup();
                for (var denom : entry.getValue()) {
                    group.denominations.add(new ModConfig.CurrencyDenomination(denom.item(), denom.value()));
                }
                currencyGroups.put(entry.getKey(), group);
            }
            Minecraft.getInstance().execute(() -> {
                ModConfig.updateFromSync(payload.columns(), payload.rows(), payload.maxTabs(),
                        payload.lockMethod(), payload.unlockItem(), payload.enableCraftingGrid(),
                        payload.enableTrashSlot(), payload.maxSlotStackSize(),
                        payload.auctionsEnabled(), payload.minBidIncrement(),
                        payload.listingFeePerHour(), payload.maxMarketplaceListingsPerShop(),
                        payload.maxAuctionHouseListings(),
                        payload.useDefaultCurrencies(), currencyGroups,
                        payload.maxMarketplaces(), payload.allowAnon(), payload.antiSnipe(),
                        payload.antiSnipeWin(), payload.antiSnipeExt(), payload.allowBuyout(),
                        payload.restrictServerOrders());

            });
        });
    }
}
