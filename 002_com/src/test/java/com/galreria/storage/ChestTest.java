/*
 * Places a warehouse chest by admin command on the Forge loader, then follows its hologram armor
 * stand through use of the chest, a restart and breaking the block.
 */
package com.galreria.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galreria.storage.client.WarehouseScreen;
import com.galreria.storage.inventory.WarehouseMenu;
import java.util.List;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubhost.Launcher;

class ChestTest {
    static Launcher game;

    @BeforeAll
    static void start() {
        game = TestGame.start("forge");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Lists every armor stand in the overworld; the hologram is expected to be the only one.
     */
    static List<ArmorStand> stands() {
        return game.server().overworld().getAllEntities().stream()
                .filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast).toList();
    }

    @Test
    void chestOpensWarehouseAndKeepsOneHologramUntilBroken() {
        game.act("move 10 64 10 north");
        game.act("/rpg_warehouse admin create-warehouse-chest");
        ArmorStand stand = stands().get(0);
        assertEquals(1, stands().size());
        assertTrue(stand.isInvisible() && stand.isCustomNameVisible());
        assertEquals("Warehouse", stand.getCustomName().getString());
        // The stand sits 0.9 above the block's base height of 64.
        assertEquals(64.9, stand.getY(), 1e-9);

        game.act("use 10 64 10");
        assertInstanceOf(WarehouseScreen.class, game.client().screen);
        WarehouseMenu menu = assertInstanceOf(WarehouseMenu.class, game.player().containerMenu);
        // The server-side menu targets the user's own UUID.
        assertEquals(game.player().getUUID(), menu.targetUuid);
        game.act("key ESCAPE");

        game.act("restart");
        // After the restart the same stand UUID is the only one, so the restart neither dropped
        // the stand nor added another.
        assertEquals(List.of(stand.getUUID()), stands().stream().map(ArmorStand::getUUID).toList());
        game.act("use 10 64 10");
        assertInstanceOf(WarehouseScreen.class, game.client().screen);
        game.act("key ESCAPE");
        game.act("break 10 64 10");
        // Breaking the block must remove the stand.
        assertEquals(List.of(), stands());
    }
}
