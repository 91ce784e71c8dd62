// Stand-in for the game's stream decoder (net.minecraft.network.codec.StreamDecoder).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
