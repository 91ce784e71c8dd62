// Stand-in for the game's Entity (net.minecraft.world.entity): a thing in a level with a UUID, position and name.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class Entity {
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean removed;
    /**
     * The game keeps the custom name, its visibility and the invisible and no-gravity flags in the
     * synced entity data; here they are plain fields, so entityData never holds them.
     */
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean noGravity;
    protected final SynchedEntityData entityData = new SynchedEntityData();

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public Level m_9236_() { return level(); }

    /** Stand-in: set by Level.addFreshEntity. */
    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public UUID m_20148_() { return getUUID(); }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public Direction m_6350_() { return getDirection(); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public BlockPos m_20183_() { return blockPosition(); }

    public boolean isAlive() { return !removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public void setCustomName(Component name) { customName = name; }

    public Component getCustomName() { return customName; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isInvisible() { return invisible; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isNoGravity() { return noGravity; }

    public SynchedEntityData getEntityData() { return entityData; }

    public String getScoreboardName() { return uuid.toString(); }

    public String m_6302_() { return getScoreboardName(); }

    /**
     * The game falls back to the entity type's name rather than the UUID string.
     */
    public Component getName() { return customName != null ? customName : Component.literal(getScoreboardName()); }
}
