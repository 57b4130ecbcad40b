// Stand-in for Minecraft's KeyboardHandler: key presses from the window reach the key mappings.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Set<Integer> held = new HashSet<>();

    /** A key went down ({@code pressed}) or up. */
    public void keyPress(int key, boolean pressed) {
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (pressed) {
            held.add(key);
            KeyMapping.set(input, true);
            KeyMapping.click(input);
        } else {
            held.remove(key);
            KeyMapping.set(input, false);
        }
    }

    public boolean isHeld(int key) {
        return held.contains(key);
    }
}
