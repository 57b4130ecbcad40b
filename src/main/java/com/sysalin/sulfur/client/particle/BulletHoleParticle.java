/*
 * Client particle that draws a flat, translucent bullet-hole decal on a block face. The provider
 * builds each particle from BulletHoleOptions, which supply the hit face and the block position.
 * The constructor fixes the particle in place, lifts it slightly off the surface and computes a
 * rotation toward the face. tick plays a short sprite animation once. It removes the decal when
 * its lifetime ends, when the block turns to air or when its chunk is not loaded.
 */
package com.sysalin.sulfur.client.particle;

import com.sysalin.sulfur.registry.BulletHoleOptions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class BulletHoleParticle extends SingleQuadParticle {
    /**
     * 40 * 60 = 2400 ticks.
     */
    private static final int LIFETIME_TICKS = 40 * 60;
    private static final float HOLE_HALF_SIZE = 0.5f;
    private static final float ALPHA = 0.6f;
    /**
     * Pushes the quad along the face normal so it sits just in front of the block surface instead
     * of in the same plane.
     */
    private static final double SURFACE_OFFSET = 0.002;
    private static final int ANIMATION_TICKS = 20;

    private final Quaternionf fixedRotation;
    private final BlockPos blockPos;
    private final SpriteSet sprites;

    private BulletHoleParticle(ClientLevel level, double x, double y, double z,
                               Direction face, BlockPos pos, SpriteSet sprites) {
        // Starts on the first sprite frame; tick advances the frames.
        super(level, x, y, z, sprites.get(0, 1));
        this.blockPos = pos;
        this.sprites = sprites;

        // No physics, gravity or velocity, so the decal stays where the hit landed.
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.quadSize = HOLE_HALF_SIZE;
        this.setLifetime(LIFETIME_TICKS);
        this.alpha = ALPHA;

        // For a face with step (0, 0, -1), only z changes, by -0.002.
        this.setPos(
                x + face.getStepX() * SURFACE_OFFSET,
                y + face.getStepY() * SURFACE_OFFSET,
                z + face.getStepZ() * SURFACE_OFFSET
        );

        // Turns the quad's +Z normal onto the face normal. For an UP face (0, 1, 0), the quad lies
        // flat on top of the block.
        this.fixedRotation = new Quaternionf().rotationTo(
                0.0f, 0.0f, 1.0f,
                face.getStepX(), face.getStepY(), face.getStepZ()
        );
    }

    @Override
    public FacingCameraMode getFacingCameraMode() {
        // Ignores the camera and returns the precomputed rotation, so the decal stays flat on its
        // face.
        return (quaternion, camera, rotation) -> quaternion.set(fixedRotation);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // The previous position is set to the current one each tick, so render interpolation never
        // moves the decal.
        xo = x;
        yo = y;
        zo = z;

        // For ages 0 to 20, the frame is chosen by age out of 20. After that the last frame stays.
        if (age <= ANIMATION_TICKS) {
            setSprite(sprites.get(age, ANIMATION_TICKS));
        }

        if (age++ >= lifetime || hasNoStickyBlock()) {
            remove();
        }
    }

    private boolean hasNoStickyBlock() {
        // The chunk check comes first, so the block state is only read inside loaded chunks.
        return !level.hasChunkAt(blockPos) || level.getBlockState(blockPos).isAir();
    }

    public static class Provider implements ParticleProvider<BulletHoleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @Nullable Particle createParticle(
                BulletHoleOptions options, ClientLevel level,
                double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed,
                RandomSource random
        ) {
            // The speeds and the random source are ignored; position, face and block come from the
            // arguments and options.
            return new BulletHoleParticle(
                    level, x, y, z,
                    options.face(), options.pos(),
                    this.sprites
            );
        }
    }
}
