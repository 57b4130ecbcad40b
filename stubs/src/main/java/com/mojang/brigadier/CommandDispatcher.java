// Stand-in for Brigadier's CommandDispatcher: parses and runs command strings against a tree of literal and argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; runs command strings and suggests completions for partial ones. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    // A node reached with the whole input consumed, plus the arguments parsed on the way.
    private record Reached<S>(CommandNode<S> node, Map<String, Object> args) {
    }

    // Results of one walk over the tree; keeps the failure found furthest into the input.
    private static final class Walk<S> {
        final S source;
        final List<Reached<S>> reached = new ArrayList<>();
        CommandSyntaxException error;
        int errorCursor = -1;

        Walk(S source) {
            this.source = source;
        }

        void fail(CommandSyntaxException e, int cursor) {
            if (cursor > errorCursor) {
                error = e;
                errorCursor = cursor;
            }
        }
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Unlike Brigadier, which parses into ParseResults and then follows redirects and forks, this
     * stub follows no redirects; it returns the result of the first command found among the nodes
     * reached at the end of the input, trying literals before arguments.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Walk<S> walk = new Walk<>(source);
        walk(root, new StringReader(input), new LinkedHashMap<>(), walk);
        for (Reached<S> reached : walk.reached) {
            Command<S> command = reached.node().getCommand();
            if (command != null) {
                return command.run(new CommandContext<>(source, input, reached.args()));
            }
        }
        if (walk.reached.isEmpty() && walk.error != null) {
            throw walk.error;
        }
        throw new CommandSyntaxException(UNKNOWN, input, input.length());
    }

    /**
     * Brigadier's version takes ParseResults and a cursor; this stub takes the raw input and
     * completes only the text after its last space, so a cursor in the middle of the string is not
     * supported.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        List<Reached<S>> reached;
        if (start == 0) {
            reached = List.of(new Reached<>(root, Map.of()));
        } else {
            Walk<S> walk = new Walk<>(source);
            walk(root, new StringReader(input.substring(0, start - 1)), new LinkedHashMap<>(), walk);
            reached = walk.reached;
        }

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (Reached<S> r : reached) {
            CommandContext<S> context = new CommandContext<>(source, input, r.args());
            for (CommandNode<S> child : visibleChildren(r.node(), source)) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        futures.add(argument.getCustomSuggestions() != null
                                ? argument.getCustomSuggestions().getSuggestions(context, builder)
                                : argument.getType().listSuggestions(context, builder));
                    } catch (CommandSyntaxException ignored) {
                        // A provider that cannot suggest here simply contributes nothing.
                    }
                } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    futures.add(builder.suggest(child.getName()).buildFuture());
                }
            }
        }

        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(ignored -> {
            Map<String, Suggestion> merged = new TreeMap<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion suggestion : future.join().getList()) {
                    merged.putIfAbsent(suggestion.getText(), suggestion);
                }
            }
            return new Suggestions(new ArrayList<>(merged.values()));
        });
    }

    // Depth-first walk from node with the reader just past its text. Every node reached at the end of input is
    // recorded; dead ends record a failure, so callers can report the one deepest into the input.
    private void walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, Walk<S> walk) {
        if (!reader.canRead()) {
            walk.reached.add(new Reached<>(node, args));
            return;
        }
        int start = reader.getCursor();
        List<CommandSyntaxException> argumentErrors = new ArrayList<>();
        boolean matched = false;
        for (CommandNode<S> child : visibleChildren(node, walk.source)) {
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (!matches(child, reader, childArgs)) {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                argumentErrors.add(e);
                continue;
            }
            matched = true;
            if (reader.canRead()) {
                reader.skip();
                if (!reader.canRead()) {
                    walk.fail(new CommandSyntaxException(UNKNOWN, reader.getString(), reader.getCursor()),
                            reader.getCursor());
                    continue;
                }
            }
            walk(child, reader, childArgs, walk);
        }
        reader.setCursor(start);
        if (!matched) {
            walk.fail(argumentErrors.size() == 1 ? argumentErrors.get(0)
                    : new CommandSyntaxException(UNKNOWN, reader.getString(), start), start);
        }
    }

    // Reads child's text at the cursor: false if a literal does not match, throws if an argument fails.
    private static <S> boolean matches(CommandNode<S> child, StringReader reader, Map<String, Object> args)
            throws CommandSyntaxException {
        if (child instanceof ArgumentCommandNode<S, ?> argument) {
            Object value = argument.getType().parse(reader);
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException(TRAILING, reader.getString(), reader.getCursor());
            }
            args.put(argument.getName(), value);
            return true;
        }
        String input = reader.getString();
        String name = child.getName();
        int end = reader.getCursor() + name.length();
        if (!input.startsWith(name, reader.getCursor()) || (end < input.length() && input.charAt(end) != ' ')) {
            return false;
        }
        reader.setCursor(end);
        return true;
    }

    // The children of node that the source may use, literals before arguments.
    private static <S> List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                (child instanceof ArgumentCommandNode ? arguments : literals).add(child);
            }
        }
        literals.addAll(arguments);
        return literals;
    }
}
