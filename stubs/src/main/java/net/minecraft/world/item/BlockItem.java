// Stand-in for the game's BlockItem (net.minecraft.world.item.BlockItem): the item that places a block.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, BlockItem> BY_BLOCK = new ConcurrentHashMap<>();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        if (block != null) BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() { return block; }

    /** Stand-in helper: the first BlockItem made for this block, or AIR. */
    public static Item byBlock(Block block) {
        Item i = block == null ? null : BY_BLOCK.get(block);
        return i == null ? Items.AIR : i;
    }
}
