// Stand-in for Forge's ChannelBuildable (net.minecraftforge.network): a protocol that builds its channel.
package net.minecraftforge.network;

public interface ChannelBuildable<T> {
    Channel<T> build();
}
