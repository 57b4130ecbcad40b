/*
 * Checks the two ways gunners enter a world. One test runs a raid started at the origin on hard
 * difficulty and counts, wave by wave, the living gunners that join, removing them before the next
 * wave. The other asks the registered spawn placement and spawn rules about one position under a
 * stone roof, then changes the difficulty, adds a light source and picks a mid-air position. Both
 * build a MinecraftServer directly, with no player.
 */
package com.sysalin.sulfur.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.registry.SulfurEntityTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Gunners joining raid waves, and the natural spawn rule. */
class GunnerSpawningTest {
    @Test
    void raidWavesGetTheirGunners() {
        MinecraftServer server = new MinecraftServer(51L);
        // Raid size depends on difficulty; on hard there are seven waves, and the expected list
        // below has one count per wave.
        server.setDifficulty(Difficulty.HARD);
        ServerLevel level = server.overworld();
        Raid raid = level.getRaids().createOrExtendRaid(level, new BlockPos(0, 4, 0));
        List<Integer> gunnersPerWave = new ArrayList<>();
        // For each wave, the server is ticked until the raid reports that wave spawned; if it
        // never does, the loop does not end.
        for (int wave = 1; wave <= raid.getNumGroups(); wave++) {
            while (raid.getGroupsSpawned() < wave) server.tickServer();
            final int current = wave;
            List<GunnerEntity> joined = level.getAllEntities().stream().filter(GunnerEntity.class::isInstance)
                    .map(GunnerEntity.class::cast).filter(GunnerEntity::isAlive).toList();
            // Gunners from earlier waves were discarded, so every living one must belong to this
            // raid and carry the current wave number.
            assertTrue(joined.stream().allMatch(gunner -> gunner.getCurrentRaid() == raid && gunner.getWave() == current));
            // Compares squared distances, so the limit is 40 blocks from the raid centre.
            assertTrue(joined.stream().allMatch(gunner -> gunner.distanceToSqr(0.5, 4.0, 0.5) < 40.0 * 40.0), "near the centre");
            gunnersPerWave.add(joined.size());
            // Equality means every living raider the raid counts is one of these gunners, so a
            // wave with no gunners counts 0.
            assertEquals(joined.size(), raid.getTotalRaidersAlive());
            // The wave is defeated, so the next one comes.
            joined.forEach(GunnerEntity::discard);
        }
        // Gunners per wave for seed 51 on hard: none in waves 1 and 3, and four in wave 7.
        assertEquals(List.of(0, 1, 0, 1, 3, 1, 4), gunnersPerWave);
    }

    @Test
    void naturalSpawnsNeedDarkSolidGroundOutsidePeaceful() {
        MinecraftServer server = new MinecraftServer(52L);
        ServerLevel level = server.overworld();
        var gunner = SulfurEntityTypes.GUNNER.get();
        BlockPos pos = new BlockPos(0, 4, 0);
        // A stone roof keeps the sky's light out.
        level.setBlock(new BlockPos(0, 10, 0), Blocks.STONE.defaultBlockState(), 3);
        // First, the roofed dark spot must pass both the placement check and the rules on the
        // default difficulty.
        assertTrue(SpawnPlacements.isSpawnPositionOk(gunner, level, pos));
        assertTrue(SpawnPlacements.checkSpawnRules(gunner, level, EntitySpawnReason.NATURAL, pos, level.getRandom()));

        // Peaceful alone flips the rules to false; normal difficulty is restored before the light
        // test.
        server.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(SpawnPlacements.checkSpawnRules(gunner, level, EntitySpawnReason.NATURAL, pos, level.getRandom()));
        server.setDifficulty(Difficulty.NORMAL);

        // A light block two blocks away brightens the spawn spot, and that alone makes the rules
        // fail.
        level.setBlock(new BlockPos(2, 4, 0), Blocks.LIGHT.defaultBlockState(), 3);
        assertFalse(SpawnPlacements.checkSpawnRules(gunner, level, EntitySpawnReason.NATURAL, pos, level.getRandom()));
        // Nothing to stand on in mid-air.
        assertFalse(SpawnPlacements.isSpawnPositionOk(gunner, level, new BlockPos(0, 8, 0)));
    }
}
