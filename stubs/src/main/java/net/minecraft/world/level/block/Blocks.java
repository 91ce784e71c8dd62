// Stand-in for the game's Blocks (net.minecraft.world.level.block): the vanilla blocks the stand-in needs (air).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Only plain air exists here; the game also has cave and void air.
     */
    public static final Block AIR = register("air");

    private Blocks() {
    }

    private static Block register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        Block block = new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) BuiltInRegistries.BLOCK.register(id, block);
        return block;
    }
}
