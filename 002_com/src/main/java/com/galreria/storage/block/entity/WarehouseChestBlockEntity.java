/*
 * Block entity for the warehouse chest that keeps a floating name label above it: an invisible,
 * gravity-free armor stand with a visible translated custom name. Only the stand's UUID is kept,
 * saved and loaded under HologramUUID. After a reload, spawnHologram looks the stand up by that
 * UUID and spawns a new one only when it is absent or dead. removeHologram discards the stand and
 * clears the UUID, and preRemoveSideEffects calls it when the block is removed. Both methods
 * return at once on the client or when no level is attached.
 */
package com.galreria.storage.block.entity;

import com.galreria.storage.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class WarehouseChestBlockEntity extends BlockEntity {

    /**
     * Null means no hologram is known; it is set only after a successful spawn and cleared by
     * removeHologram.
     */
    private java.util.UUID hologramUuid;

    public WarehouseChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.WAREHOUSE_CHEST_ENTITY.get(), pos, state);
    }

    /**
     * Spawns the 3D hologram above the chest if one is not already loaded/alive.
     * Safe to call multiple times; will check for UUID validity first.
     */
    public void spawnHologram() {
        if (this.level == null || this.level.isClientSide()) return;
        ServerLevel serverLevel = (ServerLevel) this.level;

        // A stored UUID whose entity is unloaded or dead falls through, and a replacement is
        // spawned.
        if (hologramUuid != null) {
            net.minecraft.world.entity.Entity existing = serverLevel.getEntity(hologramUuid);
            if (existing != null && existing.isAlive()) {
                return;
            }
        }

        // Centres the stand on the block in X and Z and lifts it 0.9 above the block's base; a
        // chest at (10, 64, -3) puts it at (10.5, 64.9, -2.5).
        double x = this.worldPosition.getX() + 0.5;
        double y = this.worldPosition.getY() + 0.9;
        double z = this.worldPosition.getZ() + 0.5;

        net.minecraft.world.entity.decoration.ArmorStand armorStand = new net.minecraft.world.entity.decoration.ArmorStand(serverLevel, x, y, z);
        armorStand.setCustomName(net.minecraft.network.chat.Component.translatable("galreria.hologram.warehouse"));
        armorStand.setCustomNameVisible(true);
        armorStand.setInvisible(true);
        armorStand.setNoGravity(true);

        setArmorStandFlag(armorStand, 1, true);
        setArmorStandFlag(armorStand, 16, true);

        // The UUID is stored and the block entity marked changed only when the level accepts the
        // entity, so a rejected spawn leaves the previous state for a later call.
        if (serverLevel.addFreshEntity(armorStand)) {
            this.hologramUuid = armorStand.getUUID();
            this.setChanged();
        }
    }

    private void setArmorStandFlag(net.minecraft.world.entity.decoration.ArmorStand stand, int flag, boolean val) {
        // Reads the current flag byte and sets or clears only the given bits, leaving the others
        // intact: starting from 0, setting 1 then 16 gives 17, and clearing 1 from 17 leaves 16.
        byte b = stand.getEntityData().get(net.minecraft.world.entity.decoration.ArmorStand.DATA_CLIENT_FLAGS);
        if (val) {
            b = (byte) (b | flag);
        } else {
            b = (byte) (b & ~flag);
        }
        stand.getEntityData().set(net.minecraft.world.entity.decoration.ArmorStand.DATA_CLIENT_FLAGS, b);
    }

    /**
     * Removes the 3D hologram from the world if it exists.
     * Safe to call multiple times; will check for UUID validity first.
     */
    public void removeHologram() {
        if (this.level == null || this.level.isClientSide()) return;
        if (hologramUuid == null) return;

        ServerLevel serverLevel = (ServerLevel) this.level;
        net.minecraft.world.entity.Entity existing = serverLevel.getEntity(hologramUuid);
        // An entity that can no longer be found is skipped, but the UUID is still cleared so the
        // next spawnHologram creates a fresh stand.
        if (existing != null) {
            existing.discard();
        }
        hologramUuid = null;
        this.setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Removes the hologram whenever the block is removed, so no label is left floating over an
        // empty spot.
        this.removeHologram();
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key reads as null, which spawnHologram treats as having no hologram.
        hologramUuid = input.read("HologramUUID", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.storeNullable("HologramUUID", net.minecraft.core.UUIDUtil.CODEC, hologramUuid);
    }
}
