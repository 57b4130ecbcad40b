/*
 * Places short-lived light blocks for gun muzzle flashes and clears them after a fixed number of
 * ticks. flash puts a light block at an air position and queues a Pending entry in a shared static
 * list. tick must run once per server tick: it counts every entry down and removes the light block
 * when its count reaches zero.
 */
package com.sysalin.sulfur.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class MuzzleFlashManager {
    private static final int FLASH_DURATION_TICKS = 5;
    private static final float LIGHT_LEVEL_PER_FLASH_SCALE = 5F;
    private static final int MIN_LIGHT_LEVEL = 1;
    private static final int MAX_LIGHT_LEVEL = 15;

    /**
     * ticksLeft is a one-element array so the countdown can change inside the otherwise immutable
     * record.
     */
    private record Pending(ServerLevel level, BlockPos pos, int[] ticksLeft) {}

    private static final List<Pending> PENDING = new ArrayList<>();

    private MuzzleFlashManager() {}

    /** Spawn a light block at {@code pos} that auto-despawns after a few ticks. Light level is
     *  clamped to ≥ {@link #MIN_LIGHT_LEVEL} so even small muzzle scales produce a visible flash. */
    public static void flash(ServerLevel level, BlockPos pos, float flashScale) {
        // Only air gets a light, so no existing block is ever replaced.
        if (!level.getBlockState(pos).isAir()) return;
        // For example, scale 0.1 gives round(0.5) = 1, and scale 4 gives 20, clamped to 15.
        int brightness = Mth.clamp(Math.round(flashScale * LIGHT_LEVEL_PER_FLASH_SCALE), MIN_LIGHT_LEVEL, MAX_LIGHT_LEVEL);
        level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, brightness), 3);
        // The immutable copy keeps the queued position fixed even if the caller later reuses a
        // mutable BlockPos.
        PENDING.add(new Pending(level, pos.immutable(), new int[]{FLASH_DURATION_TICKS}));
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        PENDING.removeIf(p -> {
            p.ticksLeft[0]--;
            // With a duration of 5, the entry is removed on the fifth tick call after the flash.
            if (p.ticksLeft[0] > 0) return false;
            BlockState state = p.level.getBlockState(p.pos);
            // The position is cleared only if it still holds a light, so a block placed there in
            // the meantime is kept.
            if (state.is(Blocks.LIGHT)) {
                p.level.removeBlock(p.pos, false);
            }
            return true;
        });
    }
}
