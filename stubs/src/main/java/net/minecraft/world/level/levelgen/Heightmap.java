// Stand-in for Minecraft's Heightmap: which blocks count when finding a column's top.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        /** Whether the state stops a column scan from the sky. */
        public boolean isOpaque(BlockState state) {
            // MOTION_BLOCKING_NO_LEAVES counts leaves here, unlike Minecraft, which skips them.
            return this == WORLD_SURFACE
                    ? !state.isAir()
                    : !state.getBlock().collisionShape().isEmpty() || !state.getFluidState().isEmpty();
        }
    }
}
