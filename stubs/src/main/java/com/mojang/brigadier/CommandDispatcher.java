// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): registers command trees, parses and runs command text.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses input (a leading '/' is ignored) against the branches source may use, then runs the reached node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        // Brigadier's own execute does not skip a slash; Minecraft's command layer removes it
        // before it dispatches.
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, args);
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Literals are tried before arguments; on success args holds every parsed argument. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException(TRAILING);
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.isLiteral()) ordered.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!c.isLiteral()) ordered.add(c);
        CommandSyntaxException error = null;
        // Each usable child is tried in turn and the first full match wins; Brigadier instead
        // keeps only the literal when one matches, collects the matching branches and picks the
        // parse that reads furthest.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                if (child.isLiteral()) {
                    int end = reader.getString().indexOf(' ', start);
                    if (end < 0) end = reader.getString().length();
                    if (!reader.getString().substring(start, end).equals(child.getName())) continue;
                    reader.setCursor(end);
                } else {
                    childArgs.put(child.getName(), child.getType().parse(reader));
                    if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException(TRAILING);
                }
                CommandNode<S> reached = parse(child, reader, source, childArgs);
                args.putAll(childArgs);
                return reached;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException(UNKNOWN);
    }
}
