// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<IntegerProperty, Integer> values) {
    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public int getValue(IntegerProperty property) {
        Integer value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property.name() + " on " + block);
        return value;
    }

    /**
     * Adds a property the state does not have, where Minecraft throws IllegalArgumentException,
     * and returns a new record each time, not Minecraft's one shared instance per value
     * combination, so compare states with equals rather than ==.
     */
    public BlockState setValue(IntegerProperty property, int value) {
        if (value < property.min() || value > property.max()) throw new IllegalArgumentException(property.name() + " out of range: " + value);
        Map<IntegerProperty, Integer> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, Map.copyOf(changed));
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.destroyTime();
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.collisionShape();
    }

    public VoxelShape getShape(Level level, BlockPos pos) {
        return block.outlineShape();
    }

    public FluidState getFluidState() {
        return block.fluid().defaultFluidState();
    }

    public int getLightEmission() {
        return block.lightEmission(this);
    }
}
