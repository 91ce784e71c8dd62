package com.galreria.storage.neoforge;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.command.WarehouseCommands;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.neoforge.client.GalreRiaModNeoForgeClient;
import com.galreria.storage.neoforge.platform.NeoForgePlatformHelper;
import com.galreria.storage.platform.Platform;
import com.galreria.storage.registry.ModRegistry;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * NeoForge-specific entry point:
 *  1. Inject NeoForgePlatformHelper into Platform.
 *  2. Call the platform registration hook.
 *  3. Wire Architectury events (server lifecycle + commands).
 *  4. On client, register menu screens + client extras.
 */
@Mod("galreria")
public class GalreRiaModNeoForge {

    /**
     * NeoForge passes in the mod event bus. Here it is used only on the client, to register menu
     * screens.
     */
    public GalreRiaModNeoForge(IEventBus modEventBus) {
        // 1. Inject the platform helper before anything else
        Platform.set(new NeoForgePlatformHelper());

        // 2. Platform registration hook
        NeoForgePlatformHelper.registerAll();

        // 3. Shared mod init
        GalreRiaMod.init();

        // 4. Server lifecycle: track the running server and open/close the database
        LifecycleEvent.SERVER_STARTING.register(server -> {
            // The server is stored before the database opens, so code run during
            // DatabaseManager.init can already reach it.
            GalreRiaMod.currentServer = server;
            DatabaseManager.init(server.getWorldPath(LevelResource.ROOT));
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            // The server reference is cleared before the database closes. Code that checks
            // currentServer for null then stops starting database work during shutdown.
            GalreRiaMod.currentServer = null;
            DatabaseManager.close();
        });
        // Per-player cached data is dropped on disconnect, so the cache only holds players who are
        // still online.
        PlayerEvent.PLAYER_QUIT.register(p -> DatabaseManager.clearCache(p.getUUID()));

        // 5. Commands
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) ->
                WarehouseCommands.register(dispatcher));

        // 6. Client-only: menu screen registration
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // RegisterMenuScreensEvent fires on the mod event bus, not the game bus, so the
            // listener must be added here.
            modEventBus.addListener(RegisterMenuScreensEvent.class, event -> {
                event.register(
                    ModRegistry.WAREHOUSE_MENU.get(),
                    (menu, inv, title) -> new WarehouseScreen(
                        menu, inv, title)
                );
            });
            // Runs only on the client distribution. A dedicated server never loads the client init
            // class through this path.
            GalreRiaModNeoForgeClient.initClient();
        }
    }
}
