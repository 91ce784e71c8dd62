// Stand-in for the game's ItemStack (net.minecraft.world.item.ItemStack): item, count and components.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new DataComponentMap());
    public static final ItemStack f_41583_ = EMPTY;
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(FriendlyByteBuf::writeItem, FriendlyByteBuf::readItem);
    /**
     * Aliases the optional codec, so empty stacks pass; the game's STREAM_CODEC throws on an empty
     * stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new DataComponentMap());
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Item m_41720_() { return getItem(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return typeHolder().is(tag); }
    public Holder<Item> typeHolder() { return getItem().builtInRegistryHolder(); }
    public Rarity getRarity() { return getItem().getRarity(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public int m_41613_() { return getCount(); }
    /** EMPTY ignores changes. */
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void m_41764_(int count) { setCount(count); }
    public void grow(int n) { setCount(getCount() + n); }
    public void m_41769_(int n) { grow(n); }
    public void shrink(int n) { grow(-n); }
    public void m_41774_(int n) { shrink(n); }
    /**
     * Uses only the item's default; the game reads the stack's max stack size component first.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int m_41741_() { return getMaxStackSize(); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }
    public ItemStack m_41777_() { return copy(); }

    public ItemStack copyWithCount(int n) {
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public <T> T get(DataComponentType<? extends T> type) { return components.get(type); }
    public boolean has(DataComponentType<?> type) { return components.has(type); }
    public <T> T set(DataComponentType<T> type, T value) { return this == EMPTY ? null : components.set(type, value); }
    public <T> T remove(DataComponentType<? extends T> type) { return components.remove(type); }
    public DataComponentMap getComponents() { return this == EMPTY ? new DataComponentMap() : components; }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component m_41786_() { return getHoverName(); }

    public ItemEnchantments getEnchantments() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e == null ? ItemEnchantments.EMPTY : e;
    }

    /** An enchanted book stores the enchantment; any other item wears it. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        DataComponentType<ItemEnchantments> type = getItem() == Items.ENCHANTED_BOOK ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments current = get(type);
        set(type, (current == null ? ItemEnchantments.EMPTY : current).with(enchantment, level));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.getComponents().equals(b.getComponents());
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return isSameItemSameTags(a, b); }

    /** Same item, count and components (two empty stacks match). */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        if (!getComponents().isEmpty()) tag.put("components", components.save());
        return tag;
    }

    public CompoundTag m_41739_(CompoundTag tag) { return save(tag); }
    public static ItemStack m_41712_(CompoundTag tag) { return of(tag); }

    /** Unknown ids and counts below 1 give EMPTY. */
    public static ItemStack of(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getString("id"));
        Item item = id != null && BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : Items.AIR;
        int count = tag.contains("count") ? tag.getInt("count") : tag.getByte("Count");
        if (item == Items.AIR || count <= 0) return EMPTY;
        return new ItemStack(item, count, DataComponentMap.load(tag.getCompound("components")));
    }

    /**
     * Compares by content here; the game's ItemStack keeps Object's identity equals and hashCode.
     */
    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && matches(this, s); }

    @Override
    public int hashCode() { return isEmpty() ? 0 : Objects.hash(item, count, components); }

    @Override
    public String toString() { return getCount() + " " + getItem() + (getComponents().isEmpty() ? "" : " " + components); }
}
