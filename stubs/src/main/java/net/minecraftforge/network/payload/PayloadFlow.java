// Stand-in for Forge's PayloadFlow (net.minecraftforge.network.payload): payload types of one direction.
package net.minecraftforge.network.payload;

import java.util.function.BiConsumer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.event.network.CustomPayloadEvent;

public interface PayloadFlow<B, P extends CustomPacketPayload> {
    <T extends P> PayloadFlow<B, P> addMain(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec,
            BiConsumer<T, CustomPayloadEvent.Context> handler);
}
