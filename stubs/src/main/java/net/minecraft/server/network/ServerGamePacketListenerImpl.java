// Stand-in for the game's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's connection, server side.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        stubhost.Host.clientbound(player, packet);
    }

    public void m_9829_(Packet<?> packet) { send(packet); }
}
