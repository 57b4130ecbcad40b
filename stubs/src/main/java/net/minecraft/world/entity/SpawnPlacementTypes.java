// Stand-in for Minecraft's SpawnPlacementTypes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface SpawnPlacementTypes {
    /** On a block something can stand on, with room and no fluid at the feet and the head. */
    SpawnPlacementType ON_GROUND = (Level level, BlockPos pos, EntityType<?> type) -> {
        BlockPos below = pos.below();
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                && isClear(level, pos) && isClear(level, pos.above());
    };

    private static boolean isClear(Level level, BlockPos pos) {
        // Stricter than the game, which allows some non-full blocks.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty();
    }
}
