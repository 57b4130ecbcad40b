// Stand-in for Brigadier's Suggestion: one completion text offered for the word being typed.
package com.mojang.brigadier.suggestion;

/** A single completion text. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
