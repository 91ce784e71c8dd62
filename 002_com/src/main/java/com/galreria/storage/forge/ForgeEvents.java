package com.galreria.storage.forge;

import com.galreria.storage.GalreRiaMod;
import com.galreria.storage.command.WarehouseCommands;
import com.galreria.storage.db.DatabaseManager;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Registriert Forge-Events für Server-Lifecycle:
 * - Command-Registrierung
 * - DB-Init/-Close beim Server-Start/-Stop
 * - Cache-Cleanup beim Spieler-Logout
 */
public class ForgeEvents {

    /**
     * Meldet alle Listener an den Bussen der jeweiligen Event-Typen an.
     */
    public static void register() {
        // One instance serves all four listeners. None of the handlers keeps state of its own.
        ForgeEvents instance = new ForgeEvents();
        // Jeder Event-Typ hat seinen eigenen Bus
        RegisterCommandsEvent.BUS.addListener(instance::onCommandsRegister);
        ServerStartingEvent.BUS.addListener(instance::onServerStarting);
        ServerStoppingEvent.BUS.addListener(instance::onServerStopping);
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(instance::onPlayerLoggedOut);
    }

    /**
     * Registriert die Warehouse-Commands am Command-Dispatcher.
     */
    public void onCommandsRegister(RegisterCommandsEvent event) {
        WarehouseCommands.register(event.getDispatcher());
    }

    /**
     * Wird beim Server-Start aufgerufen. Merkt sich den Server und initialisiert
     * die Datenbank im World-Root-Verzeichnis.
     */
    public void onServerStarting(ServerStartingEvent event) {
        // The server reference is set before the database opens. On stop, the order is reversed.
        GalreRiaMod.currentServer = event.getServer();
        // The database goes under the world root directory, so each world has its own.
        DatabaseManager.init(event.getServer().getWorldPath(LevelResource.ROOT));
    }

    /**
     * Wird beim Server-Stop aufgerufen – vergisst den Server und schließt die Datenbank.
     */
    public void onServerStopping(ServerStoppingEvent event) {
        // Cleared before the database closes, so the reference stays null until the next server
        // start sets it again.
        GalreRiaMod.currentServer = null;
        DatabaseManager.close();
    }

    /**
     * Räumt nach dem Logout eines Spielers dessen Cache auf.
     */
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs on every logout and drops that player's cache, keyed by their UUID.
        DatabaseManager.clearCache(event.getEntity().getUUID());
    }
}
