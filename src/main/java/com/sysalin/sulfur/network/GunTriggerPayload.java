/*
 * Defines a field-less client-to-server packet whose arrival alone signals a trigger pull.
 */
package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: the local player pulled the gun trigger. No payload data.
 */
public record GunTriggerPayload() implements CustomPacketPayload {
    /**
     * The id must not collide with the other sulfur gun payload ids.
     */
    public static final Type<GunTriggerPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "gun_trigger"));

    /**
     * unit writes no bytes and decodes to one shared instance, which works because the record has
     * no fields.
     */
    public static final StreamCodec<ByteBuf, GunTriggerPayload> STREAM_CODEC =
        StreamCodec.unit(new GunTriggerPayload());

    @Override
    public Type<GunTriggerPayload> type() {
        return TYPE;
    }
}
