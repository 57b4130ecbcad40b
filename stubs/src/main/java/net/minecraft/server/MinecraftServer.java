// Stand-in for Minecraft's MinecraftServer: the singleplayer server with its levels, players, commands and tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.registry.FuelValueEvents;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;
    private final FuelValues fuelValues;
    /** What the server console was told, oldest first. */
    public final List<Component> consoleMessages = new ArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    /** A new world from {@code seed}: a flat overworld and a flat nether. */
    public MinecraftServer(long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, seed + 1));
        this.commands = new Commands(Commands.CommandSelection.INTEGRATED);
        FuelValues.Builder fuels = new FuelValues.Builder();
        FuelValueEvents.BUILD.invoker().build(fuels, new FuelValueEvents.Context(200));
        this.fuelValues = fuels.build();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Commands getCommands() {
        return commands;
    }

    public FuelValues fuelValues() {
        return fuelValues;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** Operators get level 4, everyone else 0. */
    public int getProfilePermissions(ServerPlayer player) {
        return playerList.isOp(player) ? 4 : 0;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queued, even on the server thread, where Minecraft runs the task at once.
        pendingTasks.add(task);
    }

    /** One server tick: queued tasks, every level, then Fabric's end-of-tick event. */
    public void tickServer() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** The console's command source: the overworld's origin with every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, new Vec2(0.0F, 0.0F), overworld(), 4, "Server",
                Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
    }
}
