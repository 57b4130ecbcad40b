/*
 * Drives each firearm through a scripted player session. A test puts the gun in hand, feeds powder
 * and shot through the session's load calls, then lights, winds, cocks or cycles the action. It
 * attacks until the zombie placed ahead loses more than a punch's worth of health. After the shot,
 * the test reads the gun's data components to check that the load was used up: stages go back to
 * 0, and per-load components such as fuse ticks or iron counts are removed. Shared helpers hold
 * the retry loops for ignition, match lighting and cocked firing, because a lighting or a shot can
 * fail and has to be repeated.
 */
package com.sysalin.sulfur.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.item.gun.CylinderData;
import com.sysalin.sulfur.platform.DeferredHolder;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every gun, loaded from a fresh stack with the player's own keys and fired at a zombie in front. */
class PlayerGunsTest {
    /**
     * Made fresh before every test, so no gun or player state carries from one test into the next.
     */
    private PlayerSession s;
    /**
     * The only thing the hit check looks at; each test fires at this zombie.
     */
    private Zombie target;

    @BeforeEach
    void start() {
        // The argument is passed to the session as it stands; the tests rely only on the session's
        // methods, not on its meaning.
        s = new PlayerSession(11L);
        target = s.zombieAhead(1.5);
    }

    @AfterEach
    void leave() {
        // Static teardown paired with start(); it runs even when a test's assertion fails, so a
        // failed test does not leave its session behind.
        PlayerSession.leave();
    }

    /** More than a punch: the shot landed. */
    private boolean hit() {
        // The drop must be strictly greater than 1.5: a vanilla zombie with 20 max health counts
        // as hit only below 18.5, so 1.5 damage or less is not taken for a landed shot.
        return target.getHealth() < target.getMaxHealth() - 1.5F;
    }

    private static <T> T get(ItemStack gun, DeferredHolder<DataComponentType<?>, DataComponentType<T>> component) {
        // ItemStack.get returns null when the component is absent, which is why the tests use
        // assertNull to check that firing removed a component.
        return gun.get(component.get());
    }

    /** Attack until the shot lands; a misfire drops the hammer, so it is cocked again first. */
    private void fireCocked(ItemStack gun) {
        // The retry loop lives in the session's shoot; this passes it a check that ignores its
        // argument and stops the loop once hit() is true.
        s.shoot(gun, fired -> hit());
    }

    /** Lights the charge with flint and steel until it catches, then lets the fuse burn. */
    private void ignite(int fuseTicks) {
        // At most 40 tries. Each try applies flint and steel for 1 tick and then waits the given
        // fuse ticks, and the loop exits as soon as the zombie is hurt.
        for (int attempt = 0; attempt < 40 && !hit(); attempt++) {
            s.load(Items.FLINT_AND_STEEL, 1);
            s.ticks(fuseTicks);
        }
        // Reached after 40 failed tries, or right after the first success.
        assertTrue(hit(), "the zombie was not hit");
    }

    /** Lights the match (retrying fizzles), then attacks. */
    private void lightAndAttack(ItemStack gun) {
        // At most 12 steps; a step either lights or attacks, so one fizzle followed by one shot
        // uses two steps.
        for (int attempt = 0; attempt < 12 && !hit(); attempt++) {
            // A missing SERPENTINE_STAGE reads as 0, like stage 0 itself, so a match that is unlit
            // or has gone out is lit again before the next attack.
            if (gun.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0) == 0) s.load(Items.FLINT_AND_STEEL, 1);
            else s.attack();
        }
        assertTrue(hit(), "the zombie was not hit");
    }

    private void loadNuggets(int count) {
        // Each call is one 16-tick load; the musketoon test expects MUSKETOON_IRON_COUNT to be 3
        // after three calls, so each call adds one.
        for (int i = 0; i < count; i++) s.load(Items.IRON_NUGGET, 16);
    }

    @Test
    void handCannon() {
        ItemStack gun = s.hold(SulfurItems.HAND_CANNON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BALL.get(), 40);
        // After powder and then the ball, LOAD_STAGE is 2, the stage at which the cannon can be
        // lit.
        assertEquals(2, get(gun, SulfurDataComponents.LOAD_STAGE));
        ignite(16);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        // The fuse component is removed by the shot, not just reset to zero.
        assertNull(get(gun, SulfurDataComponents.IGNITION_FUSE_TICKS));
    }

    @Test
    void woodenCannon() {
        // Three lightings in four fizzle and each wears the 16-durability cannon; in creative it does not wear.
        s.player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        ItemStack gun = s.hold(SulfurItems.WOODEN_CANNON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 32);
        s.load(SulfurItems.STONE_BALL.get(), 32);
        // The wooden cannon is given a 32-tick fuse wait per try, against 16 for the hand cannon.
        ignite(32);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        assertNull(get(gun, SulfurDataComponents.IGNITION_FUSE_TICKS));
    }

    @Test
    void arquebus() {
        ItemStack gun = s.hold(SulfurItems.ARQUEBUS.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BALL.get(), 56);
        lightAndAttack(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        // After the shot, both match components are removed as well as the load stage being reset.
        assertNull(get(gun, SulfurDataComponents.SERPENTINE_STAGE));
        assertNull(get(gun, SulfurDataComponents.SERPENTINE_FUSE_TICKS));
    }

    @Test
    void matchlockMusket() {
        ItemStack gun = s.hold(SulfurItems.MATCHLOCK_MUSKET.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        s.load(SulfurItems.IRON_BALL.get(), 80);
        lightAndAttack(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        assertNull(get(gun, SulfurDataComponents.SERPENTINE_STAGE));
    }

    @Test
    void musketoon() {
        ItemStack gun = s.hold(SulfurItems.MUSKETOON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        loadNuggets(3);
        // Three nugget loads give an iron count of 3.
        assertEquals(3, get(gun, SulfurDataComponents.MUSKETOON_IRON_COUNT));
        lightAndAttack(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        // Firing removes the iron count along with the load.
        assertNull(get(gun, SulfurDataComponents.MUSKETOON_IRON_COUNT));
        assertNull(get(gun, SulfurDataComponents.SERPENTINE_STAGE));
    }

    @Test
    void wheellockPistol() {
        ItemStack gun = s.hold(SulfurItems.WHEELLOCK_PISTOL.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BALL.get(), 40);
        ItemStack spanner = new ItemStack(SulfurItems.SPANNER.get());
        // Up to 12 attacks; before each one the wheel is wound only while LOAD_STAGE reads 2.
        for (int attempt = 0; attempt < 12 && !hit(); attempt++) {
            // A misfire sends the lock back to stage 2, so the wheel is wound again.
            if (get(gun, SulfurDataComponents.LOAD_STAGE) == 2) {
                // The same spanner stack is put back in the off hand on every winding, so the wear
                // checked at the end builds up on this one instance.
                s.player.setItemSlot(EquipmentSlot.OFFHAND, spanner);
                // Using the gun for 56 ticks with the spanner in the off hand winds the wheel.
                s.use(56);
            }
            s.attack();
        }
        assertTrue(hit());
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        // Reads the damage from the local spanner object, the one that was placed in the off hand.
        assertTrue(spanner.getDamageValue() > 0, "winding wears the spanner");
    }

    /** Powder, then the ball or bullet, cock with the gun-action key, and attack. */
    private void loadCockAndFire(ItemLike gunItem, int powderTicks, ItemLike shot, int shotTicks) {
        ItemStack gun = s.hold(gunItem, ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, powderTicks);
        s.load(shot, shotTicks);
        // LOADED_AMMO holds a holder; value() gives the item that was loaded as the shot, so a
        // ball and a bullet are told apart.
        assertEquals(shot.asItem(), get(gun, SulfurDataComponents.LOADED_AMMO).value());
        fireCocked(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        // Firing also releases the cock, so the gun must be cocked again before its next shot.
        assertFalse(PlayerSession.cocked(gun));
    }

    @Test
    void flintlockPistol() {
        loadCockAndFire(SulfurItems.FLINTLOCK_PISTOL.get(), 40, SulfurItems.IRON_BALL.get(), 40);
    }

    @Test
    void flintlockMusket() {
        loadCockAndFire(SulfurItems.FLINTLOCK_MUSKET.get(), 48, SulfurItems.IRON_BALL.get(), 80);
    }

    @Test
    void flintlockMusketoon() {
        ItemStack gun = s.hold(SulfurItems.FLINTLOCK_MUSKETOON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        // Two nugget loads; unlike musketoon(), no iron count is checked before firing.
        loadNuggets(2);
        fireCocked(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        assertNull(get(gun, SulfurDataComponents.MUSKETOON_IRON_COUNT));
    }

    @Test
    void percussionPistol() {
        loadCockAndFire(SulfurItems.PERCUSSION_PISTOL.get(), 40, SulfurItems.IRON_BULLET.get(), 30);
    }

    @Test
    void percussionMusket() {
        loadCockAndFire(SulfurItems.PERCUSSION_MUSKET.get(), 40, SulfurItems.IRON_BULLET.get(), 60);
    }

    @Test
    void percussionMusketoon() {
        ItemStack gun = s.hold(SulfurItems.PERCUSSION_MUSKETOON.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BUCKSHOT.get(), 56);
        // One buckshot load counts as 1 in the iron count.
        assertEquals(1, get(gun, SulfurDataComponents.MUSKETOON_IRON_COUNT));
        fireCocked(gun);
        assertEquals(0, get(gun, SulfurDataComponents.LOAD_STAGE));
        assertNull(get(gun, SulfurDataComponents.MUSKETOON_IRON_COUNT));
    }

    @Test
    void coltRevolver() {
        ItemStack gun = s.hold(SulfurItems.COLT_REVOLVER.get(), ItemStack.EMPTY);
        // The first tap opens the loading gate, which REVOLVER_OPEN reports.
        s.tapAction2();
        assertTrue(get(gun, SulfurDataComponents.REVOLVER_OPEN));
        // All chambers get powder before any of them gets a bullet.
        for (int chamber = 0; chamber < CylinderData.CHAMBER_COUNT; chamber++) s.load(Items.GUNPOWDER, 20);
        for (int chamber = 0; chamber < CylinderData.CHAMBER_COUNT; chamber++) s.load(SulfurItems.IRON_BULLET.get(), 16);
        assertTrue(CylinderData.hasEveryChamberLoaded(gun));
        // The off hand is set to air before the gate is closed; leverAction does the same before
        // it closes the tube.
        s.offhand(Items.AIR, 0);
        s.tapAction2();
        assertFalse(get(gun, SulfurDataComponents.REVOLVER_OPEN));
        // A missing REVOLVER_HAS_CYLINDER counts as true here, so the Colt passes whether the
        // component is absent or set.
        assertTrue(gun.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true));
        fireCocked(gun);
        assertFalse(PlayerSession.cocked(gun));
        // One shot leaves at least one chamber empty, so the all-loaded check fails afterwards.
        assertFalse(CylinderData.hasEveryChamberLoaded(gun), "the fired chamber is cleared");
    }

    /** The Smith revolvers: gate open, cylinder out, loaded in the main hand, back in, gate closed. */
    private void smithRevolver(ItemLike revolver, ItemLike cylinderItem, ItemLike cartridge, int holdTicks) {
        ItemStack gun = s.hold(revolver, ItemStack.EMPTY);
        s.tapAction2();
        // With the gate open, one tick of use takes the cylinder out; it ends up in the off hand.
        s.use(1);
        ItemStack cylinder = s.player.getOffhandItem();
        assertEquals(cylinderItem.asItem(), cylinder.getItem());
        assertFalse(get(gun, SulfurDataComponents.REVOLVER_HAS_CYLINDER));
        // The cylinder is moved to the main hand because the load calls fill the stack held there;
        // the chamber check that follows reads the cylinder stack itself.
        s.player.setItemSlot(EquipmentSlot.MAINHAND, cylinder);
        for (int chamber = 0; chamber < CylinderData.CHAMBER_COUNT; chamber++) s.load(cartridge, holdTicks);
        assertTrue(CylinderData.hasEveryChamberLoaded(cylinder));
        // Swaps back: the gun in the main hand and the loaded cylinder in the off hand, so that
        // one tick of use puts the cylinder back in.
        s.player.setItemSlot(EquipmentSlot.MAINHAND, gun);
        s.player.setItemSlot(EquipmentSlot.OFFHAND, cylinder);
        s.use(1);
        assertTrue(get(gun, SulfurDataComponents.REVOLVER_HAS_CYLINDER));
        assertTrue(CylinderData.hasEveryChamberLoaded(gun));
        // This tap closes the gate before the shot.
        s.tapAction2();
        fireCocked(gun);
        assertFalse(CylinderData.hasEveryChamberLoaded(gun), "a spent casing is left in the fired chamber");
    }

    @Test
    void smithRevolver1() {
        smithRevolver(SulfurItems.SMITH_REVOLVER_1.get(), SulfurItems.SMITH_CYLINDER.get(), SulfurItems.IRON_CARTRIDGE.get(), 12);
    }

    @Test
    void smithRevolver3() {
        smithRevolver(SulfurItems.SMITH_REVOLVER_3.get(), SulfurItems.SMITH_CYLINDER_3.get(), SulfurItems.IRON_CARTRIDGE_44.get(), 16);
    }

    @Test
    void sharpsRifle() {
        ItemStack gun = s.hold(SulfurItems.SHARPS_RIFLE.get(), ItemStack.EMPTY);
        s.tapAction2();
        assertTrue(get(gun, SulfurDataComponents.BREECH_OPEN));
        s.load(SulfurItems.IRON_PAPER_CARTRIDGE.get(), 32);
        s.tapAction2();
        // Loading with the breech open and then closing it leaves the chamber state at 1.
        assertEquals(1, get(gun, SulfurDataComponents.BREECH_CHAMBER_STATE));
        fireCocked(gun);
        // After the shot the chamber state is 2; the lever actions end in the same state.
        assertEquals(2, get(gun, SulfurDataComponents.BREECH_CHAMBER_STATE));
    }

    /** The lever actions: hold R to open the tube, load, hold R to close, lever down and up. */
    private void leverAction(ItemStack gun, ItemLike cartridge, int holdTicks, int rounds) {
        // Holding the action key for 22 ticks opens the tube, while a single tap works the lever.
        s.holdAction2(22);
        assertTrue(get(gun, SulfurDataComponents.TUBE_MAGAZINE_OPEN));
        for (int i = 0; i < rounds; i++) s.load(cartridge, holdTicks);
        assertEquals(rounds, get(gun, SulfurDataComponents.TUBE_MAGAZINE_COUNT));
        s.offhand(Items.AIR, 0);
        s.holdAction2(22);
        assertFalse(get(gun, SulfurDataComponents.TUBE_MAGAZINE_OPEN));
        s.tapAction2();
        // The first tap brings the lever down.
        assertTrue(get(gun, SulfurDataComponents.LEVER_DOWN));
        s.tapAction2();
        assertFalse(get(gun, SulfurDataComponents.LEVER_DOWN));
        // Raising the lever moves one round from the tube, so 2 loaded leaves 1. The default of 0
        // also covers a tube emptied by this step, where the count component may be missing.
        assertEquals(rounds - 1, gun.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_COUNT.get(), 0));
        fireCocked(gun);
        assertEquals(2, get(gun, SulfurDataComponents.BREECH_CHAMBER_STATE));
    }

    @Test
    void henryRifle() {
        ItemStack gun = s.hold(SulfurItems.HENRY_RIFLE.get(), ItemStack.EMPTY);
        leverAction(gun, SulfurItems.IRON_CARTRIDGE_44.get(), 12, 2);
    }

    @Test
    void spencerRifle() {
        ItemStack gun = s.hold(SulfurItems.SPENCER_RIFLE.get(), ItemStack.EMPTY);
        leverAction(gun, SulfurItems.IRON_CARTRIDGE_56_56.get(), 16, 2);
    }

    @Test
    void winchester1873() {
        ItemStack gun = s.hold(SulfurItems.WINCHESTER_1873.get(), ItemStack.EMPTY);
        leverAction(gun, SulfurItems.IRON_CARTRIDGE_44_40.get(), 10, 2);
    }
}
