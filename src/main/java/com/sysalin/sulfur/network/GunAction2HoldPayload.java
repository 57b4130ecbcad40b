package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: the player is holding the secondary gun action. No payload data.
 */
public record GunAction2HoldPayload() implements CustomPacketPayload {
    /**
     * The id must stay distinct from GunAction2Payload's ({@code gun_action_2}) on each side.
     */
    public static final Type<GunAction2HoldPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "gun_action2_hold"));

    /**
     * Unit codec writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<ByteBuf, GunAction2HoldPayload> STREAM_CODEC =
        StreamCodec.unit(new GunAction2HoldPayload());

    @Override
    public Type<GunAction2HoldPayload> type() {
        return TYPE;
    }
}
