/*
 * Binds the warehouse menu type to WarehouseScreen, so opening that menu on the client shows it,
 * then hooks in the client-side packet handlers.
 */
package com.galreria.storage.fabric.client;

import com.galreria.storage.client.ModPacketsClient;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.registry.ModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.screens.MenuScreens;

/**
 * Fabric client entry point — registers the warehouse screen and the client packet handlers.
 */
public class GalreRiaModFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The lambda builds a new screen each time the menu opens, from the menu, the player
        // inventory and the title.
        MenuScreens.register(ModRegistry.WAREHOUSE_MENU.get(), (menu, inventory, title) ->
                new WarehouseScreen(menu, inventory, title));
        ModPacketsClient.registerClient();
    }
}
