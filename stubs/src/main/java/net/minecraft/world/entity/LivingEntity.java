// Stand-in for the game's LivingEntity (net.minecraft.world.entity): an entity with hands.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    public ItemStack m_21205_() { return getMainHandItem(); }
}
