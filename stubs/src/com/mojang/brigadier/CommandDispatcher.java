// Stand-in for com.mojang.brigadier.CommandDispatcher (not served by any registry): only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses a command text (without the leading slash) and runs it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Adds a root literal; registering the same literal again merges the trees. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.input;
        if (parse.cursor < input.length()) {
            // Throws the first recorded error whenever there is one, while Brigadier rethrows a
            // node's own error only when exactly one node failed.
            if (parse.error != null) throw parse.error;
            throw new CommandSyntaxException(parse.node == root ? "Unknown command" : "Incorrect argument for command",
                    input, parse.cursor);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, parse.cursor);
        }
        return command.run(new CommandContext<>(parse.source, input, parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        return walk(root, input, 0, source, new LinkedHashMap<>(), true);
    }

    /** Completions for the last (partial) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> prefix = walk(root, input.substring(0, start), 0, source, new LinkedHashMap<>(), false);
        SuggestionsBuilder all = new SuggestionsBuilder(input, start);
        if (prefix.cursor < start) return all.buildFuture();
        String partial = all.getRemainingLowerCase();
        CommandContext<S> context = new CommandContext<>(source, input, prefix.arguments);
        for (CommandNode<S> child : prefix.node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral()) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(partial)) all.suggest(child.getName());
                continue;
            }
            SuggestionProvider<S> provider = child.getCustomSuggestions();
            // A node without custom suggestions offers nothing in this stub, unlike Brigadier,
            // which then asks the argument type for suggestions.
            if (provider == null) continue;
            try {
                for (String s : provider.getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()) {
                    all.suggest(s);
                }
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
        return all.buildFuture();
    }

    /**
     * Matches the input from cursor against the children of node, depth first, literals before
     * arguments. Returns the first full match (with a command when needCommand), otherwise the
     * attempt that got furthest.
     */
    private ParseResults<S> walk(CommandNode<S> node, String input, int cursor, S source,
                                 Map<String, Object> args, boolean needCommand) {
        if (cursor >= input.length()) return new ParseResults<>(source, input, node, args, cursor, null);
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.isLiteral()) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!c.isLiteral()) order.add(c);
        // Literals go first, and arguments are still tried when a matching literal leads nowhere,
        // while Brigadier tries only the literal whose name matches the next word.
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> next = new LinkedHashMap<>(args);
            if (child.isLiteral()) {
                if (!reader.readToken().equals(child.getName())) continue;
            } else {
                try {
                    next.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    if (error == null) {
                        error = reader.error("Expected whitespace to end one argument, but found trailing data");
                    }
                    continue;
                }
            }
            int after = reader.canRead() ? reader.getCursor() + 1 : reader.getCursor();
            ParseResults<S> result = walk(child, input, after, source, next, needCommand);
            if (result.cursor >= input.length() && (!needCommand || result.node.getCommand() != null)) return result;
            if (best == null || result.cursor > best.cursor) best = result;
        }
        if (best != null && (best.cursor > cursor || error == null)) return best;
        return new ParseResults<>(source, input, node, args, cursor, error);
    }
}
