// Stand-in for the game's member-style encoder (net.minecraft.network.codec.StreamMemberEncoder): value.write(buf).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
