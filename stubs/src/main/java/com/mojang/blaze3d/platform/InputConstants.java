// Stand-in for Blaze3D's InputConstants: keys and mouse buttons by device and code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** One key or mouse button: its device and its GLFW code. */
    public record Key(Type type, int value) {
    }
}
