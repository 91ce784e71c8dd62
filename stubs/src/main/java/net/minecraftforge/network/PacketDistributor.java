// Stand-in for Forge's PacketDistributor (net.minecraftforge.network): where a payload goes.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Only PLAYER and SERVER exist here, and a target only records the direction and player.
 */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
    private final boolean toServer;

    private PacketDistributor(boolean toServer) {
        this.toServer = toServer;
    }

    public PacketTarget with(T player) {
        return new PacketTarget(toServer, player instanceof ServerPlayer sp ? sp : null);
    }

    public PacketTarget noArg() {
        return new PacketTarget(toServer, null);
    }

    public record PacketTarget(boolean toServer, ServerPlayer player) {
    }
}
