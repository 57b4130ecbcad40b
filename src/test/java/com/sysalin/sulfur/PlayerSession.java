package com.sysalin.sulfur;

import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.function.Predicate;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

/** A singleplayer session driven the way a player plays: buttons, keys and game ticks. */
public final class PlayerSession {
    public final Minecraft minecraft = Minecraft.getInstance();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final LocalPlayer localPlayer;
    public final ServerPlayer player;

    public PlayerSession(long seed) {
        // The local player exists only once singleplayer has started, so the fields are set in
        // this order.
        server = minecraft.startSingleplayer(seed);
        level = server.overworld();
        localPlayer = minecraft.player;
        player = localPlayer.getServerPlayer();
    }

    /** Leaves the world; keys and options outlive it, so the held ones and the camera are put back. */
    public static void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        // Input and camera state outlive the world, so held buttons and keys would leak into the
        // next session.
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        minecraft.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        minecraft.disconnect();
    }

    public static boolean cocked(ItemStack gun) {
        // A stack without the flag reads as not cocked.
        return gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) minecraft.runTick();
    }

    /** Puts stacks in the hands, as picking them from the inventory does. */
    public ItemStack hold(ItemLike mainHand, ItemStack offhand) {
        ItemStack gun = new ItemStack(mainHand);
        player.setItemSlot(EquipmentSlot.MAINHAND, gun);
        player.setItemSlot(EquipmentSlot.OFFHAND, offhand);
        return gun;
    }

    public void offhand(ItemLike item, int count) {
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(item, count));
    }

    /** Holds the use button for {@code ticks} ticks, lets go, and waits out a 10-tick cooldown. */
    public void use(int ticks) {
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        ticks(ticks);
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // Twelve ticks cover the 10-tick cooldown with two to spare.
        ticks(12);
    }

    /** Holds {@code item} in the offhand and the use button for the load step's hold. */
    public void load(ItemLike item, int holdTicks) {
        offhand(item, 1);
        use(holdTicks);
    }

    public void click(int mouseButton) {
        minecraft.mouseHandler.onButton(mouseButton, true);
        ticks(1);
        minecraft.mouseHandler.onButton(mouseButton, false);
        // The same 12-tick wait as use, so back-to-back clicks are never swallowed by the
        // cooldown.
        ticks(12);
    }

    public void attack() {
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public void gunAction() {
        click(GLFW.GLFW_MOUSE_BUTTON_4);
    }

    /** Taps the second gun-action key (R): it acts on release. */
    public void tapAction2() {
        // Held for one tick; the action runs on the release that follows.
        holdAction2(1);
    }

    public void holdAction2(int ticks) {
        minecraft.keyboardHandler.keyPress(GLFW.GLFW_KEY_R, true);
        ticks(ticks);
        minecraft.keyboardHandler.keyPress(GLFW.GLFW_KEY_R, false);
        ticks(12);
    }

    /** A flintlock pistol in the main hand, loaded with gunpowder and an iron ball and cocked, the off hand empty. */
    public ItemStack readyPistol() {
        ItemStack gun = hold(SulfurItems.FLINTLOCK_PISTOL.get(), ItemStack.EMPTY);
        load(Items.GUNPOWDER, 40);
        load(SulfurItems.IRON_BALL.get(), 40);
        // AIR with count 0 leaves the offhand empty before the gun is cocked.
        offhand(Items.AIR, 0);
        gunAction();
        return gun;
    }

    /** Clicks attack, cocking again after a misfire, until the gun has fired; returns right after the shot's tick. */
    public void shoot(ItemStack gun, Predicate<ItemStack> fired) {
        // Up to 12 pulls allow for repeated misfires; past that the test fails.
        for (int attempt = 0; attempt < 12; attempt++) {
            // A misfire leaves the hammer down, so it is cocked before the next pull.
            if (!cocked(gun)) gunAction();
            minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
            ticks(1);
            minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
            // Tested before the wait, so the caller sees the state right after the shot's tick.
            if (fired.test(gun)) return;
            ticks(12);
        }
        throw new AssertionError("the gun never fired");
    }

    /** Shoots a muzzle-loader until its load is spent. */
    public void shoot(ItemStack gun) {
        // A muzzle-loader counts as fired once LOAD_STAGE is back to 0 or absent.
        shoot(gun, fired -> fired.getOrDefault(SulfurDataComponents.LOAD_STAGE.get(), 0) == 0);
    }

    /** A zombie standing {@code distance} blocks in front of the player, who faces south. */
    public Zombie zombieAhead(double distance) {
        Zombie zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        // Positive z is south, in front of the player; yaw 180 turns the zombie north to face
        // back.
        zombie.snapTo(0.5, Level.FLAT_SURFACE_Y, 0.5 + distance, 180.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
