/*
 * Registers the warehouse chest block, its block item, its block entity type and the warehouse
 * menu through the PlatformHelper returned by Platform.get(). The suppliers returned by the helper
 * are kept in static fields for the rest of the mod. Order matters: the item and block entity
 * factories call WAREHOUSE_CHEST.get(), which needs the block field to be assigned already.
 */
package com.galreria.storage.registry;

import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.block.entity.WarehouseChestBlockEntity;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.platform.Platform;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class ModRegistry {
    // Block + Item
    public static Supplier<Block> WAREHOUSE_CHEST;
    /**
     * All four fields stay null until init runs, so reading them earlier throws on get().
     */
    public static Supplier<Item> WAREHOUSE_CHEST_ITEM;

    // BlockEntity Type (used for block entity registration)
    public static Supplier<BlockEntityType<WarehouseChestBlockEntity>> WAREHOUSE_CHEST_ENTITY;

    // Menu type
    public static Supplier<MenuType<WarehouseMenu>> WAREHOUSE_MENU;

    /**
     * Calls Platform.get() for each registration, so the first call here resolves the helper if
     * set was not called before.
     */
    public static void init() {
        // ResourceKeys used as the ids of the block and item properties
        ResourceKey<Block> blockKey = ResourceKey.create(
                Registries.BLOCK,
                Identifier.fromNamespaceAndPath("galreria", "warehouse_chest"));

        // Block and item keys share the id galreria:warehouse_chest and the "warehouse_chest" name
        // passed to the helper; each key is attached to its properties through setId.
        ResourceKey<Item> itemKey = ResourceKey.create(
                Registries.ITEM,
                Identifier.fromNamespaceAndPath("galreria", "warehouse_chest"));

        // Register block
        WAREHOUSE_CHEST = Platform.get().registerBlock(
                "warehouse_chest",
                () -> new WarehouseChestBlock(BlockBehaviour.Properties.of()
                        .setId(blockKey)
                        .mapColor(MapColor.WOOD)
                        .strength(2.5F)
                        .noOcclusion())
        );

        // Register block item
        WAREHOUSE_CHEST_ITEM = Platform.get().registerItem(
                "warehouse_chest",
                () -> new BlockItem(WAREHOUSE_CHEST.get(), new Item.Properties()
                        .setId(itemKey)
                        .useBlockDescriptionPrefix())
        );

        // Register block entity
        WAREHOUSE_CHEST_ENTITY = Platform.get().registerBlockEntity(
                "warehouse_chest",
                () -> Platform.get().createBlockEntityType(
                        WarehouseChestBlockEntity::new,
                        WAREHOUSE_CHEST.get())
        );

        // Register menu
        WAREHOUSE_MENU = Platform.get().registerMenu(
                "warehouse_menu",
                (syncId, inventory, buf) -> new WarehouseMenu(syncId, inventory, buf)
        );
    }
}
