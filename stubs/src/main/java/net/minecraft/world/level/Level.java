// Stand-in for Minecraft's Level: a flat world of blocks kept in a map, its entities, weather, light and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    /** The flat world: bedrock at y 0, dirt at 1 and 2, grass at 3; players stand at y 4. */
    public static final int FLAT_SURFACE_Y = 4;
    public static final int MIN_Y = -64;
    private static final int DAY_LENGTH = 24000;

    /** A sound played in the level, kept so a run can read back what was heard. */
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    protected final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public abstract boolean isClientSide();

    public abstract Difficulty getDifficulty();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    // Blocks

    private static BlockState generated(BlockPos pos) {
        return switch (pos.getY()) {
            case 0 -> Blocks.BEDROCK.defaultBlockState();
            case 1, 2 -> Blocks.DIRT.defaultBlockState();
            case 3 -> Blocks.GRASS_BLOCK.defaultBlockState();
            default -> Blocks.AIR.defaultBlockState();
        };
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : generated(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * The flags are ignored and there is no build-height check; Minecraft's setBlock returns false
     * outside the build height and, by flag bits, updates neighbours and notifies clients, none of
     * which happens here.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos).equals(state)) return false;
        changedBlocks.put(pos.immutable(), state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block as a player or projectile would; the stand-in's blocks drop nothing. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        // Unlike Minecraft, no break effect is played, dropBlock is ignored and the block always
        // becomes air, where Minecraft leaves the block of the fluid that was in that position.
        if (getBlockState(pos).isAir()) return false;
        return removeBlock(pos, false);
    }

    /** The y above the topmost block of the column that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = FLAT_SURFACE_Y - 1;
        for (BlockPos pos : changedBlocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY());
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    // Weather and light

    /** Rain falls where the sky is open above the position. */
    public boolean isRainingAt(BlockPos pos) {
        // Biomes are not consulted here, unlike Minecraft, where open sky counts as rain only if
        // the biome gets rain there and not snow or nothing.
        return raining && canSeeSky(pos);
    }

    public boolean isNight() {
        long time = dayTime % DAY_LENGTH;
        return time >= 13000 && time < 23000;
    }

    /** How much the sky's light is dimmed now: not at all by day, 11 of 15 levels at night. */
    public int getSkyDarken() {
        // The darkening jumps straight between 0 and 11 and ignores rain and thunder; Minecraft's
        // changes gradually with the time of day and deepens in bad weather.
        return isNight() ? 11 : 0;
    }

    /** Sky light is 15 under open sky and 0 under cover; block light falls off by one per block from each source. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = 0;
        // Block light here ignores walls between source and position, taking the Manhattan
        // distance straight through them, and sky light is only 15 or 0; Minecraft spreads light
        // around obstacles, so covered spots beside open sky still get some.
        for (Map.Entry<BlockPos, BlockState> entry : changedBlocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission == 0) continue;
            BlockPos source = entry.getKey();
            int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY()) + Math.abs(source.getZ() - pos.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    // Rays

    /** Walks the blocks along the ray in order and returns the first face it enters, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z));
            if (hit != null) return hit;
            if (tMaxX > 1 && tMaxY > 1 && tMaxZ > 1) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, facing(delta).getOpposite(), BlockPos.containing(to));
    }

    private @Nullable BlockHitResult clipBlock(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
        // Any fluid counts as a full cube when fluids stop the ray; Minecraft clips against the
        // fluid's own shape, whose height depends on its level.
        if (shape.isEmpty() && context.fluid() == ClipContext.Fluid.ANY && !state.getFluidState().isEmpty()) shape = VoxelShape.BLOCK;
        if (shape.isEmpty()) return null;
        AABB box = shape.box().move(pos.getX(), pos.getY(), pos.getZ());
        return box.clip(context.from(), context.to())
                .map(location -> new BlockHitResult(location, faceAt(box, location, context.to().subtract(context.from())), pos, false))
                .orElse(null);
    }

    private static Direction faceAt(AABB box, Vec3 p, Vec3 rayDelta) {
        double eps = 1.0E-7;
        if (Math.abs(p.x - box.minX()) < eps) return Direction.WEST;
        if (Math.abs(p.x - box.maxX()) < eps) return Direction.EAST;
        if (Math.abs(p.y - box.minY()) < eps) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY()) < eps) return Direction.UP;
        if (Math.abs(p.z - box.minZ()) < eps) return Direction.NORTH;
        if (Math.abs(p.z - box.maxZ()) < eps) return Direction.SOUTH;
        return facing(rayDelta).getOpposite();
    }

    /** The direction closest to a vector. */
    private static Direction facing(Vec3 v) {
        double ax = Math.abs(v.x);
        double ay = Math.abs(v.y);
        double az = Math.abs(v.z);
        if (ax >= ay && ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // Entities

    protected void addEntity(Entity entity) {
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
    }

    /** Drops the entities that were removed, after a tick has run over all of them. */
    protected void forgetRemovedEntities() {
        entities.removeIf(Entity::isRemoved);
        entitiesById.values().removeIf(Entity::isRemoved);
    }

    /** A snapshot, so entities may be added or removed while it is walked. */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public @Nullable Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    // Sound

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }
}
