// Stand-in for Architectury's ExtendedMenuProvider (dev.architectury.registry.menu): a menu provider with extra data.
package dev.architectury.registry.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;

public interface ExtendedMenuProvider extends MenuProvider {
    void saveExtraData(FriendlyByteBuf buf);
}
