// Stand-in for Minecraft's Raid: waves of raiders spawned near a centre, one after another once the last is defeated.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public class Raid {
    /** Ticks between the end of a wave and the next one. */
    private static final int WAVE_COOLDOWN_TICKS = 300;

    private final BlockPos center;
    private final int numGroups;
    private final Map<Integer, List<Raider>> groupRaiders = new HashMap<>();
    private int groupsSpawned;
    private int cooldownTicks = WAVE_COOLDOWN_TICKS;

    /** Easy raids have 3 waves, normal 5 and hard 7. */
    public Raid(BlockPos center, Difficulty difficulty) {
        this.center = center;
        this.numGroups = switch (difficulty) {
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
            case PEACEFUL -> 0;
        };
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getGroupsSpawned() {
        return groupsSpawned;
    }

    public int getNumGroups() {
        return numGroups;
    }

    /**
     * Only victory ends it here; Minecraft's raid can also be lost or time out.
     */
    public boolean isOver() {
        return groupsSpawned >= numGroups && getTotalRaidersAlive() == 0;
    }

    public int getTotalRaidersAlive() {
        int alive = 0;
        for (List<Raider> raiders : groupRaiders.values()) {
            for (Raider raider : raiders) {
                if (raider.isAlive()) alive++;
            }
        }
        return alive;
    }

    /** Once every raider is down, counts down the cooldown and sends the next wave. */
    public void tick(ServerLevel level) {
        if (groupsSpawned >= numGroups || getTotalRaidersAlive() > 0) return;
        if (--cooldownTicks > 0) return;
        cooldownTicks = WAVE_COOLDOWN_TICKS;
        spawnGroup(level, findSpawnPos(level));
    }

    /** Starts the next wave; vanilla's raider kinds are not part of the stand-in, so the wave starts empty. */
    private void spawnGroup(ServerLevel level, BlockPos pos) {
        groupsSpawned++;
    }

    /** Adds a raider to a wave and to the level, standing on the given block. */
    public void joinRaid(ServerLevel level, int wave, Raider raider, @Nullable BlockPos pos, boolean isRecruited) {
        groupRaiders.computeIfAbsent(wave, w -> new ArrayList<>()).add(raider);
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        if (isRecruited) return;
        if (pos != null) raider.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 0.0F, 0.0F);
        raider.finalizeSpawn(level, level.getCurrentDifficultyAt(raider.blockPosition()), EntitySpawnReason.EVENT, null);
        raider.applyRaidBuffs(level, wave, false);
        level.addFreshEntity(raider);
    }

    /** A surface block 16 to 31 blocks from the centre; the raider stands on top of it. */
    private BlockPos findSpawnPos(ServerLevel level) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        int distance = 16 + level.getRandom().nextInt(16);
        int x = center.getX() + (int) Math.round(Math.cos(angle) * distance);
        int z = center.getZ() + (int) Math.round(Math.sin(angle) * distance);
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
    }
}
