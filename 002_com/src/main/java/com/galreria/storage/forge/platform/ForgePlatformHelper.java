/*
 * Collects blocks, items, block entity types, menus and network payloads in static lists and maps
 * while the mod initialises, then hands them to Forge later. onRegister creates and registers the
 * deferred objects when RegisterEvent fires. onCommonSetup builds the play-phase payload channel
 * from every packet registration present at that moment. The suppliers returned by the register
 * methods only yield a value after onRegister has stored it. Sending goes through the built
 * channel, falling back to vanilla custom payload packets while the channel does not exist yet,
 * and menus are opened with an extra buffer that the registered menu type decodes on the client.
 */
package com.galreria.storage.forge.platform;

import com.galreria.storage.platform.PlatformHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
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
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadProtocol;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge-Implementierung des PlatformHelpers.
 */
public class ForgePlatformHelper implements PlatformHelper {

    // ─── Deferred Registration ────────────────────────────────────────────────

    private static final List<RegistryEntry<Block>> BLOCKS = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists give onRegister a snapshot to iterate; an entry added after that
     * iteration is never created and never gets a value.
     */
    private static final List<RegistryEntry<Item>> ITEMS = new CopyOnWriteArrayList<>();
    private static final List<RegistryEntry<BlockEntityType<?>>> BLOCK_ENTITIES = new CopyOnWriteArrayList<>();
    private static final List<RegistryEntry<MenuType<?>>> MENUS = new CopyOnWriteArrayList<>();

    /** Interner Registry-Eintrag aus Namespace, ID und Supplier; liefert nach der Registrierung den Wert. */
    private static class RegistryEntry<T> implements Supplier<T> {
        final String namespace;
        final String id;
        final Supplier<T> supplier;
        /**
         * Stays null until onRegister assigns it; volatile so that a value written during
         * registration is seen by threads that call get() afterwards.
         */
        volatile T value;

        RegistryEntry(String fullId, Supplier<T> supplier) {
            // The id is split at the first colon. "a:b" gives namespace "a" and id "b", "a:b:c"
            // gives "a" and "b:c", and "b" alone falls back to namespace "galreria".
            int idx = fullId.indexOf(':');
            if (idx >= 0) {
                this.namespace = fullId.substring(0, idx);
                this.id = fullId.substring(idx + 1);
            } else {
                this.namespace = "galreria";
                this.id = fullId;
            }
            this.supplier = supplier;
        }

        @Override
        public T get() {
            // Calling get() before the matching registry event, for example from a static
            // initialiser, fails here instead of handing out null.
            if (value == null) {
                throw new IllegalStateException("Registry entry " + namespace + ":" + id + " has not been registered yet!");
            }
            return value;
        }
    }

    @Override
    public <T extends Block> Supplier<T> registerBlock(String id, Supplier<T> blockSupplier) {
        // Only the supplier is stored; the block itself is created later inside onRegister, so the
        // returned entry cannot be used until then.
        RegistryEntry<T> entry = new RegistryEntry<>(id, blockSupplier);
        BLOCKS.add((RegistryEntry) entry);
        return entry;
    }

    @Override
    public <T extends Item> Supplier<T> registerItem(String id, Supplier<T> itemSupplier) {
        RegistryEntry<T> entry = new RegistryEntry<>(id, itemSupplier);
        ITEMS.add((RegistryEntry) entry);
        return entry;
    }

    @Override
    public <T extends BlockEntityType<?>> Supplier<T> registerBlockEntity(String id, Supplier<T> beSupplier) {
        RegistryEntry<T> entry = new RegistryEntry<>(id, beSupplier);
        BLOCK_ENTITIES.add((RegistryEntry) entry);
        return entry;
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityFactory<T> factory, Block... blocks) {
        // Set.of throws on duplicate or null blocks, so each valid block must be passed exactly
        // once.
        return new BlockEntityType<>(factory::create, Set.of(blocks));
    }

    @Override
    public <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenu(
            String id, MenuFactory<T> factory) {
        // The menu type is built lazily too; its client-side factory wraps the raw buffer in a
        // RegistryFriendlyByteBuf using the opening player's registry access, matching the buffer
        // that openMenu writes on the server.
        RegistryEntry<MenuType<T>> entry = new RegistryEntry<>(id,
            () -> IForgeMenuType.create((syncId, inventory, buf) ->
                factory.create(syncId, inventory, new RegistryFriendlyByteBuf(buf, inventory.player.registryAccess()))));
        MENUS.add((RegistryEntry) entry);
        return entry;
    }

    /**
     * Wird auf dem Mod-Bus aufgerufen um alle deferred registrierten Objekte
     * zu instanziieren und in die Forge-Registries einzutragen.
     */
    public void onRegister(RegisterEvent event) {
        // Forge fires RegisterEvent once per registry, and each event.register call only runs its
        // consumer for the matching registry key, so each of the four loops runs in its own event.
        event.register(Registries.BLOCK, helper -> {
            for (RegistryEntry<Block> entry : BLOCKS) {
                // The supplier is invoked here, once per entry; an item supplier that calls a
                // block entry's get() depends on the block registry having been handled before the
                // item registry.
                Block block = entry.supplier.get();
                helper.register(Identifier.fromNamespaceAndPath(entry.namespace, entry.id), block);
                // Assigned only after helper.register returns, so if registration throws, get()
                // for this entry keeps failing.
                entry.value = block;
            }
        });

        event.register(Registries.ITEM, helper -> {
            for (RegistryEntry<Item> entry : ITEMS) {
                Item item = entry.supplier.get();
                helper.register(Identifier.fromNamespaceAndPath(entry.namespace, entry.id), item);
                entry.value = item;
            }
        });

        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
            for (RegistryEntry<BlockEntityType<?>> entry : BLOCK_ENTITIES) {
                BlockEntityType<?> type = entry.supplier.get();
                helper.register(Identifier.fromNamespaceAndPath(entry.namespace, entry.id), type);
                entry.value = type;
            }
        });

        event.register(Registries.MENU, helper -> {
            for (RegistryEntry<MenuType<?>> entry : MENUS) {
                MenuType<?> type = entry.supplier.get();
                helper.register(Identifier.fromNamespaceAndPath(entry.namespace, entry.id), type);
                entry.value = type;
            }
        });
    }

    // ─── Packet-Registrierung (CustomPacketPayload) ──────────────────────────

    private static class PacketRegistration<T extends CustomPacketPayload> {
        final CustomPacketPayload.Type<T> type;
        final StreamCodec<RegistryFriendlyByteBuf, T> codec;
        final NetworkHandler<T> handler;
        /**
         * True for client-to-server packets and false for server-to-client ones;
         * registerToProtocol uses it to pick the protocol direction.
         */
        final boolean server;

        PacketRegistration(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                           NetworkHandler<T> handler, boolean server) {
            this.type = type;
            this.codec = codec;
            this.handler = handler;
            this.server = server;
        }
    }

    /**
     * Keyed by payload type, so a later put for the same type replaces the earlier registration.
     */
    private static final Map<CustomPacketPayload.Type<?>, PacketRegistration<?>> PACKETS =
        new ConcurrentHashMap<>();
    /** Client-Handler-Map für s2c-Pakete */
    private static final Map<CustomPacketPayload.Type<?>, NetworkHandler<?>> CLIENT_HANDLERS =
        new ConcurrentHashMap<>();
    /**
     * Null until onCommonSetup has run; both send methods check it and use vanilla packets until
     * then.
     */
    private static volatile net.minecraftforge.network.Channel<CustomPacketPayload> CHANNEL;

    @Override
    public <T extends CustomPacketPayload> void registerServerReceiver(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler) {
        // put overwrites a payload-only registration for this type made earlier through
        // registerC2SPayload.
        PACKETS.put(type, new PacketRegistration<>(type, codec, handler, true));
    }

    @Override
    public <T extends CustomPacketPayload> void registerClientReceiver(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler) {
        // Handler wird in der map gespeichert und bei eingehenden s2c-Paketen ausgefuehrt
        CLIENT_HANDLERS.put(type, handler);
        // Like the server variant, this replaces any earlier payload-only entry for the same type.
        PACKETS.put(type, new PacketRegistration<>(type, codec, handler, false));
    }

    @Override
    public <T extends CustomPacketPayload> void registerS2CPayload(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // putIfAbsent keeps an existing receiver registration, so declaring the payload after its
        // receiver does not drop the handler, while declaring it first lets the receiver replace
        // it.
        PACKETS.putIfAbsent(type, new PacketRegistration<>(type, codec, null, false));
    }

    @Override
    public <T extends CustomPacketPayload> void registerC2SPayload(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // Same ordering rule as registerS2CPayload: an existing server receiver for this type
        // wins.
        PACKETS.putIfAbsent(type, new PacketRegistration<>(type, codec, null, true));
    }

    /** Baut den Payload-Channel beim FMLCommonSetupEvent auf dem Mod-Bus auf. */
    public void onCommonSetup(FMLCommonSetupEvent event) {
        var connection = ChannelBuilder.named(Identifier.fromNamespaceAndPath("galreria", "main"))
            .networkProtocolVersion(1)
            .payloadChannel();

        var playProtocol = connection.play();
        // Only registrations present at this point end up in the channel; later calls still change
        // the maps but not the built protocol.
        for (var reg : PACKETS.values()) {
            registerToProtocol(playProtocol, reg);
        }

        CHANNEL = (net.minecraftforge.network.Channel<CustomPacketPayload>) ((net.minecraftforge.network.ChannelBuildable<?>) playProtocol).build();
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void registerToProtocol(
            PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> playProtocol,
            PacketRegistration<T> reg) {
        if (reg.server) {
            playProtocol.serverbound().addMain(reg.type, reg.codec,
                (payload, context) -> {
                    // Payload-only registrations carry no handler, so such packets are decoded and
                    // then ignored on the server.
                    if (reg.handler != null) {
                        reg.handler.handle(payload, context.getSender());
                    }
                });
        } else {
            playProtocol.clientbound().addMain(reg.type, reg.codec,
                (payload, context) -> {
                    // Registrierten Handler verwenden, sonst aus der Client-Handler-Map holen
                    var h = (NetworkHandler<T>) (reg.handler != null ? reg.handler : CLIENT_HANDLERS.get(reg.type));
                    // When the registration has no handler, the client handler map is read as each
                    // packet arrives, so a handler added through registerClientReceiver after the
                    // channel was built is still found.
                    if (h != null) {
                        h.handle(payload, ClientAccess.getClientPlayer());
                    }
                });
        }
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        net.minecraftforge.network.Channel<CustomPacketPayload> ch = CHANNEL;
        if (ch != null) {
            // PLAYER.with targets only this player's connection.
            ch.send(payload, PacketDistributor.PLAYER.with(player));
        } else {
            // Before the channel exists, the payload goes out as a vanilla clientbound custom
            // payload packet on the player's own connection.
            player.connection.send(new ClientboundCustomPayloadPacket(payload));
        }
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        net.minecraftforge.network.Channel<CustomPacketPayload> ch = CHANNEL;
        if (ch != null) {
            ch.send(payload, PacketDistributor.SERVER.noArg());
        } else {
            // The fallback keeps the reference to the Minecraft client class inside ClientAccess
            // instead of in this method.
            ClientAccess.sendToServer(payload);
        }
    }

    /** Kapselt Client-only-Zugriffe auf die Minecraft-Instanz. */
    private static class ClientAccess {
        static void sendToServer(CustomPacketPayload payload) {
            // Uses the client's current play connection, so this path needs a connected client.
            Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
        }
        static ServerPlayer getClientPlayer() {
            return null;
        }
    }

    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider) {
        // Adapts the platform-neutral provider to vanilla's MenuProvider; the Player argument of
        // createMenu is dropped because the provider only takes the sync id and the inventory.
        player.openMenu(new net.minecraft.world.MenuProvider() {
            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int syncId, Inventory inventory, Player p) {
                return provider.createMenu(syncId, inventory);
            }
        }, buf -> {
            // The data written here is what the client-side factory from registerMenu reads back,
            // so writeBuffer and the menu factory must use the same field order.
            RegistryFriendlyByteBuf rBuf = new RegistryFriendlyByteBuf(buf, player.registryAccess());
            provider.writeBuffer(rBuf);
        });
    }

    @Override
    public void registerPlayerJoin(Consumer<ServerPlayer> listener) {
        // Each call adds a new listener, so registering the same consumer twice runs it twice per
        // login.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener((event) -> {
            var entity = event.getEntity();
            // Login events whose entity is not a ServerPlayer are skipped without calling the
            // consumer.
            if (entity instanceof ServerPlayer sp) {
                listener.accept(sp);
            }
        });
    }

    @Override
    public void registerServerStarting(Consumer<MinecraftServer> listener) {
        // Each call adds another listener to the global ServerStartingEvent bus, and the consumer
        // receives the server that is starting.
        ServerStartingEvent.BUS.addListener((event) -> {
            listener.accept(event.getServer());
        });
    }
}
