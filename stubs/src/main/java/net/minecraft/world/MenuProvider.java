// Stand-in for the game's MenuProvider (net.minecraft.world): the title and server menu of an opened container.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    default Component getDisplayName() { return m_5446_(); }

    default Component m_5446_() { return getDisplayName(); }

    default AbstractContainerMenu createMenu(int syncId, Inventory inventory, Player player) {
        return m_7208_(syncId, inventory, player);
    }

    default AbstractContainerMenu m_7208_(int syncId, Inventory inventory, Player player) {
        return createMenu(syncId, inventory, player);
    }
}
