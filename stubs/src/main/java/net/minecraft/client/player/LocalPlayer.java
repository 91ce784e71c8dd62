// Stand-in for the game's LocalPlayer (net.minecraft.client.player): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void closeContainer() {
        // The host is told directly; the game sends a container-close packet instead.
        stubhost.Host.closeContainerFromClient();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        setContainerMenu(null);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this && mc.screen != null) {
            mc.setScreen(null);
        }
    }
}
