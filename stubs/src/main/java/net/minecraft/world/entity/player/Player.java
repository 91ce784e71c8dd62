// Stand-in for the game's Player (net.minecraft.world.entity.player): profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    public AbstractContainerMenu containerMenu;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        this.inventory = new Inventory(this);
    }

    /** Stand-in: the one writer of both names of the open menu (null = none open). */
    public void setContainerMenu(AbstractContainerMenu menu) {
        this.containerMenu = menu;
        this.f_36096_ = menu;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    public Inventory m_150109_() { return getInventory(); }

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    /** Stand-in: the dropped stack is picked up again at once (into the inventory); what does not fit is lost. */
    public boolean drop(ItemStack stack, boolean throwRandomly) {
        if (stack == null || stack.m_41619_()) return false;
        ItemStack copy = stack.m_41777_();
        inventory.add(copy);
        return copy.m_41619_();
    }

    public boolean m_36176_(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public RegistryAccess registryAccess() {
        return level != null ? level.registryAccess() : RegistryAccess.EMPTY;
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.m_6877_(this);
        setContainerMenu(null);
    }

    public void sendSystemMessage(Component message) {
    }
}
