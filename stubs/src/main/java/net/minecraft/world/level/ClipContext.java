// Stand-in for Minecraft's ClipContext: a ray through the level and which shapes stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
    /** COLLIDER stops at what entities bump into; OUTLINE also at plants and other outlines. */
    public enum Block {
        /**
         * Lacks Minecraft's VISUAL and FALLDAMAGE_RESETTING modes.
         */
        COLLIDER,
        OUTLINE
    }

    /** Whether water stops the ray. */
    public enum Fluid {
        NONE,
        ANY
    }
}
