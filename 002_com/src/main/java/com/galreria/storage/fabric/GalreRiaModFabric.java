package com.galreria.storage.fabric;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.command.WarehouseCommands;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.fabric.platform.FabricPlatformHelper;
import com.galreria.storage.platform.Platform;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.fabricmc.api.ModInitializer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Fabric entry point. Delegates to {@link GalreRiaMod#init()} after
 * registering the Fabric platform helper.
 * <p>
 * Uses Architectury's unified lifecycle and event dispatch:
 * <ul>
 *   <li>{@link LifecycleEvent#SERVER_STARTING} / {@link LifecycleEvent#SERVER_STOPPING}
 *       — manage database init/close and the static server reference</li>
 *   <li>{@link PlayerEvent#PLAYER_QUIT} — evict player data from the database cache</li>
 *   <li>{@link CommandRegistrationEvent} — register warehouse commands</li>
 * </ul>
 */
public class GalreRiaModFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // 1. Set the platform helper before anything else
        Platform.set(new FabricPlatformHelper());

        // 2. Register all Fabric-side registry entries
        FabricPlatformHelper.registerAll();

        // 3. Run common initialization
        GalreRiaMod.init();

        // 4. Server lifecycle — database init/close
        LifecycleEvent.SERVER_STARTING.register(server -> {
            // The server reference is set before the database opens. That way anything started by
            // init can already reach the server.
            GalreRiaMod.currentServer = server;
            // The database is opened against the world's root directory and reopened on every
            // server start.
            DatabaseManager.init(server.getWorldPath(LevelResource.ROOT));
        });

        // The reference is cleared before the database closes, so code that checks currentServer
        // sees null during shutdown.
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            GalreRiaMod.currentServer = null;
            DatabaseManager.close();
        });

        // 5. Player quit — evict data from the database cache
        PlayerEvent.PLAYER_QUIT.register(player -> DatabaseManager.clearCache(player.getUUID()));

        // 6. Command registration
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) ->
                WarehouseCommands.register(dispatcher));
    }
}
