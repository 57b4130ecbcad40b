// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's connection, in memory to the client of this process.
package net.minecraft.server.network;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    /** The client at the other end, or null for a player with no client in this process. */
    private @Nullable ClientGamePacketListener client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void setClient(@Nullable ClientGamePacketListener client) {
        this.client = client;
    }

    /** Sends a payload to the client; the payload object passes as it is. */
    public void send(CustomPacketPayload payload) {
        if (client != null) client.handleCustomPayload(payload);
    }

    public void sendParticles(ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double maxSpeed) {
        if (client != null) client.handleParticleEvent(options, x, y, z, count, xDist, yDist, zDist, maxSpeed);
    }

    /** A payload from the client, handed to the receiver the mod registered for its type. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(server, player, payload);
    }
}
