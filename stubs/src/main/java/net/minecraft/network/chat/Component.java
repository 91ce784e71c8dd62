// Stand-in for the game's text component (net.minecraft.network.chat.Component).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import java.util.List;

public interface Component extends FormattedText {
    /** Plain literal names as a string tag, anything else as a compound. */
    Codec<Component> CODEC = Codec.of(c -> MutableComponent.toTag(c, true), MutableComponent::fromTag);

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }
    static MutableComponent m_237113_(String text) { return literal(text); }
    static MutableComponent empty() { return literal(""); }
    static Component nullToEmpty(String text) { return literal(text == null ? "" : text); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, null, args); }
    static MutableComponent m_237115_(String key) { return translatable(key); }
    static MutableComponent m_237110_(String key, Object... args) { return translatable(key, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
