/*
 * Particle type for gun smoke. It hands itself to the GunSmokeOptions codec factories, so decoded
 * options report this type. It builds a new codec on every call.
 */
package com.sysalin.sulfur.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class GunSmokeParticleType extends ParticleType<GunSmokeOptions> {

    public GunSmokeParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public MapCodec<GunSmokeOptions> codec() {
        return GunSmokeOptions.codec(this);
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, GunSmokeOptions> streamCodec() {
        return GunSmokeOptions.streamCodec(this);
    }
}
