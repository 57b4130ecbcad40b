// Stand-in for Minecraft's Block: a block kind with its hardness, shapes, light and fluid.
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    final Properties properties;
    private BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this, java.util.Map.of());
    }

    protected void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float destroyTime() {
        return properties.destroyTime;
    }

    public boolean isAir() {
        return properties.air;
    }

    public VoxelShape collisionShape() {
        return properties.collision ? properties.shape : VoxelShape.EMPTY;
    }

    public VoxelShape outlineShape() {
        return properties.shape;
    }

    public Fluid fluid() {
        return properties.fluid;
    }

    public int lightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }

    public static class Properties {
        private float destroyTime;
        private boolean collision = true;
        private boolean air;
        private VoxelShape shape = VoxelShape.BLOCK;
        private Fluid fluid = Fluids.EMPTY;
        private ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        /** Hardness; -1 is unbreakable. */
        public Properties strength(float destroyTime) {
            // Only hardness is stored; Minecraft's strength(float) also sets explosion resistance
            // to the same value.
            this.destroyTime = destroyTime;
            return this;
        }

        /** Nothing collides with it, but it keeps its outline (plants). */
        public Properties noCollision() {
            this.collision = false;
            return this;
        }

        /** Neither collision nor outline (air, light, fluids). */
        public Properties noShape() {
            this.collision = false;
            this.shape = VoxelShape.EMPTY;
            return this;
        }

        public Properties outline(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public Properties air() {
            this.air = true;
            return noShape();
        }

        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            return noShape();
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
