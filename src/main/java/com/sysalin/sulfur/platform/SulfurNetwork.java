package com.sysalin.sulfur.platform;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Server-to-client sending of custom payloads.
 */
public final class SulfurNetwork {
    private SulfurNetwork() {}

    /**
     * Send {@code payload} to every player tracking {@code source}, plus {@code source} itself
     * when it is a player.
     */
    public static void sendToPlayersTrackingEntityAndSelf(Entity source, CustomPacketPayload payload) {
        // The tracking set does not include the entity itself, hence the separate send below.
        for (ServerPlayer viewer : PlayerLookup.tracking(source)) {
            ServerPlayNetworking.send(viewer, payload);
        }
        // Non-player sources only reach trackers; a player source also gets its own copy.
        if (source instanceof ServerPlayer self) {
            ServerPlayNetworking.send(self, payload);
        }
    }
}
