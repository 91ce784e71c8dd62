// Stand-in for the game's InteractionResult (net.minecraft.world): the outcome of using a block or item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, PASS, FAIL
}
