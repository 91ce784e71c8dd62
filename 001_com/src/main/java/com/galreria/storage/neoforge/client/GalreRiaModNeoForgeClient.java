package com.galreria.storage.neoforge.client;

import com.galreria.storage.client.ModPacketsClient;

/**
 * NeoForge client setup. The warehouse screen is registered through RegisterMenuScreensEvent in the
 * entry class; this adds the client packet handlers.
 */
public class GalreRiaModNeoForgeClient {

    public static void initClient() {
        ModPacketsClient.registerClient();
    }
}
