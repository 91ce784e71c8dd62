// Stand-in for the game's Block (net.minecraft.world.level.block): a block type with its state definition.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public final BlockState m_49966_() { return defaultBlockState(); }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public boolean isAirBlock() { return this == Blocks.AIR; }

    @Override
    public Item asItem() {
        // Scans every registered item on each call, where the game looks the block up in a map; a
        // block with no BlockItem gives air in both.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem bi && bi.getBlock() == this) return item;
        }
        return Items.AIR;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }
}
