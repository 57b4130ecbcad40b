// Stand-in for Minecraft's ClientGamePacketListener: what the server can send to a connected client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ClientGamePacketListener {
    void handleCustomPayload(CustomPacketPayload payload);

    void handleParticleEvent(ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double maxSpeed);
}
