// Stand-in for Minecraft's client main: plays the host's part, starting a singleplayer world and reporting on the mod.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static final long SEED = 20261212L;

    private Main() {
    }

    public static void main(String[] args) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.startSingleplayer(SEED);
        minecraft.runTick();
        System.out.println("Singleplayer world started: " + minecraft.player.getName().getString() + " in a flat overworld, "
                + server.getPlayerList().getPlayers().size() + " player on the server");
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
