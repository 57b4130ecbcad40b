// Stand-in for Minecraft's Font: text widths and word wrapping; every glyph is 6 pixels wide, a space 4.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) width += text.charAt(i) == ' ' ? 4 : 6;
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Breaks the text into lines no wider than {@code maxWidth}, between words. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // In this stub a single word wider than maxWidth stays whole on its line, unlike
            // Minecraft, which breaks it inside the word.
            if (!line.isEmpty() && width(candidate) > maxWidth) {
                lines.add(FormattedCharSequence.forward(line.toString()));
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        lines.add(FormattedCharSequence.forward(line.toString()));
        return lines;
    }
}
