package com.sysalin.sulfur.entity;

import com.sysalin.sulfur.registry.SulfurEntityTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Sends a patrol of gunners at a random player now and then, like the game's own patrol spawner.
 * Ticked by {@link com.sysalin.sulfur.mixin.ServerLevelMixin} in the overworld only.
 */
public class GunnerPatrolSpawner {
    /** Ticks before the first attempt, and the shortest gap between later ones. */
    private static final int SPAWN_DELAY_TICKS = 12000;
    /** Later gaps add up to this many ticks more, chosen at random. */
    private static final int SPAWN_DELAY_JITTER_TICKS = 1200;
    /** A patrol stands this many blocks and up to 23 more from the player, along each of x and z. */
    private static final int MIN_DISTANCE = 24;
    private static final int DISTANCE_RANGE = 24;

    private int nextTick = SPAWN_DELAY_TICKS;

    public void tick(ServerLevel level, boolean spawnEnemies) {
        // The countdown only runs while enemies may spawn, as for the game's own spawners.
        if (!spawnEnemies) {
            return;
        }
        // Decremented before the check, so the first attempt comes on the 12000th counted tick.
        if (--this.nextTick > 0) {
            return;
        }
        RandomSource random = level.getRandom();
        // nextTick is exactly 0 here, so the next gap is 12000 to 13199 ticks.
        this.nextTick += SPAWN_DELAY_TICKS + random.nextInt(SPAWN_DELAY_JITTER_TICKS);

        List<ServerPlayer> players = level.players().stream().filter(player -> !player.isSpectator()).toList();
        // With no player to target the attempt is still used up; the next waits a full gap.
        if (players.isEmpty()) {
            return;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        int x = player.blockPosition().getX() + offset(random);
        int z = player.blockPosition().getZ() + offset(random);
        // The top of the motion-blocking surface, leaves ignored, the same heightmap as the
        // gunner's spawn placement.
        BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);

        // One gunner, plus one per point of local difficulty rounded up.
        int patrolSize = 1 + (int) Math.ceil(level.getCurrentDifficultyAt(pos).getEffectiveDifficulty());
        // For example, effective difficulty 1.5 rounds up to 2, giving 3 gunners.
        for (int i = 0; i < patrolSize; i++) {
            GunnerEntity gunner = SulfurEntityTypes.GUNNER.get().create(level, EntitySpawnReason.PATROL);
            // A failed creation drops the rest of the patrol too.
            if (gunner == null) {
                return;
            }
            // The half block centres each gunner; every gunner starts on the same spot.
            gunner.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            gunner.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.PATROL, null);
            level.addFreshEntity(gunner);
        }
    }

    /** 24 to 47 blocks, either way. */
    private static int offset(RandomSource random) {
        int distance = MIN_DISTANCE + random.nextInt(DISTANCE_RANGE);
        return random.nextBoolean() ? distance : -distance;
    }
}
