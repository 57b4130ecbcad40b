/*
 * Defines a field-less client-to-server packet whose arrival alone signals the gun's main action.
 */
package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: the gun's main action was triggered. No payload data.
 */
public record GunActionPayload() implements CustomPacketPayload {
    /**
     * The id must not collide with the other sulfur gun payload ids.
     */
    public static final Type<GunActionPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "gun_action"));

    /**
     * unit writes no bytes and decodes to one shared instance, which works because the record has
     * no fields.
     */
    public static final StreamCodec<ByteBuf, GunActionPayload> STREAM_CODEC =
        StreamCodec.unit(new GunActionPayload());

    @Override
    public Type<GunActionPayload> type() {
        return TYPE;
    }
}
