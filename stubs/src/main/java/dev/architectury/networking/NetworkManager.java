// Stand-in for Architectury's NetworkManager (dev.architectury.networking): receivers and sends over the host's connection.
package dev.architectury.networking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import stubhost.Host;

public final class NetworkManager {
    private NetworkManager() {
    }

    public enum Side { S2C, C2S }

    public static Side s2c() {
        return Side.S2C;
    }

    public static Side c2s() {
        return Side.C2S;
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver<FriendlyByteBuf> receiver) {
        Host.registerReceiver(side == Side.C2S, id, (bytes, player) ->
                receiver.receive(Host.bufOf(bytes), context(player)));
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        Host.registerCodec(side == Side.C2S, type.id(), codec);
        Host.registerReceiver(side == Side.C2S, type.id(), (bytes, player) ->
                receiver.receive(codec.decode(Host.registryBufOf(bytes)), context(player)));
    }

    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        Host.registerCodec(false, type.id(), codec);
    }

    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        Host.sendBytes(false, id, buf.array(), player);
    }

    public static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        Host.sendBytes(true, id, buf.array(), null);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Host.sendPayload(false, payload, player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Host.sendPayload(true, payload, null);
    }

    private static PacketContext context(Player player) {
        return new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                // The task runs at once on the caller's thread; Architectury's queue hands it to
                // the game's main thread.
                task.run();
            }
        };
    }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }
}
