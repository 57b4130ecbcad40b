// Stand-in for Minecraft's client main: plays the host's part, starting a singleplayer world and playing a little.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's entry point, which parses launch arguments and runs the window loop, args is
 * ignored and a fixed script starts a seeded world, fires the pistol at a zombie, summons a gunner
 * and then returns.
 */
public final class Main {
    private static final long SEED = 20261212L;
    private static final Minecraft MINECRAFT = Minecraft.getInstance();

    private Main() {
    }

    public static void main(String[] args) {
        MinecraftServer server = MINECRAFT.startSingleplayer(SEED);
        MINECRAFT.runTick();
        ServerPlayer player = MINECRAFT.player.getServerPlayer();
        System.out.println("Singleplayer world started: " + player.getName().getString() + " in a flat overworld");
        System.out.println("sulfur items:           " + countSulfur(BuiltInRegistries.ITEM));
        System.out.println("sulfur entity types:    " + countSulfur(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("sulfur sound events:    " + countSulfur(BuiltInRegistries.SOUND_EVENT));
        System.out.println("sulfur particle types:  " + countSulfur(BuiltInRegistries.PARTICLE_TYPE));
        System.out.println("sulfur data components: " + countSulfur(BuiltInRegistries.DATA_COMPONENT_TYPE));
        System.out.println("sulfur creative tabs:   " + countSulfur(BuiltInRegistries.CREATIVE_MODE_TAB));

        Zombie zombie = EntityType.ZOMBIE.create(server.overworld(), EntitySpawnReason.COMMAND);
        zombie.snapTo(0.5, Level.FLAT_SURFACE_Y, 6.5, 180.0F, 0.0F);
        server.overworld().addFreshEntity(zombie);
        float before = zombie.getHealth();
        Item pistol = BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.fromNamespaceAndPath("sulfur", "flintlock_pistol"));
        Item ironBall = BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.fromNamespaceAndPath("sulfur", "iron_ball"));
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(pistol));
        // Load and cock, aim with the use key, and pull the trigger; a misfire or a miss means loading again.
        for (int attempt = 0; attempt < 5 && zombie.getHealth() == before; attempt++) {
            load(player, Items.GUNPOWDER);
            load(player, ironBall);
            press(GLFW.GLFW_MOUSE_BUTTON_4, 1, 12);
            // Buttons go straight into the mouse handler here, whereas the game's handler receives
            // them only through its GLFW callbacks.
            MINECRAFT.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
            ticks(40);
            press(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1, 10);
            MINECRAFT.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
            ticks(12);
        }
        System.out.println("Flintlock pistol fired at a zombie six blocks ahead: health " + before + " -> " + zombie.getHealth());

        // The player summons a gunner behind them and is shot at: it loads, primes its hammer and fires.
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/sulfur summongunner sulfur:flintlock_pistol ~ ~ ~-4");
        System.out.println(player.receivedMessages.get(player.receivedMessages.size() - 1).getString() + ", four blocks behind the player");
        float health = player.getHealth();
        int ticks = 0;
        while (player.getHealth() == health && ticks < 1200) {
            ticks(1);
            ticks++;
        }
        System.out.println("The gunner fired after " + ticks + " ticks: player health " + health + " -> " + player.getHealth());
    }

    /** Holds {@code item} in the off hand and the use button for the load step's 40 ticks. */
    private static void load(ServerPlayer player, Item item) {
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(item));
        press(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 40, 12);
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }

    private static void press(int button, int heldTicks, int afterTicks) {
        MINECRAFT.mouseHandler.onButton(button, true);
        ticks(heldTicks);
        MINECRAFT.mouseHandler.onButton(button, false);
        ticks(afterTicks);
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) MINECRAFT.runTick();
    }

    private static long countSulfur(Registry<?> registry) {
        return registry.entrySet().stream().filter(entry -> entry.getKey().identifier().getNamespace().equals("sulfur")).count();
    }
}
