// Stand-in for the game's EntityDataAccessor (net.minecraft.network.syncher): the key of one synced entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
