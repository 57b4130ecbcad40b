// Stand-in for Minecraft's Entity: position, rotation, motion with block collisions, synched data and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    protected boolean onGround;
    /** Set when the motion was changed by a hit, so it is sent to clients. */
    public boolean hurtMarked;
    /** Set when the motion was changed outside the normal movement update. */
    public boolean needsSync;
    public int tickCount;
    private boolean sprinting;
    private @Nullable RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = RandomSource.create(level.getRandom().nextLong());
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = makeBoundingBox();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        // Always the type's translated name here; the game shows a custom name first when one is
        // set.
        return Component.translatable(type.getDescriptionId());
    }

    // Position and rotation

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    /** Places the entity and turns it, as when it is spawned or teleported. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = this.yRot;
        xRotO = this.xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    /** Turns by a mouse movement: 0.15 degrees per unit; the previous rotation moves along, so nothing lags. */
    public void turn(double yRotDelta, double xRotDelta) {
        float pitch = (float) xRotDelta * 0.15F;
        float yaw = (float) yRotDelta * 0.15F;
        setXRot(xRot + pitch);
        setYRot(yRot + yaw);
        xRotO = Mth.clamp(xRotO + pitch, -90.0F, 90.0F);
        yRotO += yaw;
    }

    public float getViewXRot(float partialTick) {
        return Mth.lerp(partialTick, xRotO, xRot);
    }

    public float getViewYRot(float partialTick) {
        return Mth.lerp(partialTick, yRotO, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public float getBbWidth() {
        // Width, height and eye height are fixed per type in this stub, whereas the game takes
        // them from the current pose and scale.
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public AABB getBoundingBox() {
        return bb;
    }

    private AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // Motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    /** Moves by {@code delta}, stopped by the collision boxes of blocks, one axis at a time (y, then x, then z). */
    public void move(Vec3 delta) {
        // Unlike the game, there is no stepping up, no fall damage or block effects, no collision
        // with entities or the world border, and each block contributes a single box from its
        // shape.
        List<AABB> obstacles = new ArrayList<>();
        AABB swept = bb.expandTowards(delta).inflate(1.0E-7);
        for (int x = Mth.floor(swept.minX()); x <= Mth.floor(swept.maxX()); x++) {
            for (int y = Mth.floor(swept.minY()) - 1; y <= Mth.floor(swept.maxY()); y++) {
                for (int z = Mth.floor(swept.minZ()); z <= Mth.floor(swept.maxZ()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (!shape.isEmpty()) obstacles.add(shape.box().move(x, y, z));
                }
            }
        }
        AABB box = bb;
        double dy = collide(box, obstacles, delta.y, 1);
        box = box.move(0, dy, 0);
        // Horizontal axes always go x then z here; the game moves first along whichever horizontal
        // axis has the larger movement.
        double dx = collide(box, obstacles, delta.x, 0);
        box = box.move(dx, 0, 0);
        double dz = collide(box, obstacles, delta.z, 2);
        onGround = delta.y < 0 && dy != delta.y;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        if (dx != delta.x || dy != delta.y || dz != delta.z) {
            deltaMovement = new Vec3(dx != delta.x ? 0 : deltaMovement.x, dy != delta.y ? 0 : deltaMovement.y, dz != delta.z ? 0 : deltaMovement.z);
        }
    }

    /** How far along one axis the box can go before touching an obstacle. */
    private static double collide(AABB box, List<AABB> obstacles, double amount, int axis) {
        for (AABB o : obstacles) {
            boolean overlapsOthers = switch (axis) {
                case 0 -> box.maxY() > o.minY() && box.minY() < o.maxY() && box.maxZ() > o.minZ() && box.minZ() < o.maxZ();
                case 1 -> box.maxX() > o.minX() && box.minX() < o.maxX() && box.maxZ() > o.minZ() && box.minZ() < o.maxZ();
                default -> box.maxX() > o.minX() && box.minX() < o.maxX() && box.maxY() > o.minY() && box.minY() < o.maxY();
            };
            if (!overlapsOthers) continue;
            double boxMin = axis == 0 ? box.minX() : axis == 1 ? box.minY() : box.minZ();
            double boxMax = axis == 0 ? box.maxX() : axis == 1 ? box.maxY() : box.maxZ();
            double oMin = axis == 0 ? o.minX() : axis == 1 ? o.minY() : o.minZ();
            double oMax = axis == 0 ? o.maxX() : axis == 1 ? o.maxY() : o.maxZ();
            if (amount > 0 && boxMax <= oMin + 1.0E-7) amount = Math.min(amount, oMin - boxMax);
            else if (amount < 0 && boxMin >= oMax - 1.0E-7) amount = Math.max(amount, oMax - boxMin);
        }
        return amount;
    }

    // State

    public boolean isInWater() {
        // Only the block at the feet counts here; the game tracks water contact each tick over the
        // whole bounding box and the fluid height.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(FluidTags.WATER);
    }

    public boolean isInRain() {
        return level.isRainingAt(blockPosition()) || level.isRainingAt(BlockPos.containing(getX(), getY() + getBbHeight(), getZ()));
    }

    public boolean isInWaterOrRain() {
        return isInWater() || isInRain();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Only living entities take damage; anything else ignores it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Drops a stack as an item entity at this entity's position, raised by {@code yOffset}. */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        // The item entity gets no pickup delay here, unlike the game, which gives dropped items
        // the default delay before they can be picked up.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Runs once per tick: remembers the previous position and rotation, then counts the tick. */
    public void tick() {
        // The game's tick also handles fire, fluids, portals and more; none of that happens here.
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /**
     * Only two of the game's removal reasons exist here; the unloading and dimension-change
     * reasons are absent.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
