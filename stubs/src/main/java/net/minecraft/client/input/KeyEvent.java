// Stand-in for the game's client KeyEvent (net.minecraft.client.input); key numbers are GLFW's.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ENTER = 257;
    public static final int ESCAPE = 256;
    public static final int BACKSPACE = 259;
    public static final int KP_ENTER = 335;

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }
}
