// Stand-in for the game's ArmorStand (net.minecraft.world.entity.decoration): used as a floating name tag.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15);

    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        entityData.define(DATA_CLIENT_FLAGS, (byte) 0);
        setPos(x, y, z);
    }
}
