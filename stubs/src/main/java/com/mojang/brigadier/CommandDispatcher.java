// Stand-in for the host (Brigadier): holds the command tree and runs a command line through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses the whole line against the tree first, then runs the command of the node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input), new CommandContext<>(source));
        // Runs only the reached node's command; Brigadier's execute also follows redirects and
        // forks.
        return parsed.node().getCommand().run(parsed.context());
    }

    private record Parsed<S>(CommandNode<S> node, CommandContext<S> context) {
    }

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
            }
            return new Parsed<>(node, context);
        }
        if (node != root) {
            reader.skip(); // the space that ends the previous word
        }
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected an argument at position " + start + ": " + reader.getString());
        }
        CommandSyntaxException firstError = null;
        // The first usable child that parses to the end wins, and the first error is rethrown if
        // none does; Brigadier keeps every parse and picks the best one.
        for (CommandNode<S> child : node.candidates(word)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            reader.setCursor(start);
            try {
                CommandContext<S> next = context;
                if (child.isLiteral()) {
                    reader.readUnquotedString();
                } else {
                    next = context.withArgument(child.getName(), child.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: "
                            + reader.getRemaining());
                }
                return parse(child, reader, next);
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        if (firstError != null) {
            throw firstError;
        }
        throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ") + word);
    }
}
