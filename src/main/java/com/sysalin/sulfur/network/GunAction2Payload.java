/*
 * Defines a field-less client-to-server packet whose arrival alone signals the gun's secondary
 * action.
 */
package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: the gun's secondary action was triggered. No payload data.
 */
public record GunAction2Payload() implements CustomPacketPayload {
    /**
     * This id must stay distinct from the gun_action2_hold id.
     */
    public static final Type<GunAction2Payload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "gun_action_2"));

    /**
     * unit writes no bytes and decodes to one shared instance, which works because the record has
     * no fields.
     */
    public static final StreamCodec<ByteBuf, GunAction2Payload> STREAM_CODEC =
        StreamCodec.unit(new GunAction2Payload());

    @Override
    public Type<GunAction2Payload> type() {
        return TYPE;
    }
}
