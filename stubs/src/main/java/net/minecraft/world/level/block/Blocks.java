// Stand-in for Minecraft's Blocks: the vanilla blocks of the flat world, with the game's hardness.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of().strength(0.6F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0F)));
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().strength(0.3F)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Block.Properties.of().noCollision()
            .outline(new VoxelShape(new AABB(0.125, 0, 0.125, 0.875, 0.8125, 0.875)))));
    public static final Block WATER = register("water", new Block(Block.Properties.of().strength(100.0F).liquid(Fluids.WATER)));
    public static final Block LIGHT = register("light", new LightBlock(Block.Properties.of().strength(-1.0F).noShape()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
