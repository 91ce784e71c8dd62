// Stand-in for the game's GuiGraphicsExtractor (net.minecraft.client.gui): draws the GUI onto a BufferedImage.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class GuiGraphicsExtractor {
    private static final int[] FORMAT_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final Graphics2D g2;
    private final Pose pose = new Pose();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<String> pendingTooltip;
    private int tooltipX;
    private int tooltipY;
    private List<String> lastTooltip = List.of();
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        g2.setFont(AWT_FONT);
        g2.setComposite(AlphaComposite.SrcOver);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Pose pose() {
        return pose;
    }

    /**
     * Empty in this stub: the game starts a new drawing layer here so later draws sit above
     * earlier ones, while here only the order of calls decides what lies on top.
     */
    public void nextStratum() {
    }

    /**
     * A colour whose alpha byte is 0 is drawn fully opaque in this stub, whereas the game draws
     * such a colour invisible, so for example 0xFFFFFF text shows here but not in the game.
     */
    private static int opaque(int color) {
        return (color >>> 24) == 0 ? color | 0xFF000000 : color;
    }

    private Rectangle clip() {
        Rectangle r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        return scissors.isEmpty() ? r : r.intersection(scissors.peek());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        double[] a = pose.apply(Math.min(x1, x2), Math.min(y1, y2));
        double[] b = pose.apply(Math.max(x1, x2), Math.max(y1, y2));
        Rectangle r = new Rectangle((int) Math.round(Math.min(a[0], b[0])), (int) Math.round(Math.min(a[1], b[1])), 0, 0);
        r.add((int) Math.round(Math.max(a[0], b[0])), (int) Math.round(Math.max(a[1], b[1])));
        r = r.intersection(clip());
        int c = opaque(color);
        for (int py = r.y; py < r.y + r.height; py++) {
            for (int px = r.x; px < r.x + r.width; px++) {
                image.setRGB(px, py, blend(image.getRGB(px, py), c));
            }
        }
    }

    private static int blend(int dst, int src) {
        int sa = src >>> 24;
        if (sa == 255) return src;
        if (sa == 0) return dst;
        int da = dst >>> 24;
        int oa = sa + da * (255 - sa) / 255;
        if (oa == 0) return 0;
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int s = (src >> shift) & 0xFF;
            int d = (dst >> shift) & 0xFF;
            int o = (s * sa + d * da * (255 - sa) / 255) / oa;
            rgb |= Math.min(255, o) << shift;
        }
        return (oa << 24) | rgb;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawText(text, x, y, opaque(color), shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawText(text == null ? "" : text.getString(), x, y, opaque(color), shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text == null ? "" : text.getString(), x, y, color);
    }

    private void drawText(String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        drawnText.add(Font.stripFormatting(text));
        List<int[]> glyphs = new ArrayList<>();
        int current = color;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < text.length()) {
                int idx = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i)));
                if (idx >= 0) current = (color & 0xFF000000) | FORMAT_COLORS[idx];
                else if (Character.toLowerCase(text.charAt(i)) == 'r') current = color;
                i++;
                continue;
            }
            glyphs.add(new int[]{cp, current});
        }
        if (shadow) {
            for (int i = 0; i < glyphs.size(); i++) {
                int c = glyphs.get(i)[1];
                drawGlyph(glyphs.get(i)[0], x + i * Font.CHAR_WIDTH + 1, y + 1, (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2));
            }
        }
        for (int i = 0; i < glyphs.size(); i++) {
            drawGlyph(glyphs.get(i)[0], x + i * Font.CHAR_WIDTH, y, glyphs.get(i)[1]);
        }
    }

    private void drawGlyph(int cp, int x, int y, int color) {
        if (Character.isWhitespace(cp)) return;
        try {
            g2.setTransform(new AffineTransform());
            g2.setClip(clip());
            g2.setTransform(new AffineTransform(pose.sx, 0, 0, pose.sy, pose.tx, pose.ty));
            g2.setColor(new Color(color, true));
            g2.drawString(new String(Character.toChars(cp)), x, y + 7);
        } catch (Throwable t) {
            fill(x + 1, y + 1, x + 5, y + 8, color);
        }
    }

    /**
     * Draws a bordered square coloured from the item's name, with its initials, instead of the
     * item model the game renders; a purple border stands in for the enchantment glint.
     */
    public void fakeItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String name = itemName(stack);
        float hue = (name.hashCode() & 0xFFFF) / 65535f;
        int bg = 0xFF000000 | (Color.HSBtoRGB(hue, 0.55f, 0.7f) & 0xFFFFFF);
        ItemEnchantments ench = stack.getEnchantments();
        boolean enchanted = ench != null && !ench.isEmpty();
        fill(x, y, x + 16, y + 16, enchanted ? 0xFFB050FF : 0xFF202020);
        fill(x + 1, y + 1, x + 15, y + 15, bg);
        String initials = initials(name);
        drawText(initials, x + (16 - initials.length() * Font.CHAR_WIDTH) / 2 + 1, y + 4, 0xFFFFFFFF, true);
    }

    public void item(ItemStack stack, int x, int y) {
        fakeItem(stack, x, y);
    }

    private static String itemName(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) return id.getPath();
        return stack.getHoverName().getString().toLowerCase().replace(' ', '_');
    }

    /** "diamond_sword" gives "DS", "diamond" gives "Di". */
    public static String initials(String name) {
        List<String> words = new ArrayList<>();
        for (String w : name.split("[_\\s/.]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        if (words.isEmpty()) return "?";
        if (words.size() == 1) {
            String w = words.get(0);
            return w.length() == 1 ? w.toUpperCase() : Character.toUpperCase(w.charAt(0)) + w.substring(1, 2).toLowerCase();
        }
        return ("" + words.get(0).charAt(0) + words.get(1).charAt(0)).toUpperCase();
    }

    /**
     * Only the stack count is drawn; the game also draws the durability bar and the cooldown
     * overlay here.
     */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawText(count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /**
     * The pipeline, texture, UV and texture size arguments are ignored: only a grey 1-pixel
     * outline of the target rectangle is drawn.
     */
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        int c = 0xFF808080;
        fill(x, y, x + width, y + 1, c);
        fill(x, y + height - 1, x + width, y + height, c);
        fill(x, y + 1, x + 1, y + height - 1, c);
        fill(x + width - 1, y + 1, x + width, y + height - 1, c);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        double[] a = pose.apply(x1, y1);
        double[] b = pose.apply(x2, y2);
        Rectangle r = new Rectangle((int) Math.round(Math.min(a[0], b[0])), (int) Math.round(Math.min(a[1], b[1])), 0, 0);
        r.add((int) Math.round(Math.max(a[0], b[0])), (int) Math.round(Math.max(a[1], b[1])));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    /**
     * An extra call on an empty stack is ignored here; the game throws an IllegalStateException on
     * scissor stack underflow.
     */
    public void disableScissor() {
        if (!scissors.isEmpty()) scissors.pop();
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<String> text = new ArrayList<>();
        for (Component c : lines) text.add(c == null ? "" : c.getString());
        pendingTooltip = text;
        tooltipX = x;
        tooltipY = y;
    }

    public void setTooltipForNextFrame(Font font, Component line, int x, int y) {
        setComponentTooltipForNextFrame(font, List.of(line), x, y);
    }

    /** Draws the tooltip set during this frame (if any) above everything; afterwards lastTooltip() holds its lines. */
    public void flushTooltip() {
        List<String> lines = pendingTooltip;
        pendingTooltip = null;
        if (lines == null || lines.isEmpty()) {
            lastTooltip = List.of();
            return;
        }
        List<String> plain = new ArrayList<>();
        int w = 0;
        for (String s : lines) {
            plain.add(Font.stripFormatting(s));
            w = Math.max(w, Font.stripFormatting(s).codePointCount(0, Font.stripFormatting(s).length()) * Font.CHAR_WIDTH);
        }
        lastTooltip = List.copyOf(plain);
        int h = lines.size() * 10 + 2;
        int x = Math.max(4, Math.min(tooltipX + 12, image.getWidth() - w - 4));
        int y = Math.max(4, Math.min(tooltipY - 12, image.getHeight() - h - 4));
        Pose saved = pose.copy();
        pose.reset();
        Deque<Rectangle> savedScissors = new ArrayDeque<>(scissors);
        scissors.clear();
        fill(x - 3, y - 3, x + w + 3, y + h + 1, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        fill(x - 3, y + h, x + w + 3, y + h + 1, 0xFF28007F);
        for (int i = 0; i < lines.size(); i++) {
            drawText(lines.get(i), x, y + i * 10 + (i > 0 ? 2 : 0), 0xFFFFFFFF, true);
        }
        pose.set(saved);
        scissors.addAll(savedScissors);
    }

    public List<String> lastTooltip() {
        return lastTooltip;
    }

    /** Every text drawn so far (formatting codes removed), in drawing order. */
    public List<String> drawnText() {
        return List.copyOf(drawnText);
    }

    public void dispose() {
        g2.dispose();
    }

    /** The 2D pose: translation and scale only, with a push/pop stack. */
    public static class Pose {
        double sx = 1, sy = 1, tx, ty;
        private final Deque<double[]> stack = new ArrayDeque<>();

        public Pose pushMatrix() {
            stack.push(new double[]{sx, sy, tx, ty});
            return this;
        }

        /**
         * Popping with nothing pushed leaves the pose unchanged; the game's JOML matrix stack
         * throws an IllegalStateException in that case.
         */
        public Pose popMatrix() {
            if (!stack.isEmpty()) {
                double[] m = stack.pop();
                sx = m[0];
                sy = m[1];
                tx = m[2];
                ty = m[3];
            }
            return this;
        }

        public Pose translate(float x, float y) {
            tx += x * sx;
            ty += y * sy;
            return this;
        }

        public Pose scale(float x, float y) {
            sx *= x;
            sy *= y;
            return this;
        }

        public Pose scale(float s) {
            return scale(s, s);
        }

        double[] apply(double x, double y) {
            return new double[]{x * sx + tx, y * sy + ty};
        }

        Pose copy() {
            Pose p = new Pose();
            p.set(this);
            return p;
        }

        void set(Pose o) {
            sx = o.sx;
            sy = o.sy;
            tx = o.tx;
            ty = o.ty;
        }

        void reset() {
            sx = 1;
            sy = 1;
            tx = 0;
            ty = 0;
        }
    }
}
