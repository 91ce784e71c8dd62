// Stand-in for Brigadier's StringArgumentType (com.mojang.brigadier.arguments): a word, a (quoted) string or the rest.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }

    public static StringArgumentType string() { return new StringArgumentType(Kind.QUOTABLE); }

    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String s;
        boolean quoted = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
        switch (kind) {
            case GREEDY -> {
                s = reader.getRemaining();
                reader.setCursor(reader.getString().length());
            }
            case WORD -> s = reader.readUnquotedString();
            default -> s = reader.readString();
        }
        // Brigadier's StringArgumentType accepts an empty unquoted result, but this stub throws.
        if (s.isEmpty() && !quoted) throw new CommandSyntaxException("Expected string");
        return s;
    }
}
