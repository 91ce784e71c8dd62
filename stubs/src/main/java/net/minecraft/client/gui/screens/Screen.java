// Stand-in for the game's Screen (net.minecraft.client.gui.screens): widgets, input routing and drawing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<AbstractWidget> children = new ArrayList<>();
    protected final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Entry used by Minecraft.setScreen: sets the GUI size and font, clears the widgets, then runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        init();
    }

    protected void init() {
    }

    public List<AbstractWidget> children() {
        return children;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : renderables) {
            w.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One flat translucent fill covers the screen; the game's Screen draws a blurred or
        // gradient background instead.
        graphics.fill(0, 0, width, height, 0x80101010);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : children) {
            if (w.mouseClicked(event, doubleClick)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    protected void setFocused(AbstractWidget focused) {
        for (AbstractWidget w : children) {
            if (w != focused && w.isFocused()) w.setFocused(false);
        }
        if (focused != null) focused.setFocused(true);
    }

    public AbstractWidget getFocused() {
        // The focused widget is found by scanning children for isFocused; the game's Screen keeps
        // it in a field.
        for (AbstractWidget w : children) {
            if (w.isFocused()) return w;
        }
        return null;
    }

    public boolean keyPressed(KeyEvent event) {
        // Only Escape and the focused widget see keys here; the game's Screen also moves focus
        // with Tab and the arrow keys.
        if (event.key() == KeyEvent.ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        AbstractWidget focused = getFocused();
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        AbstractWidget focused = getFocused();
        return focused != null && focused.charTyped(event);
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public void tick() {
    }
}
