/*
 * Registers the mod's particle types in the built-in particle type registry under the "sulfur"
 * namespace, each exposed through a typed DeferredHolder. The ten gun smoke entries all use
 * GunSmokeParticleType, and the single bullet hole uses BulletHoleParticleType. Every supplier
 * passes false to its constructor, so the entries differ only by their registered name and class.
 * PARTICLE_TYPES is declared first so it is initialized before the register calls below run.
 */
package com.sysalin.sulfur.registry;

import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.platform.DeferredRegister;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Particle type registry for Sulfur custom particles.
 */
public class SulfurParticleTypes {
    /**
     * The register is bound to BuiltInRegistries.PARTICLE_TYPE, so each holder's first type
     * parameter is ParticleType<?>, while the second keeps the concrete class for callers.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "sulfur");

    // Gun smoke particles
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE =
            PARTICLE_TYPES.register("gun_smoke", () -> new GunSmokeParticleType(false));

    /**
     * The poof, generic and base smoke factories build exactly the same
     * GunSmokeParticleType(false) as gun_smoke, so only the name separates these entries.
     */
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_POOF =
            PARTICLE_TYPES.register("gun_smoke_poof", () -> new GunSmokeParticleType(false));

    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_GENERIC =
            PARTICLE_TYPES.register("gun_smoke_generic", () -> new GunSmokeParticleType(false));

    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_BASE =
            PARTICLE_TYPES.register("gun_smoke_base", () -> new GunSmokeParticleType(false));

    // Trail particles
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_TRAIL_ONE =
            PARTICLE_TYPES.register("gun_smoke_trail_one", () -> new GunSmokeParticleType(false));

    /**
     * The three trail entries are numbered by name only; their factories are identical.
     */
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_TRAIL_TWO =
            PARTICLE_TYPES.register("gun_smoke_trail_two", () -> new GunSmokeParticleType(false));

    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_TRAIL_THREE =
            PARTICLE_TYPES.register("gun_smoke_trail_three", () -> new GunSmokeParticleType(false));

    // Shot variants
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_SHOT =
            PARTICLE_TYPES.register("gun_smoke_shot", () -> new GunSmokeParticleType(false));

    /**
     * The _shot entries repeat the gun_smoke, gun_smoke_base and gun_smoke_poof names with a
     * suffix, and the constructor call is unchanged.
     */
    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_BASE_SHOT =
            PARTICLE_TYPES.register("gun_smoke_base_shot", () -> new GunSmokeParticleType(false));

    public static final DeferredHolder<ParticleType<?>, GunSmokeParticleType> GUN_SMOKE_POOF_SHOT =
            PARTICLE_TYPES.register("gun_smoke_poof_shot", () -> new GunSmokeParticleType(false));

    // Bullet hole particle
    public static final DeferredHolder<ParticleType<?>, BulletHoleParticleType> BULLET_HOLE_BIG =
            PARTICLE_TYPES.register("bullet_hole_big", () -> new BulletHoleParticleType(false));
}
