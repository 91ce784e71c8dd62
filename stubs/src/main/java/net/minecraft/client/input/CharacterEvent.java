// Stand-in for the game's client CharacterEvent (net.minecraft.client.input).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return new String(Character.toChars(codepoint));
    }
}
