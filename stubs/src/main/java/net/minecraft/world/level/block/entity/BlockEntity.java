// Stand-in for the game's BlockEntity (net.minecraft.world.level.block.entity): data attached to one placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public void setChanged() {
        if (level != null) level.blockEntityChanged(this);
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Stand-in: writes this block entity's data into tag (through saveAdditional) and returns it. */
    public CompoundTag saveTo(CompoundTag tag) {
        saveAdditional(new ValueOutput(tag));
        return tag;
    }

    /** Stand-in: reads this block entity's data from tag (through loadAdditional). */
    public void loadFrom(CompoundTag tag) {
        loadAdditional(new ValueInput(tag));
    }
}
