/*
 * Adapts the shared PlatformHelper contract to NeoForge through Architectury: content
 * registration, payload networking, extended menus and two event hooks. Each register method
 * splits a "namespace:path" id, then fetches or lazily creates the DeferredRegister for that
 * namespace and registry from a static map, and returns the supplier that register yields. Because
 * the maps are static, every instance shares them, and a namespace gets one DeferredRegister per
 * registry however many ids use it. Networking and menu methods delegate to Architectury's
 * NetworkManager and MenuRegistry, adapting buffer and player types on the way.
 */
package com.galreria.storage.neoforge.platform;

import com.galreria.storage.platform.PlatformHelper;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.utils.Env;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * NeoForge implementation of PlatformHelper.
 *
 * Registration flow: a DeferredRegister is created lazily per namespace and
 * registry, and is registered as soon as it is created. Calling
 * registerBlock/Item/etc. adds the supplier to that DeferredRegister and
 * returns its registry supplier.
 */
public class NeoForgePlatformHelper implements PlatformHelper {

    /** One DeferredRegister<X> per registry per namespace. */
    private static final Map<String, DeferredRegister<Block>>                  BLOCKS        = new ConcurrentHashMap<>();
    /**
     * These maps are keyed by namespace. ConcurrentHashMap.computeIfAbsent runs its creation
     * lambda at most once per key, so a namespace never gets two registers for the same registry.
     */
    private static final Map<String, DeferredRegister<Item>>                   ITEMS         = new ConcurrentHashMap<>();
    private static final Map<String, DeferredRegister<BlockEntityType<?>>>     BLOCK_ENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, DeferredRegister<MenuType<?>>>            MENUS         = new ConcurrentHashMap<>();

    /**
     * Registration hook called from GalreRiaModNeoForge.
     */
    public static void registerAll() {
        // Nothing to do: each DeferredRegister is registered when it is created.
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private static String[] splitId(String id) {
        // The id is split at the first colon only. "galreria:crate" gives ["galreria",
        // "crate"], and "a:b:c" gives ["a", "b:c"].
        int idx = id.indexOf(':');
        // A bare id with no colon falls back to the "galreria" namespace. For example, "crate"
        // gives ["galreria", "crate"].
        return idx >= 0 ? new String[]{id.substring(0, idx), id.substring(idx + 1)}
                        : new String[]{"galreria", id};
    }

    /**
     * Calling register() inside the computeIfAbsent lambda hooks each register up once, at
     * creation, which is why registerAll has nothing left to do. A later lookup for the same
     * namespace returns the cached instance without registering it again.
     */
    private static DeferredRegister<Block> blocks(String ns) {
        return BLOCKS.computeIfAbsent(ns, k -> {
            DeferredRegister<Block> dr = DeferredRegister.create(k, Registries.BLOCK);
            dr.register(); // flush immediately
            return dr;
        });
    }

    /**
     * Same create-once-and-register pattern as blocks, for the item registry.
     */
    private static DeferredRegister<Item> items(String ns) {
        return ITEMS.computeIfAbsent(ns, k -> {
            DeferredRegister<Item> dr = DeferredRegister.create(k, Registries.ITEM);
            dr.register();
            return dr;
        });
    }

    private static DeferredRegister<BlockEntityType<?>> blockEntities(String ns) {
        return BLOCK_ENTITIES.computeIfAbsent(ns, k -> {
            DeferredRegister<BlockEntityType<?>> dr = DeferredRegister.create(k, Registries.BLOCK_ENTITY_TYPE);
            dr.register();
            return dr;
        });
    }

    /**
     * Same pattern for menu types; registerMenu is the only caller.
     */
    private static DeferredRegister<MenuType<?>> menus(String ns) {
        return MENUS.computeIfAbsent(ns, k -> {
            DeferredRegister<MenuType<?>> dr = DeferredRegister.create(k, Registries.MENU);
            dr.register();
            return dr;
        });
    }

    // -------------------------------------------------------------------------
    // Content registration
    // -------------------------------------------------------------------------

    @Override
    public <T extends Block> Supplier<T> registerBlock(String id, Supplier<T> blockSupplier) {
        // For "galreria:crate" this adds path "crate" to the galreria block register. The caller
        // gets back the supplier the DeferredRegister returns, not blockSupplier itself.
        String[] p = splitId(id);
        return blocks(p[0]).register(p[1], blockSupplier);
    }

    @Override
    public <T extends Item> Supplier<T> registerItem(String id, Supplier<T> itemSupplier) {
        // An id without a colon, such as "wand", lands in the galreria namespace through splitId.
        String[] p = splitId(id);
        return items(p[0]).register(p[1], itemSupplier);
    }

    @Override
    public <T extends BlockEntityType<?>> Supplier<T> registerBlockEntity(String id, Supplier<T> beSupplier) {
        // Same split-and-register flow as registerBlock, for block entity types.
        String[] p = splitId(id);
        return blockEntities(p[0]).register(p[1], beSupplier);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityFactory<T> factory, Block... blocks) {
        // Builds the type directly and does not register it. Set.of throws if blocks holds a null
        // or the same block twice, so each block must appear once.
        return new BlockEntityType<T>(factory::create, Set.of(blocks));
    }

    @Override
    public <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenu(
            String id, MenuFactory<T> factory) {
        // The supplier builds the extended menu type lazily. Its factory wraps the raw buffer in a
        // RegistryFriendlyByteBuf bound to the opening player's registry access, so the factory
        // can read registry-aware data written by openMenu's saveExtraData.
        String[] p = splitId(id);
        return menus(p[0]).register(p[1], () -> MenuRegistry.ofExtended(
                (syncId, inventory, buf) ->
                        factory.create(syncId, inventory, new RegistryFriendlyByteBuf(buf, inventory.player.registryAccess()))));
    }

    // -------------------------------------------------------------------------
    // Networking
    // -------------------------------------------------------------------------

    @Override
    public <T extends CustomPacketPayload> void registerServerReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler) {
        // Client-to-server direction. The cast assumes the context player is a ServerPlayer, and
        // it throws if any other player type arrives.
        NetworkManager.registerReceiver(NetworkManager.c2s(), type, codec,
                (payload, context) -> handler.handle(payload, (ServerPlayer) context.getPlayer()));
    }

    @Override
    public <T extends CustomPacketPayload> void registerClientReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler) {
        // Server-to-client direction. The handler receives the context player only when it is a
        // ServerPlayer and null otherwise, so client-side handlers should not rely on that
        // argument.
        NetworkManager.registerReceiver(NetworkManager.s2c(), type, codec,
                (payload, context) -> handler.handle(payload,
                    context.getPlayer() instanceof ServerPlayer sp ? sp : null));
    }

    @Override
    public <T extends CustomPacketPayload> void registerS2CPayload(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // Only register the payload type on a dedicated server environment
        if (Platform.getEnvironment() == Env.SERVER) {
            // Declares the type and codec so that sendToPlayer can encode this payload on a
            // dedicated server.
            NetworkManager.registerS2CPayloadType(type, codec);
        }
    }

    @Override
    public <T extends CustomPacketPayload> void registerC2SPayload(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // Intentionally empty.
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Encoding depends on the payload's type having been registered first through one of the
        // methods above.
        NetworkManager.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        NetworkManager.sendToServer(payload);
    }

    // -------------------------------------------------------------------------
    // Menus
    // -------------------------------------------------------------------------

    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider) {
        // Wraps the platform-neutral provider in Architectury's ExtendedMenuProvider. Whatever
        // saveExtraData writes travels with the open-menu request and is read back by the factory
        // built in registerMenu.
        MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
            @Override public void saveExtraData(FriendlyByteBuf buf) {
                // writeBuffer needs registry access. A buffer that already has it is passed
                // through as is, and a plain one is wrapped with this player's registry access.
                if (buf instanceof RegistryFriendlyByteBuf rBuf) {
                    provider.writeBuffer(rBuf);
                } else {
                    // Si llega un FriendlyByteBuf normal, lo envolvemos
                    RegistryFriendlyByteBuf rBuf = new RegistryFriendlyByteBuf(buf, player.registryAccess());
                    provider.writeBuffer(rBuf);
                }
            }
            @Override public Component getDisplayName() { return provider.getDisplayName(); }
            // The Player argument is dropped because the provider's createMenu takes only the sync
            // id and the inventory.
            @Override public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player p) {
                return provider.createMenu(syncId, inv);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Events
    // -------------------------------------------------------------------------

    @Override
    public void registerPlayerJoin(Consumer<ServerPlayer> listener) {
        // Each call adds a new listener, so registering the same listener twice runs it twice per
        // join.
        PlayerEvent.PLAYER_JOIN.register(p -> listener.accept(p));
    }

    @Override
    public void registerServerStarting(Consumer<MinecraftServer> listener) {
        // Runs beside the entry point's own SERVER_STARTING listener, which stores the server and
        // opens the database. This wrapper registers an extra listener and does not replace that
        // one.
        LifecycleEvent.SERVER_STARTING.register(server -> listener.accept(server));
    }
}
