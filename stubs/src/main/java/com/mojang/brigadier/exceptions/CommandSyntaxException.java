// Stand-in for Brigadier's CommandSyntaxException: a checked error carrying a readable message about bad command input.
package com.mojang.brigadier.exceptions;

/** Thrown when command input cannot be parsed or run; getMessage() is the readable message. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // This message lacks the position and context suffix Brigadier's getMessage adds.
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
