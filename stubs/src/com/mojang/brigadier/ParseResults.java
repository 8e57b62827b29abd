// Stand-in for com.mojang.brigadier.ParseResults (not served by any registry): how far a command text matched the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;
import javax.annotation.Nullable;

/**
 * Keeps one error, where Brigadier's ParseResults maps each failing node to its exception.
 */
public class ParseResults<S> {
    final S source;
    final String input;
    final CommandNode<S> node;
    final Map<String, Object> arguments;
    final int cursor;
    @Nullable final CommandSyntaxException error;

    ParseResults(S source, String input, CommandNode<S> node, Map<String, Object> arguments, int cursor,
                 @Nullable CommandSyntaxException error) {
        this.source = source;
        this.input = input;
        this.node = node;
        this.arguments = arguments;
        this.cursor = cursor;
        this.error = error;
    }

    public S getSource() {
        return source;
    }

}
