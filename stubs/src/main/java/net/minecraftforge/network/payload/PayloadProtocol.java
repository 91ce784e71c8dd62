// Stand-in for Forge's PayloadProtocol (net.minecraftforge.network.payload): the play phase's two directions.
package net.minecraftforge.network.payload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PayloadProtocol<B, P extends CustomPacketPayload> {
    PayloadFlow<B, P> serverbound();

    PayloadFlow<B, P> clientbound();
}
