package com.galreria.storage.forge.client;

import com.galreria.storage.client.ModPacketsClient;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.registry.ModRegistry;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-seitige Registrierungen für Forge (Screens, Packets).
 */
public class GalreRiaModForgeClient {

    /**
     * Registriert den FMLClientSetupEvent-Listener am gegebenen Mod-Bus.
     */
    public static void registerClient(BusGroup modBus) {
        // The listener goes on the mod bus, the same bus the constructor uses for registration and
        // common setup.
        FMLClientSetupEvent.getBus(modBus).addListener(GalreRiaModForgeClient::onClientSetup);
        // Registered now, before common setup builds the payload channel from the registrations.
        ModPacketsClient.registerClient();
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers this to the main thread after parallel setup. By then RegisterEvent
        // has run, so WAREHOUSE_MENU.get() no longer throws.
        event.enqueueWork(() -> {
            // Screen-Factory für WarehouseMenu registrieren
            MenuScreens.register(ModRegistry.WAREHOUSE_MENU.get(),
                (menu, inventory, title) -> new WarehouseScreen(menu, inventory, title));
        });
    }
}
