// Stand-in for Forge's Channel (net.minecraftforge.network): sends payloads to a target.
package net.minecraftforge.network;

public interface Channel<T> {
    void send(T payload, PacketDistributor.PacketTarget target);
}
