// Stand-in for Minecraft's VoxelShape: a block's shape, here one box in block-local units or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public record VoxelShape(@Nullable AABB box) {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    public boolean isEmpty() {
        return box == null;
    }
}
