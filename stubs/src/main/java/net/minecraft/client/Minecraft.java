// Stand-in for the game's Minecraft client (net.minecraft.client): one instance holding the player, level, screen and font.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final ClientPacketListener connection = new ClientPacketListener();
    private List<String> lastTooltip = List.of();
    private BufferedImage lastFrame;
    private List<String> lastFrameText = List.of();

    public Minecraft() {
        instance = this;
    }

    /** Stand-in setup: a fresh client (no player, level or screen) that becomes the instance. */
    public static Minecraft create() {
        return new Minecraft();
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        this.screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Draws the current screen (and its tooltip) on a fresh 480x270 image (a 1920x1080 window at GUI scale 4). */
    public BufferedImage renderFrame(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3A5F8A);
        if (screen != null) {
            screen.mouseMoved(mouseX, mouseY);
            screen.extractRenderState(graphics, mouseX, mouseY, 0f);
        }
        graphics.flushTooltip();
        graphics.dispose();
        lastTooltip = graphics.lastTooltip();
        lastFrameText = graphics.drawnText();
        lastFrame = image;
        return image;
    }

    /** The lines (formatting codes removed) of the tooltip shown by the last renderFrame; empty if none. */
    public List<String> lastTooltip() {
        return lastTooltip;
    }

    /** The texts (formatting codes removed) that the last renderFrame drew, in drawing order. */
    public List<String> lastFrameText() {
        return lastFrameText;
    }

    public BufferedImage lastFrame() {
        return lastFrame;
    }
}
