// Stand-in for the game's RegistryFriendlyByteBuf (net.minecraft.network): a FriendlyByteBuf with registry access.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    /** Shares the other buffer's bytes and reader/writer indexes. */
    public RegistryFriendlyByteBuf(FriendlyByteBuf buf, RegistryAccess registryAccess) { this(buf.unwrap(), registryAccess); }
    public RegistryAccess registryAccess() { return registryAccess; }
}
