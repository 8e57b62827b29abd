// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (not served by any registry): only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    /** One unquoted word. */
    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    /** A word, or a "quoted phrase" that may hold spaces. */
    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() {
        return type;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE: {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return rest;
            }
            case SINGLE_WORD: {
                String word = reader.readUnquotedString();
                // An empty word throws here, while Brigadier's word() returns the empty string.
                if (word.isEmpty()) throw reader.error("Expected a word");
                return word;
            }
            default: {
                boolean quoted = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
                String s = reader.readString();
                // An empty unquoted string throws here, while Brigadier returns it as empty.
                if (s.isEmpty() && !quoted) throw reader.error("Expected a string");
                return s;
            }
        }
    }
}
