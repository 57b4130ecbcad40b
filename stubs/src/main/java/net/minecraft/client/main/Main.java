// Stand-in for Minecraft's client main: plays the host's part, starting a singleplayer world and reporting on the mod.
package net.minecraft.client.main;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class Main {
    private static final long SEED = 20261212L;

    private Main() {
    }

    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer(SEED);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player");
        player.snapTo(0.5, Level.FLAT_SURFACE_Y, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        server.tickServer();
        System.out.println("Singleplayer world started: " + server.overworld().players().size() + " player in a flat overworld");
        System.out.println("sulfur items:           " + countSulfur(BuiltInRegistries.ITEM));
        System.out.println("sulfur entity types:    " + countSulfur(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("sulfur sound events:    " + countSulfur(BuiltInRegistries.SOUND_EVENT));
        System.out.println("sulfur particle types:  " + countSulfur(BuiltInRegistries.PARTICLE_TYPE));
        System.out.println("sulfur data components: " + countSulfur(BuiltInRegistries.DATA_COMPONENT_TYPE));
        System.out.println("sulfur creative tabs:   " + countSulfur(BuiltInRegistries.CREATIVE_MODE_TAB));
    }

    private static long countSulfur(Registry<?> registry) {
        return registry.entrySet().stream().filter(entry -> entry.getKey().identifier().getNamespace().equals("sulfur")).count();
    }
}
