// Stand-in for the game's ClientPacketListener (net.minecraft.client.multiplayer): sends to the local server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet<?> packet) {
        stubhost.Host.serverbound(packet);
    }
}
