/*
 * Carries one aiming flag from client to server, with a fixed type id under the sulfur namespace
 * and a codec that writes and reads just that flag.
 */
package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: the player started ({@code true}) or stopped ({@code false}) aiming.
 */
public record AimPayload(boolean aiming) implements CustomPacketPayload {
    public static final Type<AimPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "aim"));

    /**
     * composite encodes the single BOOL field and rebuilds the record through its constructor.
     */
    public static final StreamCodec<ByteBuf, AimPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.BOOL, AimPayload::aiming, AimPayload::new);

    @Override
    public Type<AimPayload> type() {
        return TYPE;
    }
}
