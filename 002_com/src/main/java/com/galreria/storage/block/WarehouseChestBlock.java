/*
 * Defines a placeable block that carries a horizontal facing and creates a
 * WarehouseChestBlockEntity for its position. Once the block is placed, it asks that entity to
 * spawn its hologram. When a player uses it, it opens a warehouse menu for that player. The facing
 * is only stored in the block state; nothing in this class reads it back.
 */
package com.galreria.storage.block;

import com.galreria.storage.block.entity.WarehouseChestBlockEntity;
import com.galreria.storage.inventory.WarehouseMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The warehouse chest. It holds a WarehouseChestBlockEntity, whose hologram appears when the block
 * is placed, and opens the user's own warehouse when used.
 */
public class WarehouseChestBlock extends Block implements EntityBlock {
    /**
     * Limited to the four horizontal directions, so the chest can face north, south, east or west
     * only.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WarehouseChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New states default to NORTH until a caller sets another direction on the state.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here, or setting it on a state of this block fails.
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity is made for each placed block and bound to that position and state.
        return new WarehouseChestBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The parent placement logic runs first, so the block entity exists before the hologram is
        // requested.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The instanceof check skips the hologram when no entity, or an entity of another type,
        // sits at pos.
        if (level.getBlockEntity(pos) instanceof WarehouseChestBlockEntity chest) {
            chest.spawnHologram();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Every user gets their own warehouse, keyed by their UUID, whoever placed the chest.
        if (player instanceof ServerPlayer serverPlayer) {
            // Only a ServerPlayer passes the check, so the menu is opened on the server side and
            // nothing opens here on the client.
            WarehouseMenu.open(serverPlayer, serverPlayer.getUUID(), serverPlayer.getScoreboardName());
        }
        // SUCCESS is returned on both sides, even when no menu was opened, so the click counts as
        // handled.
        return InteractionResult.SUCCESS;
    }
}
