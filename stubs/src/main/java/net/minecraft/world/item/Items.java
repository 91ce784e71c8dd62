// Stand-in for the game's vanilla items (net.minecraft.world.item.Items): the few the mod and its tests name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = item("air", new Item.Properties());
    /**
     * Tags are attached to each item at registration here, while in the game item tags come from
     * data packs when they load.
     */
    public static final Item DIAMOND = item("diamond", new Item.Properties()).addTags("minecraft:beacon_payment_items");
    public static final Item EMERALD = item("emerald", new Item.Properties()).addTags("minecraft:beacon_payment_items");
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties()).addTags("minecraft:beacon_payment_items");
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties()).addTags("minecraft:beacon_payment_items");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties()).addTags("minecraft:beacon_payment_items");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().stacksTo(1)).addTags("minecraft:swords");
    public static final Item BOW = item("bow", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", new Item.Properties().stacksTo(1)).addTags("minecraft:chest_armor");
    public static final Item GOLDEN_APPLE = item("golden_apple", new Item.Properties().rarity(Rarity.RARE));
    public static final Item POTION = item("potion", new Item.Properties().stacksTo(1));
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item STICK = item("stick", new Item.Properties());
    /**
     * Chest, oak log, oak planks and cobblestone are plain Items here, not BlockItems as in the
     * game, so Block.asItem does not find them.
     */
    public static final Item CHEST = item("chest", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_LOG = item("oak_log", new Item.Properties().useBlockDescriptionPrefix())
            .addTags("minecraft:logs", "minecraft:oak_logs", "minecraft:logs_that_burn");
    public static final Item OAK_PLANKS = item("oak_planks", new Item.Properties().useBlockDescriptionPrefix()).addTags("minecraft:planks");
    public static final Item COBBLESTONE = item("cobblestone", new Item.Properties().useBlockDescriptionPrefix())
            .addTags("minecraft:stone_crafting_materials", "minecraft:stone_tool_materials");

    private Items() {
    }

    private static Item item(String path, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item(properties));
    }

    /** Stand-in helper: makes sure the vanilla items are registered. */
    public static void bootstrap() {
    }
}
