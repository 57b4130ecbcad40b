// Stand-in for Minecraft's Camera: where a frame is seen from, and its field of view.
package net.minecraft.client;

import org.joml.Quaternionf;

/**
 * The field of view has no movement modifier: the stand-in's player has no speed or bow that
 * would widen or narrow it.
 */
public class Camera {
    private final Minecraft minecraft;
    private final Quaternionf rotation = new Quaternionf();
    private float fov;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    /** Once a frame: the field of view for the frame. */
    public void update(DeltaTracker deltaTracker) {
        fov = calculateFov(deltaTracker.getGameTimeDeltaPartialTick(true));
    }

    /** The fov option, narrowed by a seventh with the eyes under water. */
    private float calculateFov(float partialTick) {
        float fov = minecraft.options.fov().get();
        // No FOV-effects scaling or lava case here, unlike the game.
        return minecraft.player.isUnderWater() ? fov * 6.0F / 7.0F : fov;
    }

    /** The field of view of the last frame, in degrees. */
    public float getFov() {
        return fov;
    }
}
