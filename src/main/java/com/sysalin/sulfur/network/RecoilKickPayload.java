/*
 * Sends a shooter's entity id and a recoil strength from server to client as one packet,
 * identified by the recoil_kick id and serialized by a two-field codec.
 */
package com.sysalin.sulfur.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> client: a recoil kick of the given strength for the shooter entity with
 * {@code shooterEntityId}.
 */
public record RecoilKickPayload(int shooterEntityId, float strength) implements CustomPacketPayload {
    public static final Type<RecoilKickPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sulfur", "recoil_kick"));

    /**
     * Fields are written in this order, the id as a VAR_INT so that small ids take fewer bytes,
     * then the strength as a four-byte FLOAT, and they are read back in the same order.
     */
    public static final StreamCodec<ByteBuf, RecoilKickPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_INT, RecoilKickPayload::shooterEntityId,
            ByteBufCodecs.FLOAT, RecoilKickPayload::strength, RecoilKickPayload::new);

    @Override
    public Type<RecoilKickPayload> type() {
        return TYPE;
    }
}
