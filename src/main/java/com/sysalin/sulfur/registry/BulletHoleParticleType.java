/*
 * Particle type for bullet holes. It passes itself to the BulletHoleOptions codec factories, so
 * every decoded record reports this instance from getType. It also builds a fresh codec on each
 * call.
 */
package com.sysalin.sulfur.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class BulletHoleParticleType extends ParticleType<BulletHoleOptions> {

    public BulletHoleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public MapCodec<BulletHoleOptions> codec() {
        return BulletHoleOptions.codec(this);
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, BulletHoleOptions> streamCodec() {
        return BulletHoleOptions.streamCodec(this);
    }
}
