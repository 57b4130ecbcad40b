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
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(input, pressed);
        if (pressed) KeyMapping.click(input);
    }

    /** The mouse moved by this many pixels; the turn happens on the next frame. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    public void handleAccumulatedMovement() {
        turnPlayer();
    }

    /** The sensitivity curve: the setting maps to a factor that grows with its cube. */
    public void turnPlayer() {
        double curve = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double factor = curve * curve * curve * 8.0;
        if (minecraft.player != null && minecraft.screen == null) {
            minecraft.player.turn(accumulatedDX * factor, accumulatedDY * factor);
        }
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }
}
