/*
 * Checks how the Gunner fights and how it is armed. Most tests summon a gunner beside a survival
 * player with the summon command, tick the session, and record in a Fight everything the gunner
 * held or did until the player takes damage, then assert on that record for each gun. Other tests
 * cover a revolver gunner driven off in the middle of a reload, reloading with no target in range,
 * and arming at spawn, measured over 1000 finalizeSpawn calls on a bare server.
 */
package com.sysalin.sulfur.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Gunner's fighting: its mob reload for every gun it can roll, and how it is armed. */
class GunnerAiTest {
    /**
     * Leaves the session after each test so the next one builds a fresh world.
     */
    @AfterEach
    void leave() {
        PlayerSession.leave();
    }

    /** What a gunner was seen doing while it fought. */
    private record Fight(Set<Item> offhandItems, Set<Item> mainHandItems, boolean loaded, boolean primed, float playerHealth,
            int spareCylinders) {
    }

    /**
     * Summons a gunner with {@code gun} two blocks from a survival player, near enough for even the
     * wooden cannon's wide cone to land, and watches until the player is hurt.
     */
    private static Fight fight(Item gun, int spareCylinders) {
        // Seed 31 is shared with the fleeing-revolver test, so both fights start from the same
        // world.
        PlayerSession s = new PlayerSession(31L);
        // "~ ~ ~2" puts the gunner two blocks along +z from the player.
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(),
                "/sulfur summongunner " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(gun) + " ~ ~ ~2");
        // findFirst assumes the summoned gunner is the only GunnerEntity in this fresh session.
        GunnerEntity gunner = s.level.getAllEntities().stream().filter(GunnerEntity.class::isInstance)
                .map(GunnerEntity.class::cast).findFirst().orElseThrow();
        // The stack is read once and then inspected after every tick, so the cocked flag and the
        // spare count are only seen while the gunner keeps changing this same stack instance.
        ItemStack stack = gunner.getMainHandItem();
        // The spare cylinders it spawned with, none unless asked for (summoning rolls them too).
        stack.set(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), spareCylinders);
        // Sets, not lists: the record shows which items appeared in each hand, not their order or
        // how long they stayed.
        Set<Item> offhand = new HashSet<>();
        Set<Item> mainHand = new HashSet<>();
        boolean loading = false;
        boolean primed = false;
        // Stops at the first tick the player is hurt, or after 2000 ticks (100 seconds at 20 ticks
        // a second); a gunner that never hits leaves health at 20 for the caller's assertion to
        // catch.
        for (int tick = 0; tick < 2000 && s.player.getHealth() >= s.player.getMaxHealth(); tick++) {
            s.ticks(1);
            offhand.add(gunner.getOffhandItem().getItem());
            mainHand.add(gunner.getMainHandItem().getItem());
            // OR-accumulated, so one tick of mob loading is enough for loaded to be true; primed
            // works the same way.
            loading |= gunner.isMobLoading();
            primed |= stack.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        }
        // A missing SPARE_CYLINDER_COUNT reads as 0.
        return new Fight(offhand, mainHand, loading, primed, s.player.getHealth(),
                stack.getOrDefault(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), 0));
    }

    /**
     * True when any one of the alternatives was seen; a load step may use the iron or the copper
     * variant, because spawning rolls copper ammo for some gunners.
     */
    private static boolean sawAny(Set<Item> seen, Item... items) {
        for (Item item : items) if (seen.contains(item)) return true;
        return false;
    }

    @Test
    void withEveryGunItCanRollItReloadsThenShootsThePlayer() {
        // Maps each gun to its load steps, each step being a set of alternatives; only their
        // presence in the off hand is checked, not their order.
        Map<Item, List<Item[]>> steps = new HashMap<>();
        Item[] ball = {SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()};
        Item[] bullet = {SulfurItems.IRON_BULLET.get(), SulfurItems.COPPER_BULLET.get()};
        Item[] powder = {Items.GUNPOWDER};
        Item[] flint = {Items.FLINT_AND_STEEL};
        steps.put(SulfurItems.FLINTLOCK_PISTOL.get(), List.of(powder, ball));
        steps.put(SulfurItems.FLINTLOCK_MUSKET.get(), List.of(powder, ball));
        steps.put(SulfurItems.PERCUSSION_PISTOL.get(), List.of(powder, bullet));
        steps.put(SulfurItems.PERCUSSION_MUSKET.get(), List.of(powder, bullet));
        steps.put(SulfurItems.FLINTLOCK_MUSKETOON.get(), List.of(powder, new Item[] {Items.IRON_NUGGET, Items.COPPER_NUGGET}));
        steps.put(SulfurItems.PERCUSSION_MUSKETOON.get(),
                List.of(powder, new Item[] {SulfurItems.IRON_BUCKSHOT.get(), SulfurItems.COPPER_BUCKSHOT.get()}));
        // The cannons end with a flint and steel step that lights the charge.
        steps.put(SulfurItems.HAND_CANNON.get(), List.of(powder, new Item[] {SulfurItems.IRON_BALL.get()}, flint));
        steps.put(SulfurItems.WOODEN_CANNON.get(), List.of(powder, new Item[] {SulfurItems.STONE_BALL.get()}, flint));
        // The explicit type witness is needed because List.of with a single Item[] argument would
        // otherwise spread the array as varargs and build a List<Item>.
        steps.put(SulfurItems.SMITH_REVOLVER_1.get(),
                List.<Item[]>of(new Item[] {SulfurItems.IRON_CARTRIDGE.get(), SulfurItems.COPPER_CARTRIDGE.get()}));
        steps.put(SulfurItems.SMITH_REVOLVER_3.get(),
                List.<Item[]>of(new Item[] {SulfurItems.IRON_CARTRIDGE_44.get(), SulfurItems.COPPER_CARTRIDGE_44.get()}));

        // HashMap order is unspecified, but each gun gets its own fresh session, so the order of
        // the fights doesn't matter.
        for (Map.Entry<Item, List<Item[]>> gun : steps.entrySet()) {
            Fight fight = fight(gun.getKey(), 0);
            String name = gun.getKey().toString();
            assertTrue(fight.loaded(), name + " loads");
            for (Item[] step : gun.getValue()) assertTrue(sawAny(fight.offhandItems(), step), name + " shows its load step");
            // 20 is the player's full health, so anything lower means at least one hit landed.
            assertTrue(fight.playerHealth() < 20.0F, name + " hits the player");
            // Guns whose name contains flintlock, percussion or smith must cock a hammer at some
            // point; the cannons must never show HAMMER_COCKED.
            boolean hammerGun = name.contains("flintlock") || name.contains("percussion") || name.contains("smith");
            assertEquals(hammerGun, fight.primed(), name + " primes its hammer");
        }
        // The revolvers take the cylinder out to load it, then put it back.
        assertTrue(fight(SulfurItems.SMITH_REVOLVER_1.get(), 0).mainHandItems().contains(SulfurItems.SMITH_CYLINDER.get()));
    }

    @Test
    void aRevolverGunnerWithSpareCylindersSwapsALoadedOneIn() {
        // The gunner starts with two spares; swapping in one loaded cylinder leaves exactly 1.
        Fight fight = fight(SulfurItems.SMITH_REVOLVER_3.get(), 2);
        assertTrue(fight.playerHealth() < 20.0F);
        assertEquals(1, fight.spareCylinders());
        // The swap replaces loading cartridges by hand, so neither .44 cartridge may ever show in
        // the off hand.
        assertFalse(sawAny(fight.offhandItems(), SulfurItems.IRON_CARTRIDGE_44.get(), SulfurItems.COPPER_CARTRIDGE_44.get()),
                "no cartridge is loaded by hand");
    }

    @Test
    void aRevolverGunnerDrivenOffRightAfterTakingOutItsCylinderKeepsItAndStillShoots() {
        PlayerSession s = new PlayerSession(31L);
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/sulfur summongunner sulfur:smith_revolver_1 ~ ~ ~2");
        GunnerEntity gunner = (GunnerEntity) s.level.getAllEntities().stream().filter(GunnerEntity.class::isInstance).findFirst().orElseThrow();
        // Waits at most 400 ticks for the cylinder to reach the off hand; if it never does, the
        // assertion below fails.
        for (int tick = 0; tick < 400 && !gunner.getOffhandItem().is(SulfurItems.SMITH_CYLINDER.get()); tick++) s.ticks(1);
        // A Creaking turns up just after the cylinder came out, and the gunner flees it.
        Creaking creaking = EntityType.CREAKING.create(s.level, EntitySpawnReason.NATURAL);
        // The Creaking appears three blocks along +x from the gunner.
        creaking.snapTo(gunner.getX() + 3.0, gunner.getY(), gunner.getZ(), 0.0F, 0.0F);
        s.level.addFreshEntity(creaking);
        // Two ticks are enough for the gunner to react to the Creaking while the test checks the
        // cylinder is still held.
        s.ticks(2);
        assertTrue(gunner.getOffhandItem().is(SulfurItems.SMITH_CYLINDER.get()), "the cylinder is kept");
        // Once the Creaking is gone, the gunner has to come back, finish loading and hit the
        // player within 2000 ticks.
        creaking.discard();
        for (int tick = 0; tick < 2000 && s.player.getHealth() >= s.player.getMaxHealth(); tick++) s.ticks(1);
        assertTrue(s.player.getHealth() < 20.0F);
    }

    @Test
    void withoutATargetItFinishesItsReload() {
        PlayerSession s = new PlayerSession(32L);
        // Far beyond any follow range, so the gunner never has a target.
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/sulfur summongunner sulfur:flintlock_musket 500 4 500");
        // The cast is safe only because the filter kept GunnerEntity instances alone.
        GunnerEntity gunner = (GunnerEntity) s.level.getAllEntities().stream().filter(GunnerEntity.class::isInstance).findFirst().orElseThrow();
        // 300 ticks with no target to interrupt it is enough time to finish the whole musket
        // reload.
        s.ticks(300);
        ItemStack gun = gunner.getMainHandItem();
        assertTrue(((ReloadableGunItem) gun.getItem()).isMobGunFullyLoaded(gun));
        assertFalse(gunner.isMobLoading());
        // The load steps are shown in the off hand, so an empty off hand means the last step was
        // put away.
        assertTrue(gunner.getOffhandItem().isEmpty());
        assertEquals(null, gunner.getTarget());
    }

    @Test
    void spawningArmsItFromTheWeightedRoll() {
        // A bare server with a fixed seed and no player session; spawning is called directly, so
        // no command is involved.
        MinecraftServer server = new MinecraftServer(33L);
        Set<Item> rollable = Set.of(SulfurItems.FLINTLOCK_PISTOL.get(), SulfurItems.PERCUSSION_PISTOL.get(),
                SulfurItems.SMITH_REVOLVER_1.get(), SulfurItems.SMITH_REVOLVER_3.get(), SulfurItems.FLINTLOCK_MUSKET.get(),
                SulfurItems.PERCUSSION_MUSKET.get(), SulfurItems.FLINTLOCK_MUSKETOON.get(), SulfurItems.PERCUSSION_MUSKETOON.get(),
                SulfurItems.WOODEN_CANNON.get(), SulfurItems.HAND_CANNON.get());
        Map<Item, Integer> rolls = new HashMap<>();
        int copper = 0;
        int spares = 0;
        for (int i = 0; i < 1000; i++) {
            GunnerEntity gunner = SulfurEntityTypes.GUNNER.get().create(server.overworld(), EntitySpawnReason.NATURAL);
            gunner.snapTo(0.5, Level.FLAT_SURFACE_Y, 0.5, 0.0F, 0.0F);
            // finalizeSpawn is where the gun, the copper-ammo flag and the spare cylinders are
            // rolled, since the test reads all three right after it.
            gunner.finalizeSpawn(server.overworld(), server.overworld().getCurrentDifficultyAt(gunner.blockPosition()), EntitySpawnReason.NATURAL, null);
            ItemStack gun = gunner.getMainHandItem();
            rolls.merge(gun.getItem(), 1, Integer::sum);
            copper += gun.getOrDefault(SulfurDataComponents.MOB_AMMO_COPPER.get(), false) ? 1 : 0;
            int spare = gun.getOrDefault(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), 0);
            if (spare > 0) {
                spares++;
                assertTrue(gun.is(SulfurItems.SMITH_REVOLVER_1.get()) || gun.is(SulfurItems.SMITH_REVOLVER_3.get()));
                // Only revolvers get spares, from 1 to 5.
                assertTrue(spare <= 5);
            }
            // Expected follow range: muskets 80, pistols and revolvers 64, and every other
            // rollable gun (musketoons and cannons) 48.
            double expectedRange = gun.is(SulfurItems.FLINTLOCK_MUSKET.get()) || gun.is(SulfurItems.PERCUSSION_MUSKET.get()) ? 80.0
                    : gun.is(SulfurItems.FLINTLOCK_PISTOL.get()) || gun.is(SulfurItems.PERCUSSION_PISTOL.get())
                    || gun.is(SulfurItems.SMITH_REVOLVER_1.get()) || gun.is(SulfurItems.SMITH_REVOLVER_3.get()) ? 64.0 : 48.0;
            assertEquals(expectedRange, gunner.getAttributeValue(Attributes.FOLLOW_RANGE));
        }
        // All ten rollable guns turned up in 1000 rolls, and nothing outside that set did.
        assertEquals(rollable, rolls.keySet());
        // 20% flintlock pistols against 5% hand cannons.
        assertTrue(rolls.get(SulfurItems.FLINTLOCK_PISTOL.get()) > 2 * rolls.get(SulfurItems.HAND_CANNON.get()));
        // 30% of 1000 is 300; the bounds 200 to 400 leave room for chance.
        assertTrue(copper > 200 && copper < 400, "about 30% copper: " + copper);
        assertTrue(spares > 0 && spares < 80, "about 10% of the revolvers: " + spares);
    }
}
