// Stand-in for the game's ServerPlayer (net.minecraft.server.level): a player on the server, with connection and permission level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public final ServerGamePacketListenerImpl f_8906_;
    public int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.f_8906_ = connection;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    @Override
    public ServerLevel level() { return serverLevel(); }

    @Override
    public void sendSystemMessage(Component message) {
        stubhost.Host.print("[" + getScoreboardName() + "] " + CommandSourceStack.plain(message));
    }

    /** The Forge form: opens provider's menu, the client's menu is built from what extraData writes. */
    public void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        stubhost.Host.openMenu(this, provider, extraData);
    }

    /** Stand-in: the next menu id (1..100), as the server numbers the menus it opens. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** Hooks menu so that its broadcastChanges sends every changed slot to this player's client. */
    public void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer((slot, stack) -> connection.send(
                new ClientboundContainerSetSlotPacket(menu.containerId, menu.m_182425_(), slot, stack)));
    }
}
