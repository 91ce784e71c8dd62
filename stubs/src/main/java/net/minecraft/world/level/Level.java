// Stand-in for the game's Level (net.minecraft.world.level): blocks by position, block entities and entities by UUID.
package net.minecraft.world.level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Level {
    public final boolean isClientSide;
    public final boolean f_46443_;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private boolean loading;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public long getGameTime() { return gameTime; }

    /**
     * One recipe manager is shared by every level and holds only the stub's recipes; in the game
     * the server owns it and loads recipes from data packs.
     */
    public RecipeManager getRecipeManager() { return Recipes.INSTANCE; }

    public RecipeManager m_7465_() { return getRecipeManager(); }

    /**
     * Always the empty registry access here, unlike the game's filled registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public RegistryAccess m_9598_() { return registryAccess(); }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Stores the state; an entity block gets its block entity, then the block's onPlace runs. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored: no neighbour updates, client sync or lighting happen
        // here, which the game's flags control.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
        }
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock eb) {
            be = blockEntities.get(pos);
            if (be != null) be.setBlockState(state); else addBlockEntity(eb.newBlockEntity(pos, state));
        }
        worldChanged();
        if (!state.isAir()) state.onPlace(this, pos, old, false);
        return true;
    }

    private BlockEntity addBlockEntity(BlockEntity be) {
        if (be != null) {
            be.setLevel(this);
            blockEntities.put(be.getBlockPos(), be);
        }
        return be;
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }

    /**
     * isMoving is ignored in this stub.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /**
     * dropBlock is ignored: nothing drops and no break effects play, unlike the game.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return removeBlock(pos, false); }

    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        worldChanged();
        return true;
    }

    public Entity getEntity(UUID uuid) { return uuid == null ? null : entities.get(uuid); }

    /** Stand-in: called by Entity.discard. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID(), entity)) worldChanged();
    }

    /** Stand-in helper: every entity in this level. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /** Stand-in: a block entity reported a change. */
    public void blockEntityChanged(BlockEntity be) { worldChanged(); }

    private void worldChanged() {
        if (!loading) onWorldChanged();
    }

    /** Stand-in hook: ServerLevel saves itself here. */
    protected void onWorldChanged() {
    }

    /** Stand-in: writes the blocks (block entity data as SNBT) and the non-player entities to file, one a line. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveWorld(Path file) {
        // The game saves chunks and entities as NBT in region files; this stub writes plain text
        // lines instead and leaves players out.
        List<String> lines = new ArrayList<>();
        blocks.forEach((p, s) -> {
            Identifier id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
            StringBuilder st = new StringBuilder();
            s.getValues().forEach((k, v) -> st.append(k.getName()).append('=').append(((Property) k).getName(v)).append(','));
            BlockEntity be = blockEntities.get(p);
            if (id != null) lines.add("B " + p.getX() + " " + p.getY() + " " + p.getZ() + " " + id + " " + st + "- "
                    + (be == null ? "" : be.saveTo(new CompoundTag())));
        });
        for (Entity en : entities.values()) {
            if (en instanceof Player) continue;
            int flags = (en.isCustomNameVisible() ? 1 : 0) | (en.isInvisible() ? 2 : 0) | (en.isNoGravity() ? 4 : 0);
            lines.add("E " + (en instanceof ArmorStand ? "armor_stand " : "entity ") + en.getUUID() + " " + en.getX() + " " + en.getY()
                    + " " + en.getZ() + " " + en.getYRot() + " " + flags + " " + en.getEntityData().getOr(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0)
                    + " " + (en.getCustomName() == null ? "" : "=" + en.getCustomName().getString()));
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, lines);
        } catch (Exception e) {
            System.err.println("[stand-in] could not save the level: " + e);
        }
    }

    /** Stand-in: restores what saveWorld wrote, if the file exists (no onPlace: the blocks were placed before). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadWorld(Path file) {
        if (!Files.isRegularFile(file)) return;
        loading = true;
        try {
            for (String line : Files.readAllLines(file)) {
                String[] w = line.split(" ", line.startsWith("B") ? 7 : 10);
                if (w[0].equals("B")) {
                    Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[4]));
                    if (block == null) continue;
                    BlockState state = block.defaultBlockState();
                    for (String kv : w[5].split(",")) {
                        String[] pv = kv.split("=");
                        for (Property p : block.getStateDefinition().getProperties()) {
                            Object v = pv.length == 2 && p.getName().equals(pv[0]) ? p.getValue(pv[1]).orElse(null) : null;
                            if (v != null) state = state.setValue(p, (Comparable) v);
                        }
                    }
                    BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    blocks.put(pos, state);
                    BlockEntity be = block instanceof EntityBlock eb ? addBlockEntity(eb.newBlockEntity(pos, state)) : null;
                    if (be != null && !w[6].isEmpty()) be.loadFrom(TagParser.m_129359_(w[6]));
                } else {
                    double x = Double.parseDouble(w[3]), y = Double.parseDouble(w[4]), z = Double.parseDouble(w[5]);
                    Entity en = w[1].equals("armor_stand") ? new ArmorStand(this, x, y, z) : new Entity(this);
                    en.setUUID(UUID.fromString(w[2]));
                    en.setPos(x, y, z);
                    en.setYRot(Float.parseFloat(w[6]));
                    int f = Integer.parseInt(w[7]);
                    en.setCustomNameVisible((f & 1) != 0);
                    en.setInvisible((f & 2) != 0);
                    en.setNoGravity((f & 4) != 0);
                    if (en instanceof ArmorStand) en.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, Byte.parseByte(w[8]));
                    if (w[9].startsWith("=")) en.setCustomName(Component.literal(w[9].substring(1)));
                    addFreshEntity(en);
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] could not load the level: " + e);
        } finally {
            loading = false;
        }
    }

    private static final class Recipes {
        static final RecipeManager INSTANCE = new RecipeManager();
    }
}
