/*
 * Implements the platform abstraction on Fabric by routing registration, networking, menu opening
 * and event hooks to Architectury. Ids in "namespace:path" form are split, and each namespace gets
 * one deferred register per registry kind, created and hooked in on first use and kept in static
 * maps shared by all instances. Menus use Architectury's extended menus, so openMenu writes extra
 * data into a buffer and the factory set up in registerMenu reads it back on the client as a
 * registry-aware buffer. Packet receivers adapt Architectury's context into the platform's
 * handler, which takes the payload and a ServerPlayer.
 */
package com.galreria.storage.fabric.platform;

import com.galreria.storage.platform.PlatformHelper;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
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
 * Fabric implementation of {@link PlatformHelper}, backed by Architectury deferred registries,
 * menu registry and network manager.
 */
public class FabricPlatformHelper implements PlatformHelper {

    // Namespace→registry maps
    private static final Map<String, DeferredRegister<Block>> BLOCKS = new ConcurrentHashMap<>();
    /**
     * Static, so every instance and every call shares one register per namespace;
     * ConcurrentHashMap's computeIfAbsent is atomic, so a namespace's register is created and
     * hooked in only once.
     */
    private static final Map<String, DeferredRegister<Item>> ITEMS = new ConcurrentHashMap<>();
    private static final Map<String, DeferredRegister<BlockEntityType<?>>> BLOCK_ENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, DeferredRegister<MenuType<?>>> MENUS = new ConcurrentHashMap<>();

    /** No-op: deferred registries are created lazily per-namespace. */
    public static void registerAll() {
        // No initialization required — registries are accessed via blocks()/items()/etc.
    }

    /** Splits "namespace:path" or defaults namespace to "galreria". */
    private static String[] splitId(String id) {
        // Only the first colon splits: "a:b:c" gives namespace "a" and path "b:c", and "vault"
        // with no colon gives {"galreria", "vault"}.
        int idx = id.indexOf(':');
        return idx >= 0
                ? new String[] { id.substring(0, idx), id.substring(idx + 1) }
                : new String[] { "galreria", id };
    }

    private static DeferredRegister<Block> blocks(String ns) {
        return BLOCKS.computeIfAbsent(ns, k -> {
            DeferredRegister<Block> dr = DeferredRegister.create(k, Registries.BLOCK);
            // Calling register() here, inside the atomic computeIfAbsent, hooks each namespace's
            // register in exactly once; later entries are added to this same register.
            dr.register();
            return dr;
        });
    }

    private static DeferredRegister<Item> items(String ns) {
        return ITEMS.computeIfAbsent(ns, k -> {
            // Same once-per-namespace creation as blocks(), against the item registry.
            DeferredRegister<Item> dr = DeferredRegister.create(k, Registries.ITEM);
            dr.register();
            return dr;
        });
    }

    private static DeferredRegister<BlockEntityType<?>> blockEntities(String ns) {
        return BLOCK_ENTITIES.computeIfAbsent(ns, k -> {
            // Same once-per-namespace creation, against the block entity type registry.
            DeferredRegister<BlockEntityType<?>> dr = DeferredRegister.create(k, Registries.BLOCK_ENTITY_TYPE);
            dr.register();
            return dr;
        });
    }

    private static DeferredRegister<MenuType<?>> menus(String ns) {
        return MENUS.computeIfAbsent(ns, k -> {
            // Same once-per-namespace creation, against the menu registry.
            DeferredRegister<MenuType<?>> dr = DeferredRegister.create(k, Registries.MENU);
            dr.register();
            return dr;
        });
    }

    @Override
    public <T extends Block> Supplier<T> registerBlock(String id, Supplier<T> blockSupplier) {
        String[] p = splitId(id);
        // p[0] selects the namespace's register and p[1] becomes the entry path; the caller gets
        // the register's handle for the entry, not blockSupplier itself.
        return blocks(p[0]).register(p[1], blockSupplier);
    }

    @Override
    public <T extends Item> Supplier<T> registerItem(String id, Supplier<T> itemSupplier) {
        String[] p = splitId(id);
        return items(p[0]).register(p[1], itemSupplier);
    }

    @Override
    public <T extends BlockEntityType<?>> Supplier<T> registerBlockEntity(String id, Supplier<T> beSupplier) {
        String[] p = splitId(id);
        return blockEntities(p[0]).register(p[1], beSupplier);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityFactory<T> factory,
            Block... blocks) {
        // Only builds the type and registers nothing; factory::create adapts the platform factory
        // to the shape Fabric's builder expects.
        return FabricBlockEntityTypeBuilder.create(factory::create, blocks).build();
    }

    @Override
    public <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenu(String id,
            MenuFactory<T> factory) {
        String[] p = splitId(id);
        // The supplier runs when the register fires and yields an extended menu type. Its client
        // factory receives a plain buffer, which is wrapped with the player's registry access so
        // that factory can read the registry-dependent data that openMenu's writeBuffer produced.
        return menus(p[0]).register(
                p[1], () -> MenuRegistry.ofExtended((syncId, inventory, buf) ->
                        factory.create(syncId, inventory, new RegistryFriendlyByteBuf(buf, inventory.player.registryAccess()))));
    }

    // ── Unified Network Registration ────────────────────────────────────────────────────────

    @Override
    public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, NetworkHandler<T> handler) {
        // The cast assumes that client-to-server packets are handled on the server, where the
        // context player is a ServerPlayer.
        NetworkManager.registerReceiver(NetworkManager.c2s(), type, codec,
                (payload, context) -> handler.handle(payload, (ServerPlayer) context.getPlayer()));
    }

    @Override
    public <T extends CustomPacketPayload> void registerClientReceiver(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, NetworkHandler<T> handler) {
        NetworkManager.registerReceiver(NetworkManager.s2c(), type, codec,
                (payload, context) -> {
                    Player player = context.getPlayer();
                    // On a client the context player is not a ServerPlayer, so handlers registered
                    // here normally receive null and should not rely on the player argument.
                    handler.handle(payload, player instanceof ServerPlayer sp ? sp : null);
                });
    }

    @Override
    public <T extends CustomPacketPayload> void registerS2CPayload(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // The S2C payload type is registered only on a dedicated server
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
            // On a physical client nothing is registered here; in this class, only
            // registerClientReceiver deals with S2C types on that side.
            NetworkManager.registerS2CPayloadType(type, codec);
        }
    }

    @Override
    public <T extends CustomPacketPayload> void registerC2SPayload(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // No-op: the C2S payload type is registered together with its receiver
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Passes straight to Architectury's network manager with no side or registration check.
        NetworkManager.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        NetworkManager.sendToServer(payload);
    }

    // ── Menu System ─────────────────────────────────────────────────────────────────────────

    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider) {
        // Goes through Architectury's extended-menu path so that the bytes written in
        // saveExtraData reach the client factory created in registerMenu.
        MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
            @Override
            public void saveExtraData(FriendlyByteBuf buf) {
                // The buffer is reused when it already carries registry access; otherwise it is
                // wrapped with the opening player's registry access. Either way, writeBuffer
                // always receives a RegistryFriendlyByteBuf, matching what the client factory
                // reads.
                if (buf instanceof RegistryFriendlyByteBuf rBuf) {
                    provider.writeBuffer(rBuf);
                } else {
                    RegistryFriendlyByteBuf rBuf = new RegistryFriendlyByteBuf(buf, player.registryAccess());
                    provider.writeBuffer(rBuf);
                }
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player p) {
                // The Player argument is dropped, and the provider builds the menu from the sync
                // id and the inventory alone.
                return provider.createMenu(syncId, inv);
            }
        });
    }

    // ── Event Wiring ────────────────────────────────────────────────────────────────────────

    @Override
    public void registerPlayerJoin(Consumer<ServerPlayer> listener) {
        // The method reference adapts the Consumer to Architectury's listener type; each call adds
        // another listener, and no method here removes one.
        PlayerEvent.PLAYER_JOIN.register(listener::accept);
    }

    @Override
    public void registerServerStarting(Consumer<MinecraftServer> listener) {
        // Adds a server-starting listener alongside any others registered on the same Architectury
        // event, such as the entry point's database setup.
        LifecycleEvent.SERVER_STARTING.register(listener::accept);
    }
}
