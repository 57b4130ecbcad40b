// Stand-in for Minecraft's Minecraft: the client, its singleplayer session, game loop, keys, picking and frames.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    /**
     * Fixed reach distances; the game reads the player's block and entity interaction range
     * attributes.
     */
    private static final double BLOCK_REACH = 4.5;
    private static final double ENTITY_REACH = 3.0;
    private static Minecraft instance;

    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final ItemModelResolver itemModelResolver = new ItemModelResolver();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;
    public @Nullable Entity crosshairPickEntity;
    public @Nullable HitResult hitResult;
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private @Nullable MinecraftServer singleplayerServer;
    private @Nullable ClientPacketListener connection;
    private int rightClickDelay;

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Creates a world from {@code seed} on an integrated server and joins it: one player, an
     * operator as in singleplayer with cheats, standing on the flat world at the origin.
     */
    public MinecraftServer startSingleplayer(long seed) {
        if (connection != null) disconnect();
        MinecraftServer server = new MinecraftServer(seed);
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), "Player");
        serverPlayer.snapTo(0.5, Level.FLAT_SURFACE_Y, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        server.getPlayerList().op(serverPlayer);
        singleplayerServer = server;
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer);
        gameMode = new MultiPlayerGameMode();
        connection = new ClientPacketListener(this, serverPlayer.connection);
        serverPlayer.connection.setClient(connection);
        particleEngine.setLevel(level);
        return server;
    }

    /** Leaves the world: the disconnect event fires and the player leaves the server. */
    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        singleplayerServer.getPlayerList().remove(player.getServerPlayer());
        player.getServerPlayer().connection.setClient(null);
        connection = null;
        singleplayerServer = null;
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        crosshairPickEntity = null;
        particleEngine.setLevel(null);
        tasks.clear();
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public boolean hasShiftDown() {
        return keyboardHandler.isHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || keyboardHandler.isHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Queues a task for the client thread; it runs at the start of the next client tick. */
    public void execute(Runnable task) {
        // Always queued; the game runs a task at once when called on the client thread outside
        // another task.
        tasks.add(task);
    }

    /** One turn of the game loop: a client tick, the integrated server's tick, then a frame at the tick. */
    public void runTick() {
        tick();
        if (singleplayerServer != null) singleplayerServer.tickServer();
        renderFrame(0.0F, 1.0F);
    }

    /** A frame {@code partialTick} of the way to the next tick, {@code realtimeDeltaTicks} after the previous frame. */
    public void renderFrame(float partialTick, float realtimeDeltaTicks) {
        deltaTracker.advance(partialTick, realtimeDeltaTicks);
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.update(deltaTracker, true);
        gameRenderer.render(deltaTracker, true);
    }

    /** One client tick: queued tasks, picking, keys, the player, the held items, particles, then Fabric's end-of-tick event. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (rightClickDelay > 0) rightClickDelay--;
        if (player != null && level != null) {
            pick();
            if (screen == null) handleKeybinds();
            player.tick();
            gameRenderer.tick();
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyUse.consumeClick()) {
                // Clicks while an item is in use are dropped.
            }
        } else {
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
        continueAttack(screen == null && options.keyAttack.isDown());
    }

    /** A click of the attack key: hits the entity under the crosshair, or swings at nothing. */
    private boolean startAttack() {
        // A block under the crosshair counts as a miss here; the game starts breaking it.
        if (hitResult instanceof EntityHitResult entityHit) {
            gameMode.attack(player, entityHit.getEntity());
        } else {
            gameMode.missAttack(player);
        }
        player.getServerPlayer().swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /** The attack key held down: in the game this mines the block under the crosshair, which the stand-in does not do. */
    private void continueAttack(boolean leftClick) {
    }

    private void startUseItem() {
        rightClickDelay = 4;
        gameMode.useItem(player);
    }

    /** What is under the crosshair: the nearest entity within reach, else the block looked at. */
    private void pick() {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        hitResult = level.clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 entityEnd = eye.add(look.scale(Math.min(ENTITY_REACH, hitResult.getLocation().distanceTo(eye))));
        crosshairPickEntity = null;
        double nearest = Double.MAX_VALUE;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity.getId() == player.getId() || !entity.isAlive()) continue;
            // A fixed 0.3 margin; the game pads each box by the entity's pick radius.
            AABB box = entity.getBoundingBox().inflate(0.3);
            Vec3 point = box.contains(eye) ? eye : box.clip(eye, entityEnd).orElse(null);
            if (point != null && eye.distanceToSqr(point) < nearest) {
                nearest = eye.distanceToSqr(point);
                crosshairPickEntity = entity;
                hitResult = new EntityHitResult(entity, point);
            }
        }
    }
}
