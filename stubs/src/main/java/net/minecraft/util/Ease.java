// Stand-in for Minecraft's Ease: easing curves over [0, 1].
package net.minecraft.util;

/**
 * Only two of Minecraft's curves are here.
 */
public final class Ease {
    private Ease() {
    }

    public static float inOutCubic(float x) {
        return x < 0.5F ? 4.0F * x * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 3.0) / 2.0F;
    }

    public static float inOutSine(float x) {
        return -((float) Math.cos(Math.PI * x) - 1.0F) / 2.0F;
    }
}
