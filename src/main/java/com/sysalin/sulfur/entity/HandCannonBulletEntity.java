package com.sysalin.sulfur.entity;

import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.BulletHoleOptions;
import com.sysalin.sulfur.registry.GunSmokeOptions;
import com.sysalin.sulfur.registry.SulfurDamageTypes;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurParticleTypes;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.MuzzleFlashManager;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Projectile fired by hand cannon.
 * Can break blocks based on ammo hardness budget, shields block only a fraction of bullet damage,
 * and the bullet can be given an armor penetration fraction.
 */
public class HandCannonBulletEntity extends ThrowableItemProjectile {

    // Smoke trail: chance per tick of spawning a puff at the current position
    private static final float TRAIL_PARTICLE_CHANCE = 0.8F;
    private static final double TRAIL_STEP_MIN_INITIAL = 0.05;
    private static final double TRAIL_STEP_MAX_INITIAL = 0.15;
    private static final int TRAIL_BURST_MAX_COUNT = 6;
    // After the burst, particles fade to a constant TRAIL_PARTICLE_CHANCE per tick
    private static final int TRAIL_BURST_TICKS = 1;
    private static final int TRAIL_RAMP_TICKS = 2;

    private static final int SPLASH_PARTICLE_COUNT = 16;

    // Impact particle counts (BLOCK particles on block impact)
    private static final int BLOCK_PARTICLE_MIN = 30;
    private static final int BLOCK_PARTICLE_MAX = 40;

    // Hardness cost grows superlinearly — a hard block eats far more of the budget than its face value
    private static final double HARDNESS_COST_EXPONENT = 3.0;
    private static final double HARDNESS_COST_MULTIPLIER = 25.0;

    // Armor penetration: identifier of the transient armor modifier applied for a single hit.
    private static final Identifier ARMOR_PENETRATION_ID = Identifier.fromNamespaceAndPath("sulfur", "bullet_armor_penetration");

    private float damage = 1.0F;
    private float knockbackStrength;
    private float armorPenetration = 0.0F;

    // Breakage budget: total hardness the bullet can push through, and the per-block cap.
    private float totalHardnessBudget;
    private float perBlockHardnessLimit;
    private float hardnessSpent = 0.0F;

    // Per-shot smoke particle density scale.
    private float smokeScale = 1.0F;

    public void setSmokeScale(float smokeScale) {
        this.smokeScale = smokeScale;
    }

    // Per-shot muzzle flash scale.
    private float flashScale = 1.0F;

    public void setFlashScale(float flashScale) { this.flashScale = flashScale; }

    // Launch speed passed to shoot(); 0 if shoot() wasn't called (no damage falloff).
    private float launchVelocity = 0.0F;

    /**
     * This is the ratio of current speed to launch speed, clamped to [0, 1]. A bullet slowed from
     * 3.0 to 1.5 deals half damage.
     */
    private float damageFalloff() {
        if (launchVelocity <= 0.0F) return 1.0F;
        float currentSpeed = (float) getDeltaMovement().length();
        return Mth.clamp(currentSpeed / launchVelocity, 0.0F, 1.0F);
    }

    @Override
    public void shoot(double x, double y, double z, float velocity, float uncertainty) {
        // This is recorded before super.shoot() so that damageFalloff() has a nonzero reference.
        // Bullets that never went through shoot() keep full damage.
        this.launchVelocity = velocity;
        super.shoot(x, y, z, velocity, uncertainty);
    }

    private static final List<Supplier<ParticleType<GunSmokeOptions>>> TRAIL_PARTICLE_VARIANTS = List.of(
            SulfurParticleTypes.GUN_SMOKE_TRAIL_ONE::get,
            SulfurParticleTypes.GUN_SMOKE_TRAIL_TWO::get,
            SulfurParticleTypes.GUN_SMOKE_TRAIL_THREE::get
    );

    private ParticleOptions trailParticle(float densityScale) {
        // One of the three trail variants is picked at random for each particle.
        ParticleType<GunSmokeOptions> type = TRAIL_PARTICLE_VARIANTS.get(random.nextInt(TRAIL_PARTICLE_VARIANTS.size())).get();
        return new GunSmokeOptions(type, densityScale);
    }

    // Fraction of bullet damage that passes through to the target when actively blocking
    private static final float SHIELD_BLOCK_PASSTHROUGH_FRACTION = 0.2F;

    /**
     * Hardness 0.5 costs 0.125 × 25 = 3.125, while hardness 2 costs 8 × 25 = 200. Zero-hardness
     * blocks are free, so they never drain the budget.
     */
    private static float hardnessCost(float hardness) {
        return (float) (Math.pow(hardness, HARDNESS_COST_EXPONENT) * HARDNESS_COST_MULTIPLIER);
    }

    public HandCannonBulletEntity(EntityType<? extends HandCannonBulletEntity> type, Level level) {
        super(type, level);
    }

    public HandCannonBulletEntity(Level level, LivingEntity owner, ItemStack itemStack) {
        super(SulfurEntityTypes.HAND_CANNON_BULLET.get(), owner, level, itemStack);
        // Non-ammo stacks leave both limits at 0, which disables all block breaking unless
        // setHardnessLimits() is called.
        if (itemStack.getItem() instanceof AmmoItem ammo) {
            this.totalHardnessBudget = ammo.getTotalHardnessBudget();
            this.perBlockHardnessLimit = ammo.getPerBlockHardnessLimit();
        }
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setKnockbackStrength(float knockbackStrength) {
        this.knockbackStrength = knockbackStrength;
    }

    public void setArmorPenetration(float armorPenetration) {
        this.armorPenetration = armorPenetration;
    }

    public void setHardnessLimits(float totalHardnessBudget, float perBlockHardnessLimit) {
        this.totalHardnessBudget = totalHardnessBudget;
        this.perBlockHardnessLimit = perBlockHardnessLimit;
    }

    // Spawns the muzzle flash at the bullet's current position.
    public void triggerMuzzleFlash() {
        if (level() instanceof ServerLevel serverLevel) {
            MuzzleFlashManager.flash(serverLevel, BlockPos.containing(position()), flashScale);
        }
    }

    @Override
    protected Item getDefaultItem() {
        return SulfurItems.IRON_BALL.get();
    }

    @Override
    protected double getDefaultGravity() {
        // This overrides the default throwable gravity, giving the bullet a flatter arc.
        return 0.025;
    }

    @Override
    public void tick() {
        Vec3 oldPos = position();
        // Water is checked at the block cell both before and after super.tick(), so only the tick
        // that crosses into water triggers the splash.
        boolean wasInWater = level().getFluidState(BlockPos.containing(oldPos)).is(FluidTags.WATER);
        super.tick();
        Vec3 newPos = position();
        boolean isInWaterNow = level().getFluidState(BlockPos.containing(newPos)).is(FluidTags.WATER);

        if (level() instanceof ServerLevel serverLevel) {
            if (!isRemoved()) {
                // This runs after super.tick(), so a bullet that onHit discarded this tick does
                // not also punch through a block.
                punchThroughPassableBlock(serverLevel, oldPos, newPos);
            }
            // Particle/sound effects
            if (!wasInWater && isInWaterNow) {
                // Splash when entering water at the surface level
                float splashY = (float) Math.floor(newPos.y) + 1.0F;
                serverLevel.sendParticles(
                        ParticleTypes.SPLASH, true, false,
                        newPos.x, splashY, newPos.z, SPLASH_PARTICLE_COUNT,
                        0.3, 0.15, 0.3, 0.2
                );
                serverLevel.playSound(
                        null, newPos.x, newPos.y, newPos.z,
                        SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL,
                        0.5F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.4F
                );
            }
            if (!isInWaterNow) {
                // Smoke trail out of water: dense burst right after firing, then ramping down to the steady trail
                int ticksSinceFire = this.tickCount - 1;
                if (ticksSinceFire < TRAIL_BURST_TICKS + TRAIL_RAMP_TICKS) {
                    Vec3 segment = newPos.subtract(oldPos);
                    double distance = segment.length();
                    // A near-zero step would make the direction divide by almost zero, so no
                    // particles are placed along it.
                    if (distance > 0.0001) {
                        Vec3 direction = segment.scale(1.0 / distance);
                        // One particle per 0.1 blocks travelled, capped at TRAIL_BURST_MAX_COUNT.
                        // A 0.4-block step gives 4, and anything past 0.6 blocks gives 6.
                        double burstCount = Math.min(TRAIL_BURST_MAX_COUNT, distance / 0.1);
                        double expectedCount;
                        if (ticksSinceFire < TRAIL_BURST_TICKS) {
                            expectedCount = burstCount;
                        } else {
                            // Progress counts from 1, so the last ramp tick reaches 1.0 and lands
                            // exactly on TRAIL_PARTICLE_CHANCE. With a 1-tick burst and 2-tick
                            // ramp, ticks 1 and 2 give 0.5 and 1.0.
                            double rampProgress = (ticksSinceFire - TRAIL_BURST_TICKS + 1) / (double) TRAIL_RAMP_TICKS;
                            expectedCount = burstCount + (TRAIL_PARTICLE_CHANCE - burstCount) * rampProgress;
                        }
                        double scaledExpectedCount = expectedCount * smokeScale;
                        // The fractional part becomes a random extra particle, so over many shots
                        // the average count matches the scaled expectation. For example, 2.3 gives
                        // 2 particles plus one more 30% of the time.
                        int guaranteed = (int) Math.floor(scaledExpectedCount);
                        float fractional = (float) (scaledExpectedCount - guaranteed);
                        int count = guaranteed + (random.nextFloat() < fractional ? 1 : 0);
                        for (int i = 0; i < count; i++) {
                            Vec3 point = oldPos.add(direction.scale(random.nextDouble() * distance));
                            ParticleUtil.sendDirectionalBurst(serverLevel, trailParticle(this.smokeScale), point, direction, 1, 0.01, 0.02, 0.01, random);
                        }
                    }
                } else {
                    // Above a smokeScale of 1.25 this chance passes 1, and a puff spawns every
                    // tick.
                    if (random.nextFloat() < TRAIL_PARTICLE_CHANCE * smokeScale) {
                        // If the bullet has stopped, normalize() yields a zero vector, so the puff
                        // gets no direction.
                        Vec3 travelDirection = this.getDeltaMovement().normalize();
                        ParticleUtil.sendDirectionalBurst(serverLevel, trailParticle(this.smokeScale), this.position(), travelDirection, 1, 0.01, 0.02, 0.01, random);
                    }
                    Vec3 segment = newPos.subtract(oldPos);
                    double distance = segment.length();
                    if (distance > 0.0001) {
                        Vec3 direction = segment.scale(1.0 / distance);
                        Vec3 point = oldPos.add(direction.scale(random.nextDouble() * distance));
                        ParticleUtil.sendDirectionalBurst(serverLevel, trailParticle(this.smokeScale), point, direction, 2, 0.01, 0.02, 0.01, random);
                    }
                }
            }
        }
    }

    /**
     * Spends budget to destroy a block crossed by the bullet's path this tick. Only acts on non-solid
     * blocks (grass, plants, torches, rails, etc.) whose hardness fits both the per-block limit
     * and the remaining global budget. Solid blocks are left to {@link #onHit}.
     */
    private void punchThroughPassableBlock(ServerLevel serverLevel, Vec3 fromPos, Vec3 toPos) {
        if (totalHardnessBudget <= 0.0F) return;

        // OUTLINE clips against the selection shape, so blocks with no collision shape, such as
        // grass or torches, are still found along the segment.
        BlockHitResult outlineHit = serverLevel.clip(new ClipContext(
                fromPos, toPos,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                this
        ));
        if (outlineHit.getType() != HitResult.Type.BLOCK) return;

        BlockPos pos = outlineHit.getBlockPos();
        BlockState state = serverLevel.getBlockState(pos);
        if (state.isAir()) return;
        // Only consume budget on non-solid blocks; solid blocks are handled by onHit
        if (!state.getCollisionShape(serverLevel, pos).isEmpty()) return;

        float destroySpeed = state.getDestroySpeed(serverLevel, pos);
        // Unbreakable (-1) and too-hard (over per-block cap) both reject without spending
        if (destroySpeed < 0.0F || destroySpeed > perBlockHardnessLimit) return;

        float cost = hardnessCost(destroySpeed);
        // If the cost does not fit the remaining budget, the block stays and nothing is spent. A
        // cheaper block later may still fit.
        if (hardnessSpent + cost > totalHardnessBudget) return;

        serverLevel.destroyBlock(pos, true, this);
        hardnessSpent += cost;
    }

    /**
     * Applies the blocking item's {@code BLOCKS_ATTACKS} component for the damage the shield absorbed
     * (block reaction and item damage) and awards the shield-blocked stat to players.
     * Items without the component are untouched.
     */
    private static void applyBulletShieldBlock(ServerLevel serverLevel, LivingEntity target, float blockedDamage) {
        ItemStack blockingWith = target.getItemBlockingWith();
        if (blockingWith == null) {
            return;
        }
        BlocksAttacks blocksAttacks = blockingWith.get(DataComponents.BLOCKS_ATTACKS);
        if (blocksAttacks == null) {
            return;
        }
        blocksAttacks.onBlocked(serverLevel, target);
        blocksAttacks.hurtBlockingItem(serverLevel, blockingWith, target, target.getUsedItemHand(), blockedDamage);
        if (target instanceof ServerPlayer serverPlayer) {
            // The stat is stored in tenths of a point, so 8 blocked damage awards 80.
            serverPlayer.awardStat(Stats.DAMAGE_BLOCKED_BY_SHIELD, Math.round(blockedDamage * 10.0F));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);

        if (level() instanceof ServerLevel serverLevel) {
            Entity target = hitResult.getEntity();
            DamageSource source = damageSources().source(SulfurDamageTypes.BULLET, this, getOwner());

            float scaledDamage = damage * damageFalloff();

            // Active shield blocking reduces bullet damage to the configured fraction
            if (target instanceof LivingEntity livingTarget && livingTarget.isBlocking()) {
                float preShieldDamage = scaledDamage;
                // With a fraction of 0.2, a 10-damage shot deals 2, and the shield is charged with
                // the other 8.
                scaledDamage *= SHIELD_BLOCK_PASSTHROUGH_FRACTION;
                applyBulletShieldBlock(serverLevel, livingTarget, preShieldDamage - scaledDamage);
            }

            // Armor penetration: transient reduction to the target's armor attribute for this one hit.
            // ADD_MULTIPLIED_TOTAL keeps the effective reduction proportional to the target's current
            // armor (0.20 = remove 20% of it).
            AttributeInstance armor = target instanceof LivingEntity livingArmorTarget
                    ? livingArmorTarget.getAttribute(Attributes.ARMOR) : null;
            // Zero or negative penetration adds no modifier, so the armor attribute is left
            // untouched.
            boolean penetrationApplied = armor != null && armorPenetration > 0.0F;
            if (penetrationApplied) {
                // ADD_MULTIPLIED_TOTAL scales the final armor value by (1 - armorPenetration). At
                // 0.2, 15 armor becomes 12. Values above 1 push the multiplier negative.
                armor.addTransientModifier(new AttributeModifier(
                        ARMOR_PENETRATION_ID, -armorPenetration, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }

            // The modifier must be removed so it does not stay on the target beyond this hit.
            try {
                target.hurtServer(serverLevel, source, scaledDamage);
            } finally {
                if (penetrationApplied) {
                    // Removed even if the damage call throws
                    armor.removeModifier(ARMOR_PENETRATION_ID);
                }
            }

            if (knockbackStrength > 0.0F && target instanceof LivingEntity livingTarget) {
                Vec3 motion = getDeltaMovement();
                // Negated horizontal motion is passed because knockback() pushes away from the
                // given vector, so the target is pushed along the bullet's path.
                livingTarget.knockback(knockbackStrength, -motion.x, -motion.z);
            }
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);

        if (level() instanceof ServerLevel serverLevel) {
            // Block impact: break the targeted block if the remaining budget can absorb it,
            // otherwise puff smoke, play the hit sound, leave a decal and discard the bullet.
            boolean punchedThrough = false;
            if (hitResult instanceof BlockHitResult blockHit) {
                BlockPos pos = blockHit.getBlockPos();
                BlockState state = level().getBlockState(pos);
                int blockParticleCount = ParticleUtil.randomCount(random, BLOCK_PARTICLE_MIN, BLOCK_PARTICLE_MAX);
                // Block particles are sent whether or not the block breaks, and they use the state
                // read before any destroy.
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, state), true, false,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, blockParticleCount,
                        0.3, 0.3, 0.3, 0.1
                );

                // The same budget and per-block rules as in punchThroughPassableBlock apply here
                // to solid blocks. Hardness -1 marks an unbreakable block.
                if (totalHardnessBudget > 0.0F) {
                    float destroySpeed = state.getDestroySpeed(level(), pos);
                    if (destroySpeed >= 0.0F && destroySpeed <= perBlockHardnessLimit) {
                        float cost = hardnessCost(destroySpeed);
                        // When the block breaks, the bullet is not discarded and keeps flying with
                        // its reduced budget.
                        if (hardnessSpent + cost <= totalHardnessBudget) {
                            serverLevel.destroyBlock(pos, true, this);
                            hardnessSpent += cost;
                            punchedThrough = true;
                        }
                    }
                }
            }

            if (!punchedThrough) {
                // Smoke is pushed back against the direction of travel.
                Vec3 bounceDirection = this.getDeltaMovement().normalize().scale(-1);

                // A smokeScale of 0 gives no impact smoke.
                int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * smokeScale);
                ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmoke(random, smokeScale), this.position(), bounceDirection, smokeCount, 0.1, 0.08, 0.05, random);

                // The hit location is used for sound and the decal, while block particles centre
                // on the block.
                Vec3 pos = hitResult.getLocation();
                serverLevel.playSound(null, pos.x, pos.y, pos.z, SulfurSoundEvents.BULLET_HIT.get(), SoundSource.PLAYERS, 1.0F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F);

                // Select bullet hole type based on projectile type
                if (hitResult instanceof BlockHitResult blockHit) {
                    // The decal type is chosen from the item currently carried by the bullet,
                    // which falls back to getDefaultItem().
                    ParticleType<BulletHoleOptions> holeType = bulletHoleParticleType(getItem().getItem());
                    if (holeType != null) {
                        serverLevel.sendParticles(
                            new BulletHoleOptions(holeType, blockHit.getDirection(), blockHit.getBlockPos()), true, false,
                            pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0
                        );
                    }
                }

                // The bullet is only discarded when it failed to break through. Entity hits also
                // end here, since they never set punchedThrough.
                discard();
            }
        }
    }

    /** Returns the bullet hole particle for the given item, or null for stone (no decal). */
    private static @Nullable ParticleType<BulletHoleOptions> bulletHoleParticleType(Item item) {
        if (item == SulfurItems.STONE_BALL.get()) {
            return null;
        }
        return SulfurParticleTypes.BULLET_HOLE_BIG.get();
    }
}
