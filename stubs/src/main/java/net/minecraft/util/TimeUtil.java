// Stand-in for Minecraft's TimeUtil.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    public static final int TICKS_PER_SECOND = 20;

    private TimeUtil() {
    }

    /** A tick count between {@code min} and {@code max} seconds. */
    public static UniformInt rangeOfSeconds(int min, int max) {
        return UniformInt.of(min * TICKS_PER_SECOND, max * TICKS_PER_SECOND);
    }
}
