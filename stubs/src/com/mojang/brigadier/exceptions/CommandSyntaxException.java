// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (not served by any registry): only the members the mod calls.
package com.mojang.brigadier.exceptions;

import javax.annotation.Nullable;

/** A command that could not be parsed or run; the message is what the user sees. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    @Nullable private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    /** The message, followed by the input up to the failing position when known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - 10);
        return rawMessage + " at position " + at + ": " + (from > 0 ? "..." : "")
                + input.substring(from, at) + "<--[HERE]";
    }
}
