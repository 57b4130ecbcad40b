/*
 * Runs a fresh server for exactly the spawner's first delay, then counts the gunners it holds. The
 * tests check the patrol's size, placement and dimension, and check that no patrol comes on
 * peaceful or for a player outside the overworld.
 */
package com.sysalin.sulfur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.entity.GunnerEntity;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Patrols of gunners, sent by the spawner that ServerLevelMixin ticks in the overworld. */
class GunnerPatrolSpawnerTest {
    private static List<GunnerEntity> gunnersAfter12000Ticks(Difficulty difficulty, ResourceKey<Level> playerDimension) {
        MinecraftServer server = new MinecraftServer(7L);
        server.setDifficulty(difficulty);
        ServerLevel level = server.getLevel(playerDimension);
        ServerPlayer player = new ServerPlayer(server, level, "Player");
        player.snapTo(0.5, Level.FLAT_SURFACE_Y, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        // The spawner's countdown starts at 12000 and decrements before it tests, so it reaches 0
        // and spawns on the 12000th tick, the last one run here.
        for (int tick = 0; tick < 12000; tick++) {
            server.tickServer();
        }
        // Gathers gunners from every level, so a patrol sent into the wrong dimension still
        // counts.
        return server.getAllLevels().stream().flatMap(l -> l.getAllEntities().stream())
                .filter(GunnerEntity.class::isInstance).map(GunnerEntity.class::cast).toList();
    }

    @Test
    void aPatrolAppearsNearThePlayerByTick12000() {
        List<GunnerEntity> patrol = gunnersAfter12000Ticks(Difficulty.NORMAL, Level.OVERWORLD);
        // Normal difficulty starts at 1.5 effective: one gunner plus two.
        assertEquals(3, patrol.size());
        for (Entity gunner : patrol) {
            // The player at x 0.5 stands on block 0, and each gunner sits at block 0 plus an
            // offset of 24 to 47, plus 0.5, so dx runs from 24 to 47.
            double dx = Math.abs(gunner.getX() - 0.5);
            double dz = Math.abs(gunner.getZ() - 0.5);
            assertTrue(dx >= 24 && dx < 48 && dz >= 24 && dz < 48, gunner.position().toString());
            assertEquals(Level.OVERWORLD, gunner.level().dimension());
            assertTrue(gunner.isAlive());
        }
    }

    @Test
    void noPatrolWithoutEnemySpawningOrOutsideTheOverworld() {
        assertEquals(0, gunnersAfter12000Ticks(Difficulty.PEACEFUL, Level.OVERWORLD).size());
        // With the player in the Nether, the overworld lists no players, so even there the spawner
        // finds nobody to target.
        assertEquals(0, gunnersAfter12000Ticks(Difficulty.NORMAL, Level.NETHER).size());
    }
}
