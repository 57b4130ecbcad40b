/*
 * Checks the rules a player's guns follow by playing a client-side player through PlayerSession
 * helpers: holding, loading from the off hand, pressing the use key, attacking and shooting.
 * Results are read from the gun's data components, the movement-speed attribute, zombie health,
 * blocks left standing, sent particles and played sounds. The field s holds the current session;
 * tests that need a second world call PlayerSession.leave or disconnect and then build a new
 * session, and the AfterEach hook leaves the last one.
 */
package com.sysalin.sulfur.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.BulletHoleOptions;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules a player's gun play rests on: loading, aiming, dual wield, bullet impact and misfires. */
class PlayerGunRulesTest {
    /**
     * Id of the movement-speed modifier that aiming adds and removes.
     */
    private static final Identifier AIM_SLOWDOWN = Identifier.fromNamespaceAndPath("sulfur", "aiming_slowdown");

    /**
     * Reassigned by each test, and again when a test needs a fresh world.
     */
    private PlayerSession s;

    @AfterEach
    void leave() {
        PlayerSession.leave();
    }

    /**
     * Loads gunpowder, then the ball, each held for holdTicks; the caller still has to strike
     * flint and steel to fire, and the returned stack is the one held and changed by loading.
     */
    private ItemStack loadedIgnitionGun(ItemLike gunItem, ItemLike ball, int holdTicks) {
        ItemStack gun = s.hold(gunItem, ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, holdTicks);
        s.load(ball, holdTicks);
        return gun;
    }

    /**
     * Builds a 3 by 3 wall across x -1 to 1 and y 4 to 6 at the given z; flag 3 updates neighbours
     * and sends the change to clients.
     */
    private void wall(Block block, int z) {
        for (int x = -1; x <= 1; x++) {
            for (int y = 4; y <= 6; y++) s.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
        }
    }

    /**
     * Counts how many of the wall's nine cells still hold the block, from 0 to 9.
     */
    private int count(Block block, int z) {
        int found = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = 4; y <= 6; y++) found += s.level.getBlockState(new BlockPos(x, y, z)).is(block) ? 1 : 0;
        }
        return found;
    }

    /**
     * Counts every play of the sound in the level so far; the count is cumulative, so later
     * assertions include earlier plays.
     */
    private long soundsPlayed(net.minecraft.sounds.SoundEvent sound) {
        return s.level.playedSounds.stream().filter(played -> played.sound() == sound).count();
    }

    @Test
    void aWrongOffhandItemLoadsNothingAndAnUnloadedGunSendsNothing() {
        s = new PlayerSession(21L);
        ItemStack gun = s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), ItemStack.EMPTY);
        // An iron nugget is not a flintlock pistol load, so LOAD_STAGE stays absent (null, not 0)
        // and the nugget stays in the off hand.
        s.load(Items.IRON_NUGGET, 40);
        assertNull(gun.get(SulfurDataComponents.LOAD_STAGE.get()));
        assertEquals(1, s.player.getOffhandItem().getCount(), "nothing consumed");
        // Firing an unloaded gun must spawn no bullet and leave the load stage unset.
        s.attack();
        assertTrue(s.level.getAllEntities().stream().noneMatch(HandCannonBulletEntity.class::isInstance));
        assertNull(gun.get(SulfurDataComponents.LOAD_STAGE.get()));
    }

    @Test
    void aimingSlowsThePlayerWhileTheUseKeyIsHeld() {
        s = new PlayerSession(22L);
        s.readyPistol();
        AttributeInstance speed = s.player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Presses the right mouse button; two ticks let the press reach the server and the
        // modifier appear.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(2);
        // One-handed and short: 0.2 of the full -0.55.
        AttributeModifier slowdown = speed.getModifier(AIM_SLOWDOWN);
        // -0.55 × 0.2 = -0.11.
        assertEquals(-0.55 * 0.2, slowdown.amount(), 1.0E-6);
        // ADD_MULTIPLIED_TOTAL scales the final speed by 1 + amount, so the pistol leaves 0.89 of
        // normal speed.
        assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, slowdown.operation());
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        s.ticks(2);
        assertFalse(speed.hasModifier(AIM_SLOWDOWN));

        // Two-handed and long: 1.2 of it.
        s.hold(SulfurItems.FLINTLOCK_MUSKET.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        s.load(SulfurItems.IRON_BALL.get(), 80);
        // Emptying the off hand lets the musket be held in both hands, which uses the 1.2 factor.
        s.offhand(Items.AIR, 0);
        s.gunAction();
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(2);
        // -0.55 × 1.2 = -0.66, leaving 0.34 of normal speed.
        assertEquals(-0.55 * 1.2, speed.getModifier(AIM_SLOWDOWN).amount(), 1.0E-6);

        // Still holding the key, the gun leaves the hand: the server's safety net drops the slowdown.
        s.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // One tick after the main hand is emptied, the modifier is gone even though the button is
        // still down.
        s.ticks(1);
        assertFalse(speed.hasModifier(AIM_SLOWDOWN));
        // Releasing the button leaves the client input in a clean state at the end of the test.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
    }

    private float focus(ItemStack gun) {
        // Unboxes the Float, so a gun with no SPREAD_FOCUS throws NullPointerException here.
        return gun.get(SulfurDataComponents.SPREAD_FOCUS.get());
    }

    @Test
    void aimingNarrowsTheSpreadOverTheFocusTimeAndLettingGoWidensItAtOnce() {
        s = new PlayerSession(23L);
        ItemStack gun = s.readyPistol();
        // 2.0 is the hip spread and 1.0 the fully focused spread, so the gap is 1.0.
        assertEquals(2.0F, focus(gun), "the hip stance is recorded");
        // Converts the focus time from seconds to ticks at 20 ticks a second.
        int focusTicks = Math.round(((ReloadableGunItem) gun.getItem()).getFocusTimeSeconds(s.player, gun) * 20.0F);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(2);
        // After two ticks the spread has started to narrow but hasn't reached 1.5.
        assertTrue(focus(gun) > 1.5F && focus(gun) < 2.0F, "narrowing starts: " + focus(gun));
        s.ticks(focusTicks);
        // After the focus time 5% of the gap is left.
        assertEquals(1.05F, focus(gun), 0.03F);
        // Four focus times in all must settle the spread at exactly 1.0.
        s.ticks(3 * focusTicks);
        assertEquals(1.0F, focus(gun));
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        s.ticks(2);
        // Two ticks after release the spread is back to 2.0, with no gradual widening.
        assertEquals(2.0F, focus(gun));
    }

    /** Zombie health a flintlock musketoon volley of {@code pellets} aimed pellets takes from a zombie close ahead. */
    private float musketoonVolley(int pellets) {
        // Each loaded iron nugget adds one pellet to the volley.
        ItemStack gun = s.hold(SulfurItems.FLINTLOCK_MUSKETOON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        for (int i = 0; i < pellets; i++) s.load(Items.IRON_NUGGET, 16);
        s.offhand(Items.AIR, 0);
        // With the off hand empty, gunAction readies the musketoon, and 40 aiming ticks settle the
        // spread so every pellet hits the zombie 1.5 blocks ahead.
        s.gunAction();
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(40);
        Zombie zombie = s.zombieAhead(1.5);
        // The predicate tells shoot which state the fired stack must be in: MUSKETOON_IRON_COUNT
        // no longer present.
        s.shoot(gun, fired -> !fired.has(SulfurDataComponents.MUSKETOON_IRON_COUNT.get()));
        s.ticks(2);
        return zombie.getMaxHealth() - zombie.getHealth();
    }

    @Test
    void musketoonPelletsThatHitOneTargetAllDealTheirDamage() {
        s = new PlayerSession(24L);
        // One pellet must deal more than 5.
        float one = musketoonVolley(1);
        assertTrue(one > 5.0F, "one pellet: " + one);
        // The recoil kicked the view up, so the second volley is fired in a new world.
        PlayerSession.leave();
        // Same seed 24, so the second volley meets the same world and zombie placement.
        s = new PlayerSession(24L);
        // Two pellets must deal twice the damage of one, within 0.1.
        assertEquals(2.0F * one, musketoonVolley(2), 0.1F);
    }

    /** The trigger drops the hammer whether the shot goes off or misfires, so the hammer shows which hand fired. */
    @Test
    void dualPistolsFireMainHandFirstThenAlternateUntilThePlayerLeaves() {
        // readyPistol is called twice, and the first pistol is then moved into the off hand.
        s = new PlayerSession(23L);
        ItemStack first = s.readyPistol();
        ItemStack second = s.readyPistol();
        s.player.setItemSlot(EquipmentSlot.OFFHAND, first);
        s.attack();
        // A cocked hammer means that hand hasn't fired yet.
        assertFalse(PlayerSession.cocked(second), "main hand fires first");
        assertTrue(PlayerSession.cocked(first));

        // Leaving forgets that the off hand was next: back in the same world, the main hand fires first again.
        s.minecraft.disconnect();
        // Seed 23 again, so after the disconnect the player returns to the same world.
        s = new PlayerSession(23L);
        ItemStack offhand = s.readyPistol();
        ItemStack main = s.readyPistol();
        s.player.setItemSlot(EquipmentSlot.OFFHAND, offhand);
        s.attack();
        assertFalse(PlayerSession.cocked(main));
        assertTrue(PlayerSession.cocked(offhand));
        // The second attack goes to the off hand, showing that the hands alternate.
        s.attack();
        assertFalse(PlayerSession.cocked(offhand), "then the off hand");
    }

    @Test
    void shieldsLetAFifthThroughAndArmourPenetrationLastsOneHit() {
        s = new PlayerSession(24L);
        Zombie blocker = s.zombieAhead(1.5);
        ItemStack shield = new ItemStack(Items.SHIELD);
        blocker.setItemInHand(InteractionHand.OFF_HAND, shield);
        // The zombie raises the shield before the shot, so the shot is blocked rather than landing
        // directly.
        blocker.startUsingItem(InteractionHand.OFF_HAND);
        s.shoot(s.readyPistol());
        s.ticks(2);
        // 16 damage, a fifth through (3.2) less a little armour; the other 12.8 wear the shield by 13.
        float lost = blocker.getMaxHealth() - blocker.getHealth();
        // A fifth of 16 is 3.2, and the zombie's armour trims it a little, so the loss must lie
        // between 3.0 and 3.2.
        assertTrue(lost > 3.0F && lost < 3.2F, "lost " + lost);
        assertEquals(13, shield.getDamageValue());
        blocker.discard();

        Zombie armoured = s.zombieAhead(1.5);
        AttributeInstance armor = armoured.getAttribute(Attributes.ARMOR);
        // Armour base value 20, so 17 after a 15% cut for the hit.
        armor.setBaseValue(20.0);
        s.shoot(s.readyPistol());
        s.ticks(2);
        // Armour 20 cut by 15% to 17 for this hit: 16 * (1 - (17 - 8) / 25).
        assertEquals(16.0F * (1.0F - 9.0F / 25.0F), armoured.getMaxHealth() - armoured.getHealth(), 0.01F);
        // After the hit the penetration modifier is gone and armour reads 20 again; 16 × (1 -
        // 9/25) = 10.24 was the damage.
        assertTrue(armor.getModifiers().isEmpty());
        assertEquals(20.0, armor.getValue(), 1.0E-9);
    }

    /** Sharps damage on a zombie tough enough to survive, after aiming long enough to settle the spread. */
    private static float sharpsDamageAt(double distance) {
        // Each distance gets its own session, and the finally block disconnects even when shoot or
        // a tick throws, so the next call starts clean.
        PlayerSession s = new PlayerSession(25L);
        try {
            Zombie target = s.zombieAhead(distance);
            // 200 health keeps the target alive at both distances, so the lost health is the full
            // damage.
            target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
            target.setHealth(200.0F);
            ItemStack gun = s.hold(SulfurItems.SHARPS_RIFLE.get(), ItemStack.EMPTY);
            s.tapAction2();
            // The paper cartridge is loaded between the two tapAction2 calls, then the off hand is
            // emptied.
            s.load(SulfurItems.IRON_PAPER_CARTRIDGE.get(), 32);
            s.offhand(Items.AIR, 0);
            s.tapAction2();
            s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
            // 100 aiming ticks settle the spread before the shot.
            s.ticks(100);
            // The predicate given to shoot requires BREECH_CHAMBER_STATE 2 on the fired stack.
            s.shoot(gun, fired -> fired.get(SulfurDataComponents.BREECH_CHAMBER_STATE.get()) == 2);
            // Ten ticks give the bullet time to reach a target up to 20 blocks away.
            s.ticks(10);
            return 200.0F - target.getHealth();
        } finally {
            s.minecraft.disconnect();
        }
    }

    @Test
    void damageFallsWithTheBulletsSpeed() {
        float near = sharpsDamageAt(2.0);
        float far = sharpsDamageAt(20.0);
        // far > 0 shows that the 20-block shot still hits; far < near shows that damage fell over
        // the distance.
        assertTrue(far > 0.0F && far < near, near + " near, " + far + " far");
    }

    @Test
    void bulletsBreakBlocksWithinTheirBudgetAndMarkWhatStopsThem() {
        s = new PlayerSession(26L);
        // Bullet holes are recognised by their particle options type, not by position.
        Predicate<ServerLevel.SentParticles> hole = sent -> sent.options() instanceof BulletHoleOptions;
        // Iron ball: 5 hardness in all, 0.4 a block. Grass on the path is free, glass (0.3) fits, dirt (0.5) does not.
        // The grass stands right at the muzzle, where even a wide shot crosses a plant.
        wall(Blocks.SHORT_GRASS, 1);
        // Walls at z 1, 3 and 5 are crossed in that order.
        wall(Blocks.GLASS, 3);
        wall(Blocks.DIRT, 5);
        s.shoot(s.readyPistol());
        // The muzzle flash lights the block at the muzzle for 5 ticks.
        BlockPos muzzle = BlockPos.containing(s.player.getEyePosition().add(0, -0.1, 0));
        // Checked right after the shot, the muzzle block is a light block; four further ticks
        // clear it.
        assertTrue(s.level.getBlockState(muzzle).is(Blocks.LIGHT));
        s.ticks(4);
        assertFalse(s.level.getBlockState(muzzle).is(Blocks.LIGHT));
        // Fewer than nine left means at least one grass plant and one glass block were broken.
        assertTrue(count(Blocks.SHORT_GRASS, 1) < 9);
        assertTrue(count(Blocks.GLASS, 3) < 9);
        // Dirt (0.5) costs more than the 0.4 a block allowed, so all nine stay and the shot ends
        // there, leaving a hole.
        assertEquals(9, count(Blocks.DIRT, 5));
        assertTrue(s.level.sentParticles.stream().anyMatch(hole));

        // A stone ball stopped by stone leaves no hole. Creative keeps the cannon from wearing out on fizzles.
        s.level.sentParticles.clear();
        // Stone at z 3 now stands in front of the dirt.
        wall(Blocks.STONE, 3);
        // Creative mode, so repeated fizzles don't wear the cannon out.
        s.player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        ItemStack cannon = loadedIgnitionGun(SulfurItems.WOODEN_CANNON.get(), SulfurItems.STONE_BALL.get(), 32);
        // Strikes flint and steel up to 40 times with 32 ticks after each for a fuse to burn, and
        // stops as soon as LOAD_STAGE drops to 0.
        for (int attempt = 0; attempt < 40 && cannon.getOrDefault(SulfurDataComponents.LOAD_STAGE.get(), 0) > 0; attempt++) {
            s.load(Items.FLINT_AND_STEEL, 1);
            s.ticks(32);
        }
        assertEquals(0, cannon.get(SulfurDataComponents.LOAD_STAGE.get()), "the cannon fired");
        // All nine stone blocks stand, and the particle check below finds no hole.
        assertEquals(9, count(Blocks.STONE, 3));
        assertTrue(s.level.sentParticles.stream().noneMatch(hole));
    }

    @Test
    void ignitionMisfiresWhenPartlyLoadedUnderWaterAndAlwaysForTheWoodenCannonInRain() {
        s = new PlayerSession(27L);
        ItemStack gun = s.hold(SulfurItems.HAND_CANNON.get(), ItemStack.EMPTY);
        // Only gunpowder is loaded, so the load is partial.
        s.load(Items.GUNPOWDER, 40);
        s.load(Items.FLINT_AND_STEEL, 1);
        assertEquals(1, soundsPlayed(SoundEvents.FIRE_EXTINGUISH), "a partial load always fizzles");
        // A fizzle never starts a fuse, so IGNITION_FUSE_TICKS stays absent.
        assertNull(gun.get(SulfurDataComponents.IGNITION_FUSE_TICKS.get()));

        s.load(SulfurItems.IRON_BALL.get(), 40);
        // Water at y 4 and y 5 covers the player's feet and head.
        s.level.setBlock(new BlockPos(0, 4, 0), Blocks.WATER.defaultBlockState(), 3);
        s.level.setBlock(new BlockPos(0, 5, 0), Blocks.WATER.defaultBlockState(), 3);
        for (int attempt = 0; attempt < 5; attempt++) s.load(Items.FLINT_AND_STEEL, 1);
        // The one earlier fizzle plus five here gives 6, because soundsPlayed counts cumulatively.
        assertEquals(6, soundsPlayed(SoundEvents.FIRE_EXTINGUISH), "under water it always fizzles");
        assertNull(gun.get(SulfurDataComponents.IGNITION_FUSE_TICKS.get()));
        // The water is removed before the cannon part, so only the weather varies.
        s.level.removeBlock(new BlockPos(0, 4, 0), false);
        s.level.removeBlock(new BlockPos(0, 5, 0), false);

        // The wooden cannon's 0.75 goes past 1 in rain; in clear weather it catches sooner or later.
        ItemStack cannon = loadedIgnitionGun(SulfurItems.WOODEN_CANNON.get(), SulfurItems.STONE_BALL.get(), 32);
        // Sets the instant-build ability directly, without switching the game mode.
        s.player.getAbilities().instabuild = true;
        // The weather parameters are clear time, weather time, raining and thundering, so this
        // starts 6000 ticks of rain without thunder.
        s.level.setWeatherParameters(0, 6000, true, false);
        for (int attempt = 0; attempt < 10; attempt++) s.load(Items.FLINT_AND_STEEL, 1);
        assertNull(cannon.get(SulfurDataComponents.IGNITION_FUSE_TICKS.get()));
        // Every strike fizzled, so powder and ball stay loaded at stage 2.
        assertEquals(2, cannon.get(SulfurDataComponents.LOAD_STAGE.get()));
        // Switches to 6000 ticks of clear weather, then strikes and waits until the cannon fires
        // or 40 attempts pass.
        s.level.setWeatherParameters(6000, 0, false, false);
        for (int attempt = 0; attempt < 40 && cannon.getOrDefault(SulfurDataComponents.LOAD_STAGE.get(), 0) > 0; attempt++) {
            s.load(Items.FLINT_AND_STEEL, 1);
            s.ticks(32);
        }
        assertEquals(0, cannon.get(SulfurDataComponents.LOAD_STAGE.get()), "in clear weather it catches and fires");
    }
}
