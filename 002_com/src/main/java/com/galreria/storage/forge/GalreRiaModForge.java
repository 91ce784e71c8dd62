package com.galreria.storage.forge;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.forge.client.GalreRiaModForgeClient;
import com.galreria.storage.forge.platform.ForgePlatformHelper;
import com.galreria.storage.platform.Platform;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Einstiegspunkt für Forge. Meldet die Registrierungs- und Setup-Listener
 * am Mod-Bus an und initialisiert die Mod plattformunabhängig.
 */
@Mod("galreria")
public class GalreRiaModForge {

    public GalreRiaModForge() {
        // Mod-Bus: deferred registration + common setup
        BusGroup modBus = FMLJavaModLoadingContext.get().getModBusGroup();

        // This cast assumes Platform.get() returns the Forge helper on this loader. Any other type
        // throws during mod construction.
        ForgePlatformHelper platform = (ForgePlatformHelper) Platform.get();
        // Entries added by GalreRiaMod.init() below are still registered. onRegister reads the
        // lists only when RegisterEvent fires, not when the listener is attached.
        RegisterEvent.getBus(modBus).addListener(platform::onRegister);
        FMLCommonSetupEvent.getBus(modBus).addListener(platform::onCommonSetup);

        // Gemeinsame Mod-Initialisierung
        GalreRiaMod.init();

        // Forge-Events (Server-Lifecycle: Commands, DB-Init) registrieren
        ForgeEvents.register();

        // Client-Setup-Event registrieren (nur auf physischem Client)
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Client classes are referenced only behind this dist check, so a dedicated server
            // never loads them.
            GalreRiaModForgeClient.registerClient(modBus);
        }
    }
}
