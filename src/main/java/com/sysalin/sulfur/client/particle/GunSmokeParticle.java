/*
 * Client smoke particle for gunfire. It builds on the campfire smoke particle but replaces its
 * tick. The provider fixes a scale and a lifetime multiplier per registration and passes the
 * density scale carried by GunSmokeOptions. The constructor turns density into a longer or shorter
 * lifetime and a clamped opacity. Each tick the particle slows its drift, eases its vertical speed
 * toward a small rise, fades near the end and picks its sprite by age.
 */
package com.sysalin.sulfur.client.particle;

import com.sysalin.sulfur.registry.GunSmokeOptions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

@Environment(EnvType.CLIENT)
public class GunSmokeParticle extends CampfireSmokeParticle {
    private static final float DECAY_PER_TICK = 0.97f;
    private static final double BASE_RISE_SPEED = 0.001;
    private static final float BASE_ALPHA = 0.9f;
    private static final float MIN_ALPHA = 0.2f;
    private static final float MAX_ALPHA = 0.9f;
    private static final float VISUAL_INFLUENCE = 0.5f;
    private final SpriteSet sprites;

    public GunSmokeParticle(ClientLevel level, double x, double y, double z,
                            double dx, double dy, double dz, SpriteSet sprites,
                            float scale, float lifetimeMul, float densityScale) {
        super(level, x, y, z, dx, dy, dz, false, sprites.get(0, 1));
        this.sprites = sprites;
        scale(scale);
        // Density acts at half strength: densityScale 2 gives 1.5, and densityScale 0 gives 0.5.
        float visualScale = 1.0f + (densityScale - 1.0f) * VISUAL_INFLUENCE;
        // Example: a lifetime of 100 with lifetimeMul 1 and visualScale 1.5 becomes 150 ticks.
        this.lifetime = (int) (this.lifetime * lifetimeMul * visualScale);
        // 0.9 * 1.5 = 1.35 clamps to 0.9, while 0.9 * 0.5 = 0.45 stays. Since MAX_ALPHA equals
        // BASE_ALPHA, density can only lower opacity.
        this.alpha = Mth.clamp(BASE_ALPHA * visualScale, MIN_ALPHA, MAX_ALPHA);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;

        if (age++ >= lifetime || alpha <= 0.0f) {
            remove();
            return;
        }

        xd *= DECAY_PER_TICK;
        // Vertical speed decays toward BASE_RISE_SPEED rather than zero. From 0.05, the next tick
        // gives 0.001 + 0.049 * 0.97 ≈ 0.0485.
        yd = BASE_RISE_SPEED + (yd - BASE_RISE_SPEED) * DECAY_PER_TICK;
        zd *= DECAY_PER_TICK;
        move(xd, yd, zd);

        // Over the last 60 ticks, 0.015 per tick removes up to 0.9, the highest starting alpha.
        // The alpha check above removes the particle once it reaches zero.
        if (age >= lifetime - 60 && alpha > 0.01f) {
            alpha -= 0.015f;
        }

        setSpriteFromAge(sprites);
    }

    public static class Provider implements ParticleProvider<GunSmokeOptions> {
        private final SpriteSet sprites;
        private final float scale;
        private final float lifetimeMultiplier;

        /**
         * The shorter constructors default scale and lifetime multiplier to 1.
         */
        public Provider(SpriteSet sprites) {
            this(sprites, 1.0f, 1.0f);
        }

        public Provider(SpriteSet sprites, float scale) {
            this(sprites, scale, 1.0f);
        }

        public Provider(SpriteSet sprites, float scale, float lifetimeMultiplier) {
            this.sprites = sprites;
            this.scale = scale;
            this.lifetimeMultiplier = lifetimeMultiplier;
        }

        @Override
        public Particle createParticle(GunSmokeOptions options, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz,
                                       RandomSource random) {
            return new GunSmokeParticle(level, x, y, z, dx, dy, dz, sprites, scale, lifetimeMultiplier, options.densityScale());
        }
    }
}
