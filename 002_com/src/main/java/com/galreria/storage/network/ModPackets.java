/*
 * Defines the "galreria" channel ids and their byte layouts, and moves warehouse state between
 * client and server. Client-side send methods write raw buffers to the server. register() installs
 * server receivers that decode the same fields, queue the work, and act on the player's open
 * WarehouseMenu, or on a companion menu for tab changes. Most of these receivers then push a full
 * UPDATE_WAREHOUSE snapshot back to the player. Server-side send methods build balances, prices,
 * theme, config and search results from ModConfig, DatabaseManager and GalreRiaMod. The payload
 * records hold typed codecs whose read order mirrors each writer, so a new field must go in the
 * same position on both sides.
 */
package com.galreria.storage.network;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Only static members, so callers use the ids, records and send methods directly. The register()
 * receivers and the send methods share nothing but the channel ids and the field order of each
 * buffer.
 */
public class ModPackets {
    /**
     * Ids with a c2s receiver in register() are CHANGE_TAB, RENAME_TAB, SORT_TAB, QUICK_DEPOSIT,
     * QUICK_RESTOCK, TOGGLE_AUTO_SORT, CHANGE_THEME, SET_TAB_ICON and REQUEST_GLOBAL_SEARCH.
     * UPDATE_WAREHOUSE and the SYNC_* ids are only sent from the server to one player.
     */
    public static final ResourceLocation CHANGE_TAB = new ResourceLocation("galreria", "change_tab");
    public static final ResourceLocation RENAME_TAB = new ResourceLocation("galreria", "rename_tab");
    public static final ResourceLocation SORT_TAB = new ResourceLocation("galreria", "sort_tab");
    public static final ResourceLocation QUICK_DEPOSIT = new ResourceLocation("galreria", "quick_deposit");
    public static final ResourceLocation QUICK_RESTOCK = new ResourceLocation("galreria", "quick_restock");
    public static final ResourceLocation TOGGLE_AUTO_SORT = new ResourceLocation("galreria", "toggle_auto_sort");
    public static final ResourceLocation UPDATE_WAREHOUSE = new ResourceLocation("galreria", "update_warehouse");
    public static final ResourceLocation SYNC_CURRENCY_BALANCES = new ResourceLocation("galreria", "sync_currency_balances");
    public static final ResourceLocation SYNC_AVERAGE_PRICES = new ResourceLocation("galreria", "sync_average_prices");
    public static final ResourceLocation CHANGE_THEME = new ResourceLocation("galreria", "change_theme");
    public static final ResourceLocation SYNC_THEME = new ResourceLocation("galreria", "sync_theme");
    public static final ResourceLocation SYNC_CONFIG = new ResourceLocation("galreria", "sync_config");
    public static final ResourceLocation SET_TAB_ICON = new ResourceLocation("galreria", "set_tab_icon");
    public static final ResourceLocation REQUEST_GLOBAL_SEARCH = new ResourceLocation("galreria", "request_global_search");
    public static final ResourceLocation SYNC_GLOBAL_SEARCH = new ResourceLocation("galreria", "sync_global_search");

    // Typed payloads. Each CODEC reads exactly what the matching send* method writes, in that order.

    public record ChangeTabPayload(int tabIndex) implements CustomPacketPayload {
        public static final Type<ChangeTabPayload> TYPE = new Type<>(CHANGE_TAB);
        /**
         * One int, the same single field that sendChangeTab writes and the CHANGE_TAB receiver
         * reads.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChangeTabPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeInt(p.tabIndex), buf -> new ChangeTabPayload(buf.readInt()));
        @Override public Type<ChangeTabPayload> type() { return TYPE; }
    }

    public record RenameTabPayload(int tabIndex, String newName) implements CustomPacketPayload {
        public static final Type<RenameTabPayload> TYPE = new Type<>(RENAME_TAB);
        /**
         * The 32 passed to m_130072_ on write and to m_130136_ on read matches sendRenameTab and
         * the RENAME_TAB receiver. All four must change together or the two sides stop agreeing on
         * the string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RenameTabPayload> CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeInt(p.tabIndex); buf.m_130072_(p.newName, 32); },
                buf -> new RenameTabPayload(buf.readInt(), buf.m_130136_(32)));
        @Override public Type<RenameTabPayload> type() { return TYPE; }
    }

    public record SetTabIconPayload(int tabIndex, String icon) implements CustomPacketPayload {
        public static final Type<SetTabIconPayload> TYPE = new Type<>(SET_TAB_ICON);
        /**
         * The limit is 128 here rather than 32, matching sendSetTabIcon and the SET_TAB_ICON
         * receiver.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetTabIconPayload> CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeInt(p.tabIndex); buf.m_130072_(p.icon, 128); },
                buf -> new SetTabIconPayload(buf.readInt(), buf.m_130136_(128)));
        @Override public Type<SetTabIconPayload> type() { return TYPE; }
    }

    public record RequestGlobalSearchPayload() implements CustomPacketPayload {
        public static final Type<RequestGlobalSearchPayload> TYPE = new Type<>(REQUEST_GLOBAL_SEARCH);
        /**
         * A unit codec writes and reads no bytes, which lines up with the empty buffer sent by
         * sendRequestGlobalSearch.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestGlobalSearchPayload> CODEC = StreamCodec.unit(new RequestGlobalSearchPayload());
        @Override public Type<RequestGlobalSearchPayload> type() { return TYPE; }
    }

    public record SortTabPayload(String mode) implements CustomPacketPayload {
        public static final Type<SortTabPayload> TYPE = new Type<>(SORT_TAB);
        /**
         * The string is a SortMode constant name, because sendSortTab writes mode.name() and the
         * server turns it back with valueOf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SortTabPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130070_(p.mode), buf -> new SortTabPayload(buf.m_130277_()));
        @Override public Type<SortTabPayload> type() { return TYPE; }
    }

    public record QuickDepositPayload() implements CustomPacketPayload {
        public static final Type<QuickDepositPayload> TYPE = new Type<>(QUICK_DEPOSIT);
        public static final StreamCodec<RegistryFriendlyByteBuf, QuickDepositPayload> CODEC = StreamCodec.unit(new QuickDepositPayload());
        @Override public Type<QuickDepositPayload> type() { return TYPE; }
    }

    public record QuickRestockPayload() implements CustomPacketPayload {
        public static final Type<QuickRestockPayload> TYPE = new Type<>(QUICK_RESTOCK);
        public static final StreamCodec<RegistryFriendlyByteBuf, QuickRestockPayload> CODEC = StreamCodec.unit(new QuickRestockPayload());
        @Override public Type<QuickRestockPayload> type() { return TYPE; }
    }

    public record ToggleAutoSortPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ToggleAutoSortPayload> TYPE = new Type<>(TOGGLE_AUTO_SORT);
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleAutoSortPayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeBoolean(p.enabled), buf -> new ToggleAutoSortPayload(buf.readBoolean()));
        @Override public Type<ToggleAutoSortPayload> type() { return TYPE; }
    }

    public record ChangeThemePayload(String themeName) implements CustomPacketPayload {
        public static final Type<ChangeThemePayload> TYPE = new Type<>(CHANGE_THEME);
        /**
         * The same 32 limit is used by sendChangeTheme, the CHANGE_THEME receiver, sendSyncTheme
         * and SyncThemePayload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChangeThemePayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.themeName, 32), buf -> new ChangeThemePayload(buf.m_130136_(32)));
        @Override public Type<ChangeThemePayload> type() { return TYPE; }
    }

    /**
     * One currency group as sendCurrencyBalances writes it: group name, warehouse balance,
     * inventory balance, then the icon item id.
     */
    public record BalanceEntry(String groupName, long whBal, long invBal, String iconItem) {}

    public record SyncCurrencyBalancesPayload(List<BalanceEntry> balances) implements CustomPacketPayload {
        public static final Type<SyncCurrencyBalancesPayload> TYPE = new Type<>(SYNC_CURRENCY_BALANCES);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncCurrencyBalancesPayload> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.balances.size());
                    for (BalanceEntry e : p.balances) {
                        buf.m_130070_(e.groupName);
                        buf.writeLong(e.whBal);
                        buf.writeLong(e.invBal);
                        buf.m_130070_(e.iconItem);
                    }
                },
                buf -> {
                    List<BalanceEntry> balances = new ArrayList<>();
                    // The loop counts down from the leading int, so a count of zero or less yields
                    // an empty list and reads nothing more.
                    for (int n = buf.readInt(); n > 0; n--) {
                        // Java evaluates constructor arguments left to right, so the four reads
                        // occur as groupName, whBal, invBal, iconItem, which is exactly the order
                        // the encoder writes them.
                        balances.add(new BalanceEntry(buf.m_130277_(), buf.readLong(), buf.readLong(), buf.m_130277_()));
                    }
                    return new SyncCurrencyBalancesPayload(balances);
                });
        @Override public Type<SyncCurrencyBalancesPayload> type() { return TYPE; }
    }

    /**
     * A nested map laid out as outer count, then per outer key the key, an inner count, and inner
     * key/double pairs. sendAveragePrices writes the same layout.
     */
    public record SyncAveragePricesPayload(Map<String, Map<String, Double>> prices) implements CustomPacketPayload {
        public static final Type<SyncAveragePricesPayload> TYPE = new Type<>(SYNC_AVERAGE_PRICES);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncAveragePricesPayload> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.prices.size());
                    for (Map.Entry<String, Map<String, Double>> entry : p.prices.entrySet()) {
                        buf.m_130070_(entry.getKey());
                        buf.writeInt(entry.getValue().size());
                        for (Map.Entry<String, Double> inner : entry.getValue().entrySet()) {
                            buf.m_130070_(inner.getKey());
                            buf.writeDouble(inner.getValue());
                        }
                    }
                },
                buf -> {
                    Map<String, Map<String, Double>> prices = new HashMap<>();
                    for (int n = buf.readInt(); n > 0; n--) {
                        Map<String, Double> inner = new HashMap<>();
                        // The inner map is stored before it is filled. The outer key must be read
                        // before the inner count because the encoder writes the key first.
                        prices.put(buf.m_130277_(), inner);
                        for (int m = buf.readInt(); m > 0; m--) {
                            inner.put(buf.m_130277_(), buf.readDouble());
                        }
                    }
                    return new SyncAveragePricesPayload(prices);
                });
        @Override public Type<SyncAveragePricesPayload> type() { return TYPE; }
    }

    /**
     * A full view of one warehouse: tab state, 64 tab names and icons, whose warehouse it is,
     * locked slots and every slot's stack. sendUpdateWarehouse writes the same layout.
     */
    public record UpdateWarehousePayload(int activeTab, int unlockedTabs, boolean autoSortEnabled, String[] tabNames,
            String[] tabIcons, UUID targetUuid, String targetName, Map<String, String> lockedMap,
            List<ItemStack> items) implements CustomPacketPayload {
        public static final Type<UpdateWarehousePayload> TYPE = new Type<>(UPDATE_WAREHOUSE);
        public static final StreamCodec<RegistryFriendlyByteBuf, UpdateWarehousePayload> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.activeTab);
                    buf.writeInt(p.unlockedTabs);
                    buf.writeBoolean(p.autoSortEnabled);
                    // No count is written for tabNames or tabIcons, while the decoder reads
                    // exactly 64 of each. Both arrays must therefore hold 64 non-null strings;
                    // sendUpdateWarehouse meets this by looping 64 times and writing "" for null.
                    for (String name : p.tabNames) buf.m_130070_(name);
                    for (String icon : p.tabIcons) buf.m_130070_(icon);
                    buf.m_130077_(p.targetUuid);
                    buf.m_130070_(p.targetName);
                    buf.writeInt(p.lockedMap.size());
                    for (Map.Entry<String, String> entry : p.lockedMap.entrySet()) {
                        buf.m_130070_(entry.getKey());
                        buf.m_130070_(entry.getValue());
                    }
                    buf.writeInt(p.items.size());
                    for (ItemStack stack : p.items) buf.m_130055_(stack);
                },
                buf -> {
                    int activeTab = buf.readInt();
                    int unlockedTabs = buf.readInt();
                    boolean autoSort = buf.readBoolean();
                    // The fixed 64 must match the 64 iterations in sendUpdateWarehouse. A
                    // different tab array size would shift every later field.
                    String[] names = new String[64];
                    for (int i = 0; i < 64; i++) names[i] = buf.m_130277_();
                    String[] icons = new String[64];
                    for (int i = 0; i < 64; i++) icons[i] = buf.m_130277_();
                    UUID targetUuid = buf.m_130259_();
                    String targetName = buf.m_130277_();
                    Map<String, String> lockedMap = new HashMap<>();
                    // Each entry is a key read followed by a value read, in argument order. A
                    // count of zero gives an empty map.
                    for (int n = buf.readInt(); n > 0; n--) lockedMap.put(buf.m_130277_(), buf.m_130277_());
                    List<ItemStack> items = new ArrayList<>();
                    // The item count comes from the stream; sendUpdateWarehouse writes
                    // totalWarehouseSlots here, so the list has one stack per slot in slot order.
                    for (int n = buf.readInt(); n > 0; n--) items.add(buf.m_130267_());
                    return new UpdateWarehousePayload(activeTab, unlockedTabs, autoSort, names, icons, targetUuid,
                            targetName, lockedMap, items);
                });
        @Override public Type<UpdateWarehousePayload> type() { return TYPE; }
    }

    public record SyncGlobalSearchPayload(List<WarehouseMenu.GlobalSearchEntry> entries) implements CustomPacketPayload {
        public static final Type<SyncGlobalSearchPayload> TYPE = new Type<>(SYNC_GLOBAL_SEARCH);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncGlobalSearchPayload> CODEC = StreamCodec.of(
                (buf, p) -> writeGlobalSearchEntries(buf, p.entries),
                buf -> {
                    List<WarehouseMenu.GlobalSearchEntry> entries = new ArrayList<>();
                    for (int n = buf.readInt(); n > 0; n--) {
                        // Per entry a stack, then its tab index, as writeGlobalSearchEntries
                        // writes them; the encoder above reuses that method so the layout is
                        // defined once.
                        entries.add(new WarehouseMenu.GlobalSearchEntry(buf.m_130267_(), buf.readInt()));
                    }
                    return new SyncGlobalSearchPayload(entries);
                });
        @Override public Type<SyncGlobalSearchPayload> type() { return TYPE; }
    }

    public record SyncThemePayload(String themeName) implements CustomPacketPayload {
        public static final Type<SyncThemePayload> TYPE = new Type<>(SYNC_THEME);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncThemePayload> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.themeName, 32), buf -> new SyncThemePayload(buf.m_130136_(32)));
        @Override public Type<SyncThemePayload> type() { return TYPE; }
    }

    /**
     * One denomination of a currency group: the item id string and the long value of one such
     * item.
     */
    public record CurrencyEntry(String item, long value) {}

    /**
     * Mirrors sendConfigSync field by field: grid and tab limits, lock and unlock settings,
     * auction and marketplace limits, currency groups, then anti-snipe and buyout flags.
     */
    public record SyncConfigPayload(int columns, int rows, int maxTabs, String lockMethod, String unlockItem,
            boolean enableCraftingGrid, boolean enableTrashSlot, int maxSlotStackSize, boolean auctionsEnabled,
            int minBidIncrement, double listingFeePerHour, int maxMarketplaceListingsPerShop,
            int maxAuctionHouseListings, int maxMarketplaces, boolean allowAnon, boolean useDefaultCurrencies,
            Map<String, List<CurrencyEntry>> currencyGroups, boolean antiSnipe, int antiSnipeWin, int antiSnipeExt,
            boolean allowBuyout, boolean restrictServerOrders) implements CustomPacketPayload {
        public static final Type<SyncConfigPayload> TYPE = new Type<>(SYNC_CONFIG);
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncConfigPayload> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.columns);
                    buf.writeInt(p.rows);
                    buf.writeInt(p.maxTabs);
                    buf.m_130070_(p.lockMethod);
                    buf.m_130070_(p.unlockItem);
                    buf.writeBoolean(p.enableCraftingGrid);
                    buf.writeBoolean(p.enableTrashSlot);
                    buf.writeInt(p.maxSlotStackSize);
                    buf.writeBoolean(p.auctionsEnabled);
                    buf.writeInt(p.minBidIncrement);
                    buf.writeDouble(p.listingFeePerHour);
                    buf.writeInt(p.maxMarketplaceListingsPerShop);
                    buf.writeInt(p.maxAuctionHouseListings);
                    buf.writeInt(p.maxMarketplaces);
                    buf.writeBoolean(p.allowAnon);
                    buf.writeBoolean(p.useDefaultCurrencies);
                    buf.writeInt(p.currencyGroups.size());
                    for (Map.Entry<String, List<CurrencyEntry>> entry : p.currencyGroups.entrySet()) {
                        buf.m_130070_(entry.getKey());
                        buf.writeInt(entry.getValue().size());
                        for (CurrencyEntry d : entry.getValue()) {
                            buf.m_130070_(d.item);
                            buf.writeLong(d.value);
                        }
                    }
                    buf.writeBoolean(p.antiSnipe);
                    buf.writeInt(p.antiSnipeWin);
                    buf.writeInt(p.antiSnipeExt);
                    buf.writeBoolean(p.allowBuyout);
                    buf.writeBoolean(p.restrictServerOrders);
                },
                buf -> {
                    int columns = buf.readInt();
                    int rows = buf.readInt();
                    int maxTabs = buf.readInt();
                    String lockMethod = buf.m_130277_();
                    String unlockItem = buf.m_130277_();
                    boolean crafting = buf.readBoolean();
                    boolean trash = buf.readBoolean();
                    int maxStack = buf.readInt();
                    boolean auctions = buf.readBoolean();
                    int minBid = buf.readInt();
                    double fee = buf.readDouble();
                    int maxShop = buf.readInt();
                    int maxAH = buf.readInt();
                    int maxMarketplaces = buf.readInt();
                    boolean allowAnon = buf.readBoolean();
                    boolean useDefault = buf.readBoolean();
                    Map<String, List<CurrencyEntry>> groups = new HashMap<>();
                    for (int n = buf.readInt(); n > 0; n--) {
                        List<CurrencyEntry> denominations = new ArrayList<>();
                        // The group name is read before its denomination count, as the encoder
                        // writes the key first.
                        groups.put(buf.m_130277_(), denominations);
                        for (int m = buf.readInt(); m > 0; m--) {
                            denominations.add(new CurrencyEntry(buf.m_130277_(), buf.readLong()));
                        }
                    }
                    // The last five values are read inside the argument list, left to right:
                    // antiSnipe, antiSnipeWin, antiSnipeExt, allowBuyout, restrictServerOrders.
                    // This follows the currency groups, matching the encoder's final five writes.
                    return new SyncConfigPayload(columns, rows, maxTabs, lockMethod, unlockItem, crafting, trash,
                            maxStack, auctions, minBid, fee, maxShop, maxAH, maxMarketplaces, allowAnon, useDefault,
                            groups, buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                            buf.readBoolean());
                });
        @Override public Type<SyncConfigPayload> type() { return TYPE; }
    }

    /**
     * Each receiver decodes its fields from buf inside the handler, so the queued task captures
     * only plain values. The task then runs through context.queue and checks the player's open
     * menu in f_36096_. Packets arriving while no WarehouseMenu is open are dropped with no reply,
     * apart from the companion-menu case of CHANGE_TAB.
     */
    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_TAB, (buf, context) -> {
            // The tab index is read before queuing. Nothing else is read from buf after the
            // handler returns.
            int newTab = buf.readInt();
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    // After the server-side tab change a full snapshot is sent back, so the client
                    // shows the new tab's slots.
                    menu.changeTabOnServer(newTab);
                    sendUpdateWarehouse(player, menu);
                } else if (player.f_36096_ != null) {
                    // Menus from companion mods are switched by reflection
                    String className = player.f_36096_.getClass().getName();
                    // Only these two exact class names are handled. The lookup needs a public
                    // changeTabOnServer(int) on that class. Any exception, such as a missing
                    // method, is printed and swallowed, and this path sends no warehouse update.
                    if (className.equals("com.rpgauctionhouse.inventory.AuctionHouseMenu")
                            || className.equals("com.rpgmarketplace.inventory.MarketplaceShopMenu")) {
                        try {
                            Method changeTabMethod = player.f_36096_.getClass()
                                    .getMethod("changeTabOnServer", int.class);
                            changeTabMethod.invoke(player.f_36096_, newTab);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), RENAME_TAB, (buf, context) -> {
            int tabIndex = buf.readInt();
            // The 32 here must equal the limit used by sendRenameTab when writing.
            String name = buf.m_130136_(32);
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    menu.renameTabOnServer(tabIndex, name);
                    sendUpdateWarehouse(player, menu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), SORT_TAB, (buf, context) -> {
            String modeStr = buf.m_130277_();
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    try {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // SortMode constant. The catch then skips both the sort and the update
                        // packet, so an unknown mode changes nothing.
                        WarehouseMenu.SortMode mode = WarehouseMenu.SortMode.valueOf(modeStr);
                        menu.sortActiveTab(mode);
                        sendUpdateWarehouse(player, menu);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
        });

        // QUICK_DEPOSIT carries no fields; the buffer is not read.
        NetworkManager.registerReceiver(NetworkManager.c2s(), QUICK_DEPOSIT, (buf, context) -> {
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    menu.quickDeposit();
                    sendUpdateWarehouse(player, menu);
                }
            });
        });

        // Like quick deposit, this has no payload and answers with a full warehouse snapshot after
        // the menu acts.
        NetworkManager.registerReceiver(NetworkManager.c2s(), QUICK_RESTOCK, (buf, context) -> {
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    menu.quickRestock();
                    sendUpdateWarehouse(player, menu);
                }
            });
        });

        // The boolean is decoded before queuing and handed to the menu unchanged.
        NetworkManager.registerReceiver(NetworkManager.c2s(), TOGGLE_AUTO_SORT, (buf, context) -> {
            boolean enabled = buf.readBoolean();
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    menu.toggleAutoSortOnServer(enabled);
                    sendUpdateWarehouse(player, menu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), SET_TAB_ICON, (buf, context) -> {
            int tabIndex = buf.readInt();
            // The 128 must stay equal to the one sendSetTabIcon writes with.
            String icon = buf.m_130136_(128);
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    menu.setTabIconOnServer(tabIndex, icon);
                    sendUpdateWarehouse(player, menu);
                }
            });
        });

        // The reply is a SYNC_GLOBAL_SEARCH packet rather than a warehouse snapshot.
        NetworkManager.registerReceiver(NetworkManager.c2s(), REQUEST_GLOBAL_SEARCH, (buf, context) -> {
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    sendGlobalSearch(player, menu);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_THEME, (buf, context) -> {
            String themeName = buf.m_130136_(32);
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                if (player.f_36096_ instanceof WarehouseMenu menu) {
                    // No UPDATE_WAREHOUSE is sent after a theme change, unlike the other
                    // receivers.
                    menu.changeThemeOnServer(themeName);
                }
            });
        });
    }

    /**
     * Writes the same layout UpdateWarehousePayload decodes. For example, 3 locked entries and 54
     * slots give three ints and a boolean, 128 strings, the uuid and name, the int 3 with six
     * strings, then the int 54 and 54 stacks.
     */
    public static void sendUpdateWarehouse(ServerPlayer player, WarehouseMenu menu) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(menu.activeTab);
        buf.writeInt(menu.unlockedTabs);
        buf.writeBoolean(menu.autoSortEnabled);

        // Always exactly 64 names and 64 icons, matching the decoder's fixed loops. A null becomes
        // "" so every position is written.
        for (int i = 0; i < 64; i++) {
            String name = menu.tabNames[i];
            buf.m_130070_(name != null ? name : "");
        }
        for (int i = 0; i < 64; i++) {
            String icon = menu.tabIcons[i];
            buf.m_130070_(icon != null ? icon : "");
        }

        buf.m_130077_(menu.targetUuid);
        buf.m_130070_(menu.targetName);

        // Locked slots come from DatabaseManager for the warehouse owner's uuid on every call, not
        // from state held by the menu.
        Map<String, String> lockedMap = DatabaseManager.getLockedSlots(menu.targetUuid);
        buf.writeInt(lockedMap.size());
        for (Map.Entry<String, String> entry : lockedMap.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.m_130070_(entry.getValue());
        }

        // Contents of every warehouse slot
        buf.writeInt(menu.totalWarehouseSlots);
        // Slot indexes 0 to totalWarehouseSlots minus one are read from f_38839_, so that list
        // must hold at least that many entries.
        for (int i = 0; i < menu.totalWarehouseSlots; i++) {
            buf.m_130055_(menu.f_38839_.get(i).m_7993_());
        }

        NetworkManager.sendToPlayer(player, UPDATE_WAREHOUSE, buf);
    }

    /**
     * Client-side; the server answers through the CHANGE_TAB receiver with an UPDATE_WAREHOUSE
     * snapshot when a WarehouseMenu is open.
     */
    public static void sendChangeTab(int tabIndex) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(tabIndex);
        NetworkManager.sendToServer(CHANGE_TAB, buf);
    }

    public static void sendRenameTab(int tabIndex, String newName) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(tabIndex);
        // The 32 here must stay equal to the receiver's m_130136_(32).
        buf.m_130072_(newName, 32);
        NetworkManager.sendToServer(RENAME_TAB, buf);
    }

    public static void sendSetTabIcon(int tabIndex, String icon) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(tabIndex);
        buf.m_130072_(icon, 128);
        NetworkManager.sendToServer(SET_TAB_ICON, buf);
    }

    public static void sendRequestGlobalSearch() {
        // Sends an empty buffer. The server replies with every stored stack of the open warehouse,
        // or ignores the request if no WarehouseMenu is open.
        NetworkManager.sendToServer(REQUEST_GLOBAL_SEARCH, new FriendlyByteBuf(Unpooled.buffer()));
    }

    /**
     * Sends every non-empty stack of every unlocked tab of the menu's target, with its tab index.
     */
    public static void sendGlobalSearch(ServerPlayer player, WarehouseMenu menu) {
        // The active tab is saved first, so the database holds what the open menu shows.
        menu.saveActiveTabToDatabase();
        // Tabs are read from the database in index order. With unlockedTabs of 3, tabs 0, 1 and 2
        // are each fetched with totalWarehouseSlots slots. A stack found in tab 2 becomes an entry
        // with tabIndex 2.
        List<WarehouseMenu.GlobalSearchEntry> entries = new ArrayList<>();
        for (int t = 0; t < menu.unlockedTabs; t++) {
            for (ItemStack stack : DatabaseManager.getItems(menu.targetUuid, t, menu.totalWarehouseSlots)) {
                if (!stack.m_41619_()) {
                    entries.add(new WarehouseMenu.GlobalSearchEntry(stack, t));
                }
            }
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        writeGlobalSearchEntries(buf, entries);
        NetworkManager.sendToPlayer(player, SYNC_GLOBAL_SEARCH, buf);
    }

    /**
     * Used both by sendGlobalSearch and by SyncGlobalSearchPayload's encoder. The layout is a
     * count, then for each entry its stack followed by its int tab index.
     */
    private static void writeGlobalSearchEntries(FriendlyByteBuf buf, List<WarehouseMenu.GlobalSearchEntry> entries) {
        buf.writeInt(entries.size());
        for (WarehouseMenu.GlobalSearchEntry entry : entries) {
            buf.m_130055_(entry.stack);
            buf.writeInt(entry.tabIndex);
        }
    }

    public static void sendSortTab(WarehouseMenu.SortMode mode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Sent by constant name, so the server's valueOf maps it back. Both sides use the same
        // enum.
        buf.m_130070_(mode.name());
        NetworkManager.sendToServer(SORT_TAB, buf);
    }

    public static void sendQuickDeposit() {
        NetworkManager.sendToServer(QUICK_DEPOSIT, new FriendlyByteBuf(Unpooled.buffer()));
    }

    public static void sendQuickRestock() {
        NetworkManager.sendToServer(QUICK_RESTOCK, new FriendlyByteBuf(Unpooled.buffer()));
    }

    public static void sendToggleAutoSort(boolean enabled) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBoolean(enabled);
        NetworkManager.sendToServer(TOGGLE_AUTO_SORT, buf);
    }

    /**
     * For each configured group, writes the group name, the warehouse balance from
     * GalreRiaMod.getAPI().countCurrency, the inventory balance, then an icon id. This is the
     * layout SyncCurrencyBalancesPayload decodes.
     */
    public static void sendCurrencyBalances(ServerPlayer player) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        Map<String, ModConfig.CurrencyGroup> currencyGroups = ModConfig.get().currencyGroups;
        buf.writeInt(currencyGroups.size());

        for (String groupName : currencyGroups.keySet()) {
            long whBal = GalreRiaMod.getAPI().countCurrency(player.m_20148_(), groupName);
            long invBal = countInventoryCurrency(player, groupName);
            
            buf.m_130070_(groupName);
            buf.writeLong(whBal);
            buf.writeLong(invBal);
            
            // Icon item is the group's first denomination
            String iconItem = "";
            // When the group has no denominations the icon id stays "", so a string is always
            // written and the decoder stays aligned.
            ModConfig.CurrencyGroup group = currencyGroups.get(groupName);
            if (group != null && !group.denominations.isEmpty()) {
                iconItem = group.denominations.get(0).item;
            }
            buf.m_130070_(iconItem);
        }
        NetworkManager.sendToPlayer(player, SYNC_CURRENCY_BALANCES, buf);
    }

    /**
     * Walks every inventory slot and turns each non-empty stack's item into its registry id
     * string. The first denomination with that id adds count times value. For example, stacks of
     * 64 and 5 of a value-1 coin plus 12 of a value-9 coin give 69 + 108 = 177. An unknown group
     * name returns 0.
     */
    private static long countInventoryCurrency(ServerPlayer player, String groupName) {
        ModConfig.CurrencyGroup group = ModConfig.get().currencyGroups.get(groupName);
        if (group == null) return 0;

        long total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                for (ModConfig.CurrencyDenomination denom : group.denominations) {
                    if (denom.item.equals(itemId)) {
                        // The int stack count is widened to long before multiplying by the long
                        // value, so the product and total do not wrap at int range. The break
                        // stops one stack from matching more than one denomination.
                        total += stack.m_41613_() * denom.value;
                        break;
                    }
                }
            }
        }
        return total;
    }

    public static void sendAveragePrices(ServerPlayer player) {
        // Nothing is sent when no price provider is set or it returns null. The layout is the
        // nested one that SyncAveragePricesPayload decodes.
        if (GalreRiaMod.averagePriceProvider != null) {
            java.util.Map<String, java.util.Map<String, Double>> prices = GalreRiaMod.averagePriceProvider.get();
            if (prices != null) {
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                buf.writeInt(prices.size());
                for (java.util.Map.Entry<String, java.util.Map<String, Double>> entry : prices.entrySet()) {
                    buf.m_130070_(entry.getKey());
                    java.util.Map<String, Double> innerMap = entry.getValue();
                    buf.writeInt(innerMap.size());
                    for (java.util.Map.Entry<String, Double> innerEntry : innerMap.entrySet()) {
                        buf.m_130070_(innerEntry.getKey());
                        buf.writeDouble(innerEntry.getValue());
                    }
                }
                NetworkManager.sendToPlayer(player, SYNC_AVERAGE_PRICES, buf);
            }
        }
    }
    /**
     * The 32 limit matches SyncThemePayload's read of the theme name.
     */
    public static void sendSyncTheme(ServerPlayer player, String themeName) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(themeName, 32);
        NetworkManager.sendToPlayer(player, SYNC_THEME, buf);
    }

    /**
     * Client-side; the CHANGE_THEME receiver reads the name with the same 32 and applies it only
     * when a WarehouseMenu is open.
     */
    public static void sendChangeTheme(String themeName) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(themeName, 32);
        NetworkManager.sendToServer(CHANGE_THEME, buf);
    }
    

    /**
     * Writes fields in the exact order SyncConfigPayload reads them. The config names differ from
     * the record's: maxMarketplacesPerPlayer is read as maxMarketplaces, allowAnonymousAuctions as
     * allowAnon, and antiSnipeWindowSeconds as antiSnipeWin.
     */
    public static void sendConfigSync(ServerPlayer player) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        com.galreria.storage.config.ModConfig config = com.galreria.storage.config.ModConfig.get();
        buf.writeInt(config.columns);
        buf.writeInt(config.rows);
        buf.writeInt(config.maxTabs);
        buf.m_130070_(config.lockMethod);
        buf.m_130070_(config.unlockItem);
        buf.writeBoolean(config.enableCraftingGrid);
        buf.writeBoolean(config.enableTrashSlot);
        buf.writeInt(config.maxSlotStackSize);

        buf.writeBoolean(config.auctionsEnabled);
        buf.writeInt(config.minBidIncrement);
        buf.writeDouble(config.listingFeePerHour);
        buf.writeInt(config.maxMarketplaceListingsPerShop);
        buf.writeInt(config.maxAuctionHouseListings);
        buf.writeInt(config.maxMarketplacesPerPlayer);
        buf.writeBoolean(config.allowAnonymousAuctions);

        buf.writeBoolean(config.useDefaultCurrencies);
        // Writes the group count, then for each group its name, its denomination count, and each
        // item id with its long value.
        buf.writeInt(config.currencyGroups.size());
        for (java.util.Map.Entry<String, com.galreria.storage.config.ModConfig.CurrencyGroup> entry : config.currencyGroups.entrySet()) {
            buf.m_130070_(entry.getKey());
            com.galreria.storage.config.ModConfig.CurrencyGroup g = entry.getValue();
            buf.writeInt(g.denominations.size());
            for (com.galreria.storage.config.ModConfig.CurrencyDenomination d : g.denominations) {
                buf.m_130070_(d.item);
                buf.writeLong(d.value);
            }
        }
        // These five fields come after the currency groups and are the last values the decoder
        // reads, in this same order.
        buf.writeBoolean(config.antiSnipeEnabled);
        buf.writeInt(config.antiSnipeWindowSeconds);
        buf.writeInt(config.antiSnipeExtendSeconds);
        buf.writeBoolean(config.allowAuctionBuyout);
        buf.writeBoolean(config.restrictServerOrdersFromBrowse);

        NetworkManager.sendToPlayer(player, SYNC_CONFIG, buf);
    }
}
