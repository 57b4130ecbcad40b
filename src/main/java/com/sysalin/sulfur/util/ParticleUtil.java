/*
 * Picks gun-smoke particle variants at random and spawns particle bursts along a direction on the
 * server. randomGunSmoke and randomGunSmokeShot each choose one of three particle types using the
 * same weights. Their results can go to sendDirectionalBurst directly, or through a supplier so
 * that each spawned particle is rolled separately. The fixed-particle overload wraps its particle
 * in a supplier and delegates.
 */
package com.sysalin.sulfur.util;

import com.sysalin.sulfur.registry.GunSmokeOptions;
import com.sysalin.sulfur.registry.SulfurParticleTypes;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Stochastic and directional particle spawning helpers.
 */
public final class ParticleUtil {
    /**
     * The weights split a roll in [0, 1): below 0.5 gives the plume type, 0.5 to 0.75 the base
     * type, and the remaining quarter the poof type.
     */
    private static final float PLUME_WEIGHT = 0.50f;
    private static final float BASE_WEIGHT = 0.25f;

    private ParticleUtil() {}

    public static int randomCount(RandomSource random, int min, int max) {
        // Both bounds are inclusive and max must be at least min: min 2 and max 4 give nextInt(3),
        // so a result of 2, 3 or 4.
        return min + random.nextInt(max - min + 1);
    }

    /** Roll a randomized gun-smoke particle with the requested density. */
    public static ParticleOptions randomGunSmoke(RandomSource random, float densityScale) {
        float roll = random.nextFloat();
        if (roll < PLUME_WEIGHT) {
            return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE.get(), densityScale);
        }
        if (roll < PLUME_WEIGHT + BASE_WEIGHT) {
            return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE_BASE.get(), densityScale);
        }
        return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE_POOF.get(), densityScale);
    }

    /** Roll a randomized shot gun-smoke particle with the requested density. */
    public static ParticleOptions randomGunSmokeShot(RandomSource random, float densityScale) {
        // Same split as randomGunSmoke but with the shot variants; for example, a roll of 0.6
        // yields the base shot type.
        float roll = random.nextFloat();
        if (roll < PLUME_WEIGHT) {
            return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE_SHOT.get(), densityScale);
        }
        if (roll < PLUME_WEIGHT + BASE_WEIGHT) {
            return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE_BASE_SHOT.get(), densityScale);
        }
        return new GunSmokeOptions(SulfurParticleTypes.GUN_SMOKE_POOF_SHOT.get(), densityScale);
    }

    /** Bursts particles radiating from a single origin along {@code direction} with light random jitter. */
    public static void sendDirectionalBurst(
            ServerLevel level,
            ParticleOptions particle,
            Vec3 origin,
            Vec3 direction,
            int count,
            double positionSpread,
            double speed,
            double speedJitter,
            RandomSource random
    ) {
        // The cast selects the supplier overload; the lambda returns the same particle every time.
        sendDirectionalBurst(level, (Supplier<ParticleOptions>) () -> particle, origin, direction, count, positionSpread, speed, speedJitter, random);
    }

    /** Same as above but obtains the particle from {@code particleSupplier} for each spawn. */
    public static void sendDirectionalBurst(
            ServerLevel level,
            Supplier<ParticleOptions> particleSupplier,
            Vec3 origin,
            Vec3 direction,
            int count,
            double positionSpread,
            double speed,
            double speedJitter,
            RandomSource random
    ) {
        for (int i = 0; i < count; i++) {
            // Each axis gets a uniform offset in [-spread/2, spread/2) around the origin.
            double ox = origin.x + (random.nextDouble() - 0.5) * positionSpread;
            double oy = origin.y + (random.nextDouble() - 0.5) * positionSpread;
            double oz = origin.z + (random.nextDouble() - 0.5) * positionSpread;

            // With a count of 0, the offset arguments are used as the particle's velocity.
            double particleSpeed = speed + (random.nextDouble() - 0.5) * speedJitter;
            // Direction is not normalized here, so its length scales the velocity. Extra jitter on
            // each axis fans the particles out around the direction.
            double vx = direction.x * particleSpeed + (random.nextDouble() - 0.5) * speedJitter;
            double vy = direction.y * particleSpeed + (random.nextDouble() - 0.5) * speedJitter;
            double vz = direction.z * particleSpeed + (random.nextDouble() - 0.5) * speedJitter;

            // The supplier is called once per particle. A count of 0 makes vx, vy and vz the
            // particle's velocity, scaled by the final 1.0.
            level.sendParticles(particleSupplier.get(), true, false, ox, oy, oz, 0, vx, vy, vz, 1.0);
        }
    }
}
