// Stand-in for the game's MapColor (net.minecraft.world.level.material): a block's colour on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(0x8F7748);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
