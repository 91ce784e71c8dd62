// Stand-in for the game's MenuType (net.minecraft.world.inventory): builds a client menu from the server's extra data.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public interface BufFactory<T> {
        T create(int syncId, Inventory inventory, FriendlyByteBuf buf);
    }

    private final BufFactory<T> factory;

    public MenuType(BufFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int syncId, Inventory inventory, FriendlyByteBuf buf) {
        return factory.create(syncId, inventory, buf);
    }
}
