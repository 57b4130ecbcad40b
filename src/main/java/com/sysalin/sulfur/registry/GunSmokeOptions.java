/*
 * Describes a gun smoke particle by a single density scale. It can be serialized as a map with a
 * "density_scale" field or as a float on the network stream. Both decoders construct the record
 * through its compact constructor, so every instance holds a scale between 0.05 and 3.5, whatever
 * the input.
 */
package com.sysalin.sulfur.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

public record GunSmokeOptions(ParticleType<GunSmokeOptions> type, float densityScale) implements ParticleOptions {
    public static final float MIN_DENSITY_SCALE = 0.05F;
    public static final float MAX_DENSITY_SCALE = 3.5F;

    /**
     * Clamping here, rather than in the codecs, also covers direct construction. For example, 5.0
     * becomes 3.5 and 0.0 becomes 0.05. Re-encoding then writes the clamped value, not the value
     * that was read.
     */
    public GunSmokeOptions {
        densityScale = Mth.clamp(densityScale, MIN_DENSITY_SCALE, MAX_DENSITY_SCALE);
    }

    public static MapCodec<GunSmokeOptions> codec(ParticleType<GunSmokeOptions> type) {
        return RecordCodecBuilder.mapCodec(i -> i
                .group(
                        Codec.FLOAT.fieldOf("density_scale").forGetter(GunSmokeOptions::densityScale))
                .apply(i, densityScale -> new GunSmokeOptions(type, densityScale)));
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, GunSmokeOptions> streamCodec(ParticleType<GunSmokeOptions> type) {
        return StreamCodec.composite(
                ByteBufCodecs.FLOAT, GunSmokeOptions::densityScale,
                densityScale -> new GunSmokeOptions(type, densityScale));
    }

    @Override
    public ParticleType<GunSmokeOptions> getType() {
        return type;
    }
}
