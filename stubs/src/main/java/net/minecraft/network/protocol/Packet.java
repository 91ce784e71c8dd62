// Stand-in for the game's Packet (net.minecraft.network.protocol): anything sent over the connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
