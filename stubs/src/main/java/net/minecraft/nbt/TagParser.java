// Stand-in for the game's SNBT parser (net.minecraft.nbt.TagParser): reads what Tag.toString() writes.
package net.minecraft.nbt;

import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?|[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    /**
     * Only b and l suffixes give non-int integers, so text like 5s or 1.5f stays a string here,
     * while the game reads short and float tags.
     */
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bl]?", Pattern.CASE_INSENSITIVE);
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** Throws IllegalArgumentException on bad text. */
    public static CompoundTag parseTag(String text) {
        // The game's parser raises CommandSyntaxException rather than IllegalArgumentException.
        TagParser p = new TagParser(text);
        p.ws();
        if (!p.more() || p.peek() != '{') throw p.error("Expected '{'");
        CompoundTag tag = p.compound();
        p.ws();
        if (p.more()) throw p.error("Unexpected trailing data");
        return tag;
    }

    public static CompoundTag m_129359_(String text) { return parseTag(text); }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private boolean more() { return pos < s.length(); }
    private char peek() { return s.charAt(pos); }
    private void ws() { while (more() && Character.isWhitespace(peek())) pos++; }

    private boolean eat(char c) {
        ws();
        if (!more() || peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!eat(c)) throw error("Expected '" + c + "'");
    }

    private Tag value() {
        ws();
        if (!more()) throw error("Expected value");
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        return typed(unquoted());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (eat('}')) return tag;
        do {
            ws();
            String key = more() && (peek() == '"' || peek() == '\'') ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, value());
        } while (eat(','));
        expect('}');
        return tag;
    }

    private Tag list() {
        expect('[');
        // Only the I; int array prefix is recognised, so [B; and [L; text fails to parse here,
        // while the game reads byte and long arrays.
        boolean ints = s.startsWith("I;", pos);
        if (ints) pos += 2;
        ListTag l = new ListTag();
        if (!eat(']')) {
            do l.add(value()); while (eat(','));
            expect(']');
        }
        if (!ints) return l;
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) {
            if (!(l.get(i) instanceof IntTag t)) throw error("Int array holds a non-int");
            a[i] = t.getAsInt();
        }
        return new IntArrayTag(a);
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (more()) {
            char c = s.charAt(pos++);
            if (c == q) return b.toString();
            if (c == '\\' && more()) c = s.charAt(pos++);
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (more() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) pos++;
        return s.substring(start, pos);
    }

    private Tag typed(String t) {
        if (t.isEmpty()) throw error("Expected value");
        char last = Character.toLowerCase(t.charAt(t.length() - 1));
        try {
            if (INTEGER.matcher(t).matches()) {
                return last == 'b' ? ByteTag.valueOf(Byte.parseByte(t.substring(0, t.length() - 1)))
                        : last == 'l' ? LongTag.valueOf(Long.parseLong(t.substring(0, t.length() - 1))) : IntTag.valueOf(Integer.parseInt(t));
            }
            if (DOUBLE.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(last == 'd' ? t.substring(0, t.length() - 1) : t));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string
        }
        return t.equalsIgnoreCase("true") ? ByteTag.ONE : t.equalsIgnoreCase("false") ? ByteTag.ZERO : StringTag.valueOf(t);
    }
}
