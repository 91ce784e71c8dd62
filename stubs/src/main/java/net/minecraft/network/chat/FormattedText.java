// Stand-in for the game's FormattedText (net.minecraft.network.chat): text that can be shown.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
