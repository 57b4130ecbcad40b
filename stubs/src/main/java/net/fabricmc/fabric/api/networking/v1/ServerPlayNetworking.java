// Stand-in for Fabric API's ServerPlayNetworking: payload receivers on the server and sending to players.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the receiver of one payload type; false when the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.clientboundPlay().checkRegistered(payload);
        player.connection.send(payload);
    }

    /** A payload arrived from a player's client: its registered receiver handles it; unknown ones are dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(MinecraftServer server, ServerPlayer player, T payload) {
        PayloadTypeRegistry.serverboundPlay().checkRegistered(payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        // Runs on the caller's thread; Fabric runs receivers on the server thread.
        if (handler != null) handler.receive(payload, new Context(server, player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Lacks Fabric's responseSender().
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
