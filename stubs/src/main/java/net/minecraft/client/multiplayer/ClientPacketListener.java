// Stand-in for Minecraft's ClientPacketListener: the client's end of the in-process connection to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;
    private final RandomSource random = RandomSource.create(0L);

    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** Sends a payload to the server; the payload object passes as it is. */
    public void send(CustomPacketPayload payload) {
        server.handleCustomPayload(payload);
    }

    @Override
    public void handleCustomPayload(CustomPacketPayload payload) {
        ClientPlayNetworking.receive(minecraft, payload);
    }

    /**
     * A count of 0 makes one particle moving by the spread times the speed; otherwise each of the
     * particles is scattered by the spread and moves at a random speed.
     */
    @Override
    public void handleParticleEvent(ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double maxSpeed) {
        if (count == 0) {
            minecraft.particleEngine.createParticle(options, x, y, z, maxSpeed * xDist, maxSpeed * yDist, maxSpeed * zDist);
            return;
        }
        for (int i = 0; i < count; i++) {
            minecraft.particleEngine.createParticle(options,
                    x + gaussian() * xDist, y + gaussian() * yDist, z + gaussian() * zDist,
                    gaussian() * maxSpeed, gaussian() * maxSpeed, gaussian() * maxSpeed);
        }
    }

    /** A standard normal value (Box-Muller). */
    private double gaussian() {
        // Box-Muller from two draws, so this stub gives other values than Minecraft's
        // RandomSource.nextGaussian, though the distribution is the same.
        return Math.sqrt(-2.0 * Math.log(1.0 - random.nextDouble())) * Math.cos(2.0 * Math.PI * random.nextDouble());
    }
}
