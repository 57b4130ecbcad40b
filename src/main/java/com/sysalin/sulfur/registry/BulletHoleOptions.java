/*
 * Describes a bullet-hole particle by the block face it sits on and the block position it marks.
 * It can be serialized two ways: as a map with "face" and "pos" fields, or as a network stream.
 * Neither form carries the particle type. Each codec factory instead takes the type as an argument
 * and stamps it onto every options record it decodes.
 */
package com.sysalin.sulfur.registry;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record BulletHoleOptions(ParticleType<BulletHoleOptions> type, Direction face, BlockPos pos) implements ParticleOptions {

    public static MapCodec<BulletHoleOptions> codec(ParticleType<BulletHoleOptions> type) {
        return RecordCodecBuilder.mapCodec(i -> i
                .group(
                        Direction.CODEC.fieldOf("face").forGetter(o -> o.face),
                        BlockPos.CODEC.fieldOf("pos").forGetter(o -> o.pos)
                )
                .apply(i, (face, pos) -> new BulletHoleOptions(type, face, pos)));
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, BulletHoleOptions> streamCodec(ParticleType<BulletHoleOptions> type) {
        // The stream writes face and then pos, and reads them back in that same order.
        return StreamCodec.composite(
                Direction.STREAM_CODEC, o -> o.face,
                BlockPos.STREAM_CODEC, o -> o.pos,
                (face, pos) -> new BulletHoleOptions(type, face, pos)
        );
    }

    @Override
    public ParticleType<BulletHoleOptions> getType() {
        return type;
    }
}
