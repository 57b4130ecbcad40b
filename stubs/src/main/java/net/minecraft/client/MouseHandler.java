// Stand-in for Minecraft's MouseHandler: buttons reach the key mappings and movement turns the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A button went down ({@code pressed}) or up. */
    public void onButton(int button, boolean pressed) {
        // In this stub the key mappings get the button even while a screen is open, unlike
        // Minecraft, which gives the button to the open screen.
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(input, pressed);
        if (pressed) KeyMapping.click(input);
    }

    /** The mouse moved by this many pixels; the turn happens on the next frame. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** Once a frame: the movement since the last frame turns the player, unless a screen is open. */
    public void handleAccumulatedMovement() {
        if (minecraft.player != null && minecraft.screen == null) {
            turnPlayer(minecraft.getDeltaTracker().getRealtimeDeltaTicks() / 20.0);
        }
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }

    /**
     * The sensitivity curve: the setting maps to a factor that grows with its cube; each invert
     * option mirrors its axis. {@code movementTime}, the seconds since the last turn, is what the
     * game's cinematic camera smooths over; the stand-in has none.
     */
    private void turnPlayer(double movementTime) {
        double curve = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double factor = curve * curve * curve * 8.0;
        double xo = accumulatedDX * factor;
        double yo = accumulatedDY * factor;
        boolean invertX = minecraft.options.invertMouseX().get();
        boolean invertY = minecraft.options.invertMouseY().get();
        minecraft.player.turn(invertX ? -xo : xo, invertY ? -yo : yo);
    }
}
