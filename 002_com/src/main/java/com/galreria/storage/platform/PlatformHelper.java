package com.galreria.storage.platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Platform abstraction helper interface.
 */
public interface PlatformHelper {

    // ═══════════════════════════════════════════════════════════════════════
    //  REGISTRATION
    // ═══════════════════════════════════════════════════════════════════════

    <T extends Block> Supplier<T> registerBlock(String name, Supplier<T> blockSupplier);

    <T extends Item> Supplier<T> registerItem(String name, Supplier<T> itemSupplier);

    <T extends BlockEntityType<?>> Supplier<T> registerBlockEntity(
            String name,
            Supplier<T> typeSupplier
    );

    // ═══════════════════════════════════════════════════════════════════════
    //  BLOCK ENTITY HELPERS
    // ═══════════════════════════════════════════════════════════════════════

    <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityFactory<T> factory,
            Block... blocks
    );

    /**
     * Functional interface for creating a BlockEntity.
     */
    interface BlockEntityFactory<T extends BlockEntity> {
        /**
         * The shape matches a block entity constructor taking position and state, so a constructor
         * reference like WarehouseChestBlockEntity::new fits.
         */
        T create(BlockPos pos, BlockState state);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  MENU
    // ═══════════════════════════════════════════════════════════════════════

    <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenu(
            String name,
            MenuFactory<T> factory
    );

    // ═══════════════════════════════════════════════════════════════════════
    //  NETWORK
    // ═══════════════════════════════════════════════════════════════════════

    interface NetworkHandler<T> {
        /**
         * The payload arrives already decoded by the codec given at registration. This one handler
         * shape serves both server and client receivers.
         */
        void handle(T payload, ServerPlayer player);
    }

    <T extends CustomPacketPayload> void registerServerReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler
    );

    <T extends CustomPacketPayload> void registerClientReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            NetworkHandler<T> handler
    );

    <T extends CustomPacketPayload> void registerS2CPayload(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec
    );

    <T extends CustomPacketPayload> void registerC2SPayload(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec
    );

    /**
     * The payload's type should first be registered for the server-to-client direction, through
     * registerS2CPayload or registerClientReceiver, with the codec that encodes it.
     */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /**
     * The payload's type should first be registered for the client-to-server direction, through
     * registerC2SPayload or registerServerReceiver.
     */
    void sendToServer(CustomPacketPayload payload);

    // ═══════════════════════════════════════════════════════════════════════
    //  MENU OPENING
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Open a menu (GUI) for a player.
     * @param player the server player to open the menu for
     * @param provider the menu provider providing the title and extra data writer
     */
    void openMenu(ServerPlayer player, MenuProvider provider);

    /**
     * Interface for providing menu title and extra buffer data.
     */
    interface MenuProvider {
        /**
         * The menu type to be opened.
         */
        MenuType<?> getMenuType();
        
        /**
         * Write extra data to the buffer that will be sent to the client.
         * This buffer is read by the MenuFactory.create method.
         */
        void writeBuffer(RegistryFriendlyByteBuf buf);
        
        /**
         * The title of the menu.
         */
        Component getDisplayName();
        
        /**
         * Create the server-side menu instance.
         */
        AbstractContainerMenu createMenu(int syncId, net.minecraft.world.entity.player.Inventory playerInventory);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  LIFECYCLE HOOKS
    // ═══════════════════════════════════════════════════════════════════════

    void registerPlayerJoin(Consumer<ServerPlayer> handler);

    /**
     * Handlers receive the server itself. They should only register work, since the server is
     * still starting.
     */
    void registerServerStarting(Consumer<MinecraftServer> handler);

    // ═══════════════════════════════════════════════════════════════════════
    //  MENU (continued)
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Platform-agnostic menu factory that receives the extra data buffer.
     */
    interface MenuFactory<T extends AbstractContainerMenu> {
        /**
         * extraData carries what MenuProvider.writeBuffer wrote on the server. Read fields in
         * exactly the order and types they were written, or the client menu gets shifted or
         * failing reads.
         */
        T create(int syncId, Inventory inventory, RegistryFriendlyByteBuf extraData);
    }
}
