// Stand-in for the game's enchantment (net.minecraft.world.item.enchantment.Enchantment).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Holds only a description and a maximum level, unlike the game's.
 */
public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() { return description; }
    public int getMaxLevel() { return maxLevel; }
}
