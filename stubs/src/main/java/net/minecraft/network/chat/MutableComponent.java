// Stand-in for the game's MutableComponent (net.minecraft.network.chat): literal or translatable text plus siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Holds no Style, unlike the game's components, so colors and formatting are neither kept nor
 * serialized here.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? new Object[0] : args;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }
    public Object[] getArgs() { return args.clone(); }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, fallback, args);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : Translations.format(key, fallback, args));
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Objects.equals(fallback, c.fallback) && Arrays.deepEquals(args, c.args) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(text, key, fallback, Arrays.deepHashCode(args), siblings); }

    /**
     * Returns the rendered text, whereas the game's toString prints a debug form with contents,
     * siblings and style.
     */
    @Override
    public String toString() { return getString(); }

    static Tag toTag(Component c, boolean top) {
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        if (top && m.text != null && m.siblings.isEmpty()) return StringTag.valueOf(m.text);
        CompoundTag t = new CompoundTag();
        if (m.text != null) t.putString("text", m.text);
        if (m.key != null) t.putString("translate", m.key);
        if (m.fallback != null) t.putString("fallback", m.fallback);
        if (m.args.length > 0) {
            ListTag with = new ListTag();
            for (Object a : m.args) with.add(a instanceof Component ac ? toTag(ac, false) : StringTag.valueOf(String.valueOf(a)));
            t.put("with", with);
        }
        if (!m.siblings.isEmpty()) {
            ListTag extra = new ListTag();
            for (Component s : m.siblings) extra.add(toTag(s, false));
            t.put("extra", extra);
        }
        return t;
    }

    static Component fromTag(Tag tag) {
        if (!(tag instanceof CompoundTag t)) return Component.literal(tag.getAsString());
        ListTag with = t.get("with") instanceof ListTag l ? l : new ListTag();
        Object[] args = new Object[with.size()];
        for (int i = 0; i < args.length; i++) args[i] = with.get(i) instanceof CompoundTag ? fromTag(with.get(i)) : with.get(i).getAsString();
        MutableComponent m = new MutableComponent(t.contains("text") ? t.getString("text") : null,
                t.contains("translate") ? t.getString("translate") : null,
                t.contains("fallback") ? t.getString("fallback") : null, args);
        if (m.text == null && m.key == null) return Component.literal("");
        if (t.get("extra") instanceof ListTag extra) for (Tag s : extra) m.append(fromTag(s));
        return m;
    }
}
