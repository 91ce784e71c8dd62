// Stand-in for the game's ClientboundContainerSetSlotPacket (net.minecraft.network.protocol.game): one menu slot for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's packet, this one has no stream codec and no handler; it only carries the four
 * values.
 */
public class ClientboundContainerSetSlotPacket implements Packet<Object> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.m_41777_();
    }

    public int getContainerId() { return containerId; }

    public int getStateId() { return stateId; }

    public int getSlot() { return slot; }

    public ItemStack getItem() { return itemStack; }
}
