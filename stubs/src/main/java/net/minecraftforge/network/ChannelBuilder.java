// Stand-in for Forge's ChannelBuilder (net.minecraftforge.network): a named payload channel over the host's connection.
package net.minecraftforge.network;

import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.payload.PayloadFlow;
import net.minecraftforge.network.payload.PayloadProtocol;
import stubhost.Host;

public final class ChannelBuilder {
    private final Identifier name;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder(name);
    }

    /**
     * The version is ignored, so the two sides never compare protocol versions as they do in
     * Forge.
     */
    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    public PayloadChannel payloadChannel() {
        return new PayloadChannel();
    }

    public static final class PayloadChannel {
        public PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> play() {
            return new Protocol();
        }
    }

    private static final class Protocol implements PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload>,
            ChannelBuildable<CustomPacketPayload> {
        @Override
        public PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> serverbound() {
            return new Flow(true);
        }

        @Override
        public PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> clientbound() {
            return new Flow(false);
        }

        @Override
        public Channel<CustomPacketPayload> build() {
            return (payload, target) -> Host.sendPayload(target.toServer(), payload, target.player());
        }
    }

    private static final class Flow implements PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> {
        private final boolean toServer;

        Flow(boolean toServer) {
            this.toServer = toServer;
        }

        @Override
        public <T extends CustomPacketPayload> PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> addMain(
                CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                BiConsumer<T, CustomPayloadEvent.Context> handler) {
            Host.registerCodec(toServer, type.id(), codec);
            // The handler runs at once on the sending thread, with no hop to a network thread, and
            // its Context offers only the sender.
            Host.registerReceiver(toServer, type.id(), (bytes, player) -> handler.accept(
                    codec.decode(Host.registryBufOf(bytes)),
                    new CustomPayloadEvent.Context(toServer ? (net.minecraft.server.level.ServerPlayer) player : null)));
            return this;
        }
    }
}
