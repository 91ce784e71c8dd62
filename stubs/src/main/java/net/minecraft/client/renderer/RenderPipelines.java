// Stand-in for the game's RenderPipelines (net.minecraft.client.renderer): named markers only.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");
    public static final Pipeline GUI = new Pipeline("gui");

    public record Pipeline(String name) {
    }

    private RenderPipelines() {
    }
}
