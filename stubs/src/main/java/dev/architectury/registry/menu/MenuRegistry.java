// Stand-in for Architectury's MenuRegistry (dev.architectury.registry.menu): extended menu types and opening them.
package dev.architectury.registry.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuRegistry {
    private MenuRegistry() {
    }

    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        return new MenuType<>(factory::create);
    }

    public static void openExtendedMenu(ServerPlayer player, ExtendedMenuProvider provider) {
        stubhost.Host.openMenu(player, provider, provider::saveExtraData);
    }

    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, FriendlyByteBuf buf);
    }
}
