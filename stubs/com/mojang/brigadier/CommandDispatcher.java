// Stand-in for Mojang's brigadier (com.mojang.brigadier.CommandDispatcher): command tree and parser.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public RootCommandNode<S> getRoot() { return root; }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Brigadier returns the newly built node. This stub returns the node held by the root,
        // which is the older node when that name was already registered and the new one was merged
        // into it.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the whole input against the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            throw CommandSyntaxException.of(parse.node == root ? "Unknown command" : "Incorrect argument for command", parse.reader);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) throw CommandSyntaxException.of("Unknown or incomplete command", parse.reader);
        return command.run(new CommandContext<>(source, input, parse.arguments, command));
    }

    private record Parse<S>(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                            List<CommandSyntaxException> errors) {}

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        // Brigadier tries only the literal child that matches the next word, and only the argument
        // children when none matches. This stub tries every usable child, literals first, and
        // keeps the best-ranked parse.
        List<CommandNode<S>> children = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) children.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) children.add(child);
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(r, args);
                if (r.canRead() && r.peek() != ' ')
                    throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data", r);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> found;
            if (r.canRead(2)) {
                r.skip();
                found = parse(child, r, source, args);
            } else {
                found = new Parse<>(child, r, args, List.of());
            }
            if (best == null || rank(found) < rank(best)) best = found;
        }
        return best != null ? best : new Parse<>(node, reader, arguments, errors);
    }

    private static int rank(Parse<?> parse) {
        return (parse.reader.canRead() ? 2 : 0) + (parse.errors.isEmpty() ? 0 : 1);
    }
}
