// Stand-in for Minecraft's ThrowableItemProjectile: an item in flight that falls, slows and hits blocks and entities on its path.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class ThrowableItemProjectile extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private @Nullable Entity owner;
    /** The projectile ignores its owner until it has flown clear of the owner's box. */
    private boolean leftOwner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Launched from the owner's eyes, carrying a copy of {@code stack}. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
        this(type, level);
        this.owner = owner;
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.item = stack.copy();
    }

    /**
     * Defines nothing; Minecraft's syncs the item here so clients can draw it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract Item getDefaultItem();

    /** The carried stack, or the default item when it carries none. */
    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(getDefaultItem()) : item;
    }

    public @Nullable Entity getOwner() {
        return owner;
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    /** Sends the projectile along (x, y, z) at {@code velocity} blocks per tick, scattered by {@code inaccuracy}. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                scatter() * inaccuracy, scatter() * inaccuracy, scatter() * inaccuracy).scale(velocity);
        setDeltaMovement(direction);
        setYRot((float) (Mth.atan2(direction.x, direction.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(direction.y, direction.horizontalDistance()) * Mth.RAD_TO_DEG));
    }

    private double scatter() {
        return (random.nextDouble() - random.nextDouble()) * 0.0172275;
    }

    /**
     * Moves along this tick's path up to the first thing it hits, handles the hit there, then is
     * slowed by air or water and pulled down.
     */
    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        Vec3 to = from.add(motion);
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(motion).inflate(1.0));
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        EntityHitResult entityHit = findHitEntity(from, hit.getType() == HitResult.Type.MISS ? to : hit.getLocation());
        if (entityHit != null) hit = entityHit;
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        setPos(end.x, end.y, end.z);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        double drag = isInWater() ? 0.8 : 0.99;
        setDeltaMovement(getDeltaMovement().scale(drag).add(0.0, -getDefaultGravity(), 0.0));
    }

    private @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        EntityHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB path = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        for (Entity target : level().getEntities(this, path, this::canHitEntity)) {
            Vec3 point = target.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (point == null) continue;
            double distance = from.distanceToSqr(point);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new EntityHitResult(target, point);
            }
        }
        return nearest;
    }

    protected boolean canHitEntity(Entity target) {
        // Only living entities here; Minecraft's check also lets some non-living ones, such as end
        // crystals, be hit.
        return target instanceof LivingEntity && target.isAlive() && !target.isSpectator() && (target != owner || leftOwner);
    }

    protected void onHit(HitResult hitResult) {
        if (hitResult instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (hitResult instanceof BlockHitResult blockHit) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult hitResult) {
    }

    protected void onHitBlock(BlockHitResult hitResult) {
    }
}
