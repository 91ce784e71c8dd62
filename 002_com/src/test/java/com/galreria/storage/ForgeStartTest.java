/*
 * Boots the game with the forge loader name, runs the open command, and expects the warehouse
 * screen and a client menu whose tab and currency data came from the server.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galreria.storage.client.ClientCurrencyCache;
import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.inventory.WarehouseMenu;
import org.junit.jupiter.api.Test;
import stubhost.Launcher;

class ForgeStartTest {
    @Test
    void forgeStartOpensScreenAndClientReceivesUpdates() {
        Launcher game = TestGame.start("forge");
        game.act("/rpg_warehouse open");
        assertInstanceOf(WarehouseScreen.class, game.client().screen);
        WarehouseMenu menu = assertInstanceOf(WarehouseMenu.class, game.client().player.containerMenu);
        // "Tab 1" as the first tab name shows that tab names were sent to the client.
        assertEquals("Tab 1", menu.tabNames[0]);
        assertNotNull(ClientCurrencyCache.getBalance("c"));
    }
}
