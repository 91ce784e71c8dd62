// Stand-in for the game's AbstractContainerScreen (net.minecraft.client.gui.screens.inventory): a screen showing a menu's slots.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    public T getMenu() {
        return menu;
    }

    public Slot getHoveredSlot() {
        return hoveredSlot;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = slotAt(mouseX, mouseY);
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : renderables) {
            w.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            graphics.fakeItem(stack, leftPos + slot.x, topPos + slot.y);
            graphics.itemDecorations(font, stack, leftPos + slot.x, topPos + slot.y);
        }
        if (hoveredSlot != null) {
            int sx = leftPos + hoveredSlot.x;
            int sy = topPos + hoveredSlot.y;
            graphics.fill(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        ItemStack carried = menu.getCarried();
        if (carried != null && !carried.isEmpty()) {
            graphics.fakeItem(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only the title is drawn; the game's screen also draws the player inventory label.
        graphics.text(font, title, 8, 6, 0x404040, false);
    }

    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ItemStack carried = menu.getCarried();
        if (hoveredSlot != null && hoveredSlot.hasItem() && (carried == null || carried.isEmpty())) {
            graphics.setComponentTooltipForNextFrame(font, getTooltipFromContainerItem(hoveredSlot.getItem()), mouseX, mouseY);
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // The tooltip is only the hover name plus enchantment lines; the game's screen uses the
        // item's full tooltip.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        addEnchantments(lines, stack.getEnchantments());
        addEnchantments(lines, stack.get(DataComponents.STORED_ENCHANTMENTS));
        return lines;
    }

    private static void addEnchantments(List<Component> lines, ItemEnchantments enchantments) {
        if (enchantments == null || enchantments.isEmpty()) return;
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            int level = enchantments.getLevel(holder);
            String name = holder.value().description().getString();
            lines.add(Component.literal("\u00a77" + name + (level == 1 ? "" : " " + roman(level))));
        }
    }

    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n > 0 && n < r.length ? r[n] : String.valueOf(n);
    }

    protected Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            int sx = leftPos + slot.x;
            int sy = topPos + slot.y;
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) return slot;
        }
        return null;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = slotAt(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = slotAt(event.x(), event.y());
        if (slot != null) {
            // Only PICKUP and QUICK_MOVE clicks are sent here, straight to the host; the game's
            // screen also handles dragging, double-click collecting, number keys and clicks
            // outside the window.
            stubhost.Host.clickSlot(menu.containerId, slot.index, event.button(),
                    event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft != null && minecraft.player != null) {
            menu.m_6877_(minecraft.player);
        }
    }
}
