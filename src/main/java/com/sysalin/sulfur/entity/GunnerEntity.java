/*
 * Defines a hostile illager mob that carries a gun and shoots players, villagers and iron golems.
 * On spawn, finalizeSpawn calls populateDefaultEquipmentSlots, which rolls a gun from a weighted
 * table and passes it to equipWeapon; setWeapon reuses equipWeapon for an explicit choice.
 * equipWeapon puts copper-ammo and spare-cylinder data on a fresh stack and sets follow range from
 * the gun's range class. performRangedAttack delegates to fireHeldGun, which reads the held gun's
 * MobShotProfile, spawns one bullet per pellet in a random cone, emits flash, smoke and sound, and
 * applies recoil. A synced loading flag drives the client arm pose.
 */
package com.sysalin.sulfur.entity;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A gun-wielding illager. Its attack and follow ranges are derived from the gun
 * it is currently holding.
 */
public class GunnerEntity extends AbstractIllager implements RangedAttackMob {
    /** How far a gun class is willing to shoot and how far the gunner follows targets with it. */
    private record RangeProfile(float attackRangeBlocks, float followRangeBlocks) {
    }

    /**
     * getAttackRangeBlocks reads the attack range, and equipWeapon turns the follow range into the
     * FOLLOW_RANGE base value. Each follow range is 16 blocks past its attack range (48/64, 64/80,
     * 32/48).
     */
    private static final RangeProfile PISTOL_RANGE_PROFILE = new RangeProfile(48.0F, 64.0F);
    private static final RangeProfile MUSKET_RANGE_PROFILE = new RangeProfile(64.0F, 80.0F);
    private static final RangeProfile MUSKETOON_RANGE_PROFILE = new RangeProfile(32.0F, 48.0F);

    /** Muskets get the longest range, musketoons and cannons the shortest, everything else pistol range. */
    private static RangeProfile getRangeProfile(Item weapon) {
        // Items are compared by identity with the registry suppliers, so any gun not named here,
        // such as the pistols and both revolvers, falls through to pistol range.
        if (weapon == SulfurItems.FLINTLOCK_MUSKET.get() || weapon == SulfurItems.PERCUSSION_MUSKET.get()) {
            return MUSKET_RANGE_PROFILE;
        }
        if (weapon == SulfurItems.FLINTLOCK_MUSKETOON.get() || weapon == SulfurItems.PERCUSSION_MUSKETOON.get()
                || weapon == SulfurItems.WOODEN_CANNON.get() || weapon == SulfurItems.HAND_CANNON.get()) {
            return MUSKETOON_RANGE_PROFILE;
        }
        return PISTOL_RANGE_PROFILE;
    }

    public float getAttackRangeBlocks() {
        // Computed on each call from the current main-hand item, so it tracks weapon changes
        // without stored state. An empty or non-gun hand gets pistol range, 48 blocks.
        return getRangeProfile(this.getMainHandItem().getItem()).attackRangeBlocks();
    }

    /** Synced so clients can show the loading arm pose. */
    private static final EntityDataAccessor<Boolean> DATA_LOADING = SynchedEntityData.defineId(GunnerEntity.class, EntityDataSerializers.BOOLEAN);

    public GunnerEntity(EntityType<? extends GunnerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The flag starts false, so a new gunner is not in the loading pose.
        builder.define(DATA_LOADING, false);
    }

    public boolean isMobLoading() {
        return this.entityData.get(DATA_LOADING);
    }

    /**
     * Setting this on the server sends the value to tracking clients through entity data, where
     * getArmPose reads it.
     */
    public void setMobLoading(boolean loading) {
        this.entityData.set(DATA_LOADING, loading);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete. Floating and fleeing a Creaking within 8 blocks
        // outrank holding ground and the gun attack, and strolling and looking around come last.
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Creaking.class, 8.0F, 1.0, 1.2));
        this.goalSelector.addGoal(2, new Raider.HoldGroundAttackGoal(this, 10.0F));
        this.goalSelector.addGoal(3, new GunnerAttackGoal(this, 1.0));
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 15.0F, 1.0F));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 15.0F));
        // The gunner retaliates against attackers other than Raiders and alerts others. Players
        // follow, then villagers and iron golems at shared priority 3. The boolean is mustSee, so
        // villagers can be targeted without line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // ATTACK_DAMAGE here is not what bullets deal; fireHeldGun takes damage from the gun's
        // MobShotProfile.
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                // Default follow range; replaced per gun when a weapon is equipped.
                .add(Attributes.FOLLOW_RANGE, PISTOL_RANGE_PROFILE.followRangeBlocks());
    }

    @Override
    public AbstractIllager.IllagerArmPose getArmPose() {
        // Loading takes precedence over aggression, so a reloading gunner shows the crossbow-hold
        // pose even while it has a target.
        if (this.isMobLoading()) {
            return AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
        }
        return this.isAggressive() ? AbstractIllager.IllagerArmPose.ATTACKING : AbstractIllager.IllagerArmPose.NEUTRAL;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnReason, @Nullable SpawnGroupData groupData) {
        // The gun and its follow range are set before the superclass finishes spawning. A later
        // setWeapon call replaces this roll.
        this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, spawnReason, groupData);
    }

    /**
     * Weighted gun roll; the weights add up to 100: 20% flintlock pistol, 10% percussion pistol,
     * 20% one-cylinder revolver, 10% three-cylinder revolver, 10% flintlock musket,
     * 5% percussion musket, 10% flintlock musketoon, 5% percussion musketoon,
     * 5% wooden cannon, 5% hand cannon.
     */
    private static final List<WeaponChoice> WEAPON_CHOICES = List.of(
            new WeaponChoice(SulfurItems.FLINTLOCK_PISTOL::get, 20),
            new WeaponChoice(SulfurItems.PERCUSSION_PISTOL::get, 10),
            new WeaponChoice(SulfurItems.SMITH_REVOLVER_1::get, 20),
            new WeaponChoice(SulfurItems.SMITH_REVOLVER_3::get, 10),
            new WeaponChoice(SulfurItems.FLINTLOCK_MUSKET::get, 10),
            new WeaponChoice(SulfurItems.PERCUSSION_MUSKET::get, 5),
            new WeaponChoice(SulfurItems.FLINTLOCK_MUSKETOON::get, 10),
            new WeaponChoice(SulfurItems.PERCUSSION_MUSKETOON::get, 5),
            new WeaponChoice(SulfurItems.WOODEN_CANNON::get, 5),
            new WeaponChoice(SulfurItems.HAND_CANNON::get, 5)
    );
    /** Chance an equipped gun is flagged to fire copper ammo ({@link SulfurDataComponents#MOB_AMMO_COPPER}). */
    private static final int COPPER_AMMO_CHANCE_PERCENT = 30;
    /**
     * Chance a gun that needs cylinder detaching (see {@link ReloadableGunItem#needsMobCylinderDetach})
     * gets spare cylinders - see {@link SulfurDataComponents#SPARE_CYLINDER_COUNT}.
     */
    private static final int SPARE_CYLINDER_CHANCE_PERCENT = 10;
    /** Spare cylinders, when given, number between this and {@link #SPARE_CYLINDER_MAX_COUNT}, inclusive. */
    private static final int SPARE_CYLINDER_MIN_COUNT = 1;
    private static final int SPARE_CYLINDER_MAX_COUNT = 5;

    /**
     * Items are kept as suppliers and resolved by get() only when a weapon is chosen, so building
     * this static list reads no item entries.
     */
    private record WeaponChoice(Supplier<Item> item, int weightPercent) {
    }

    private static Item chooseWeapon(RandomSource random) {
        // Example: a roll of 35 is not below the running totals 20 or 30 but is below 50, so
        // SMITH_REVOLVER_1 is chosen.
        int roll = random.nextInt(100);
        int cumulative = 0;
        for (WeaponChoice choice : WEAPON_CHOICES) {
            cumulative += choice.weightPercent();
            if (roll < cumulative) {
                return choice.item().get();
            }
        }
        // This is reached only if the roll is not below the summed weights. With the weights
        // totalling 100 and the roll in 0..99, the loop returns first.
        return SulfurItems.FLINTLOCK_PISTOL.get();
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        this.equipWeapon(chooseWeapon(random), random);
    }

    private void equipWeapon(Item weaponItem, RandomSource random) {
        // Each call builds a fresh stack, so the previous main-hand gun and its data are replaced
        // rather than modified.
        ItemStack gun = new ItemStack(weaponItem);
        // Rolled once per equipped gun.
        gun.set(SulfurDataComponents.MOB_AMMO_COPPER.get(), random.nextInt(100) < COPPER_AMMO_CHANCE_PERCENT);
        // The 10% spare-cylinder roll is drawn only when needsMobCylinderDetach is true, so other
        // guns use one fewer random draw.
        if (weaponItem instanceof ReloadableGunItem reloadable && reloadable.needsMobCylinderDetach(gun)
                && random.nextInt(100) < SPARE_CYLINDER_CHANCE_PERCENT) {
            // nextInt(5 - 1 + 1) yields 0..4, so spareCount is 1..5; e.g. a draw of 3 gives 4
            // cylinders.
            int spareCount = SPARE_CYLINDER_MIN_COUNT + random.nextInt(SPARE_CYLINDER_MAX_COUNT - SPARE_CYLINDER_MIN_COUNT + 1);
            gun.set(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), spareCount);
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, gun);
        // A drop chance of 0 keeps the gun from dropping when the gunner dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        // Follow range matches the range class of the equipped gun.
        AttributeInstance followRange = this.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null) {
            // The base value is overwritten on every equip, e.g. a musket sets 80 and a later hand
            // cannon sets 48.
            followRange.setBaseValue(getRangeProfile(weaponItem).followRangeBlocks());
        }
    }

    public void setWeapon(Item weaponItem) {
        // Uses the gunner's own random source, so an explicitly chosen gun still gets random
        // copper-ammo and spare-cylinder rolls.
        this.equipWeapon(weaponItem, this.getRandom());
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawning places at most one gunner per spawn group.
        return 1;
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.VINDICATOR_AMBIENT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.VINDICATOR_DEATH; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VINDICATOR_HURT; }
    @Override
    public SoundEvent getCelebrateSound() { return SoundEvents.VINDICATOR_CELEBRATE; }

    /** Gunners get no raid buffs. */
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain) {}

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // The velocity argument is ignored; projectile speed comes from the gun's shot profile.
        fireHeldGun(target);
    }

    /**
     * Fires whatever {@link ReloadableGunItem.MobShotProfile} this mob's current main-hand gun
     * says it should - see {@link ReloadableGunItem#getMobShotProfile}. Does nothing
     * if this mob is holding something that isn't a reloadable gun.
     */
    public void fireHeldGun(@Nullable LivingEntity target) {
        // Bullets, particles and sound are produced only on the server; on a client this returns
        // without effect.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack gun = this.getMainHandItem();
        if (!(gun.getItem() instanceof ReloadableGunItem reloadable)) {
            return;
        }
        ReloadableGunItem.MobShotProfile profile = reloadable.getMobShotProfile(gun);
        // A null profile means nothing is fired, and no flash, sound or recoil happens.
        if (profile == null) {
            return;
        }

        // Shots start at eye height. With a target the aim runs eye to eye; without one it follows
        // the current look direction.
        Vec3 muzzle = this.getEyePosition();
        Vec3 baseDirection = target != null
                ? target.getEyePosition().subtract(muzzle).normalize()
                : this.getViewVector(1.0F);
        // Every pellet gets its own random offset around the aim vector; the gun's
        // spread-focus component scales the base spread.
        float spreadDegrees = reloadable.getBaseSpreadDegrees()
                * gun.getOrDefault(SulfurDataComponents.SPREAD_FOCUS.get(), 1.0F);
        RandomSource random = this.getRandom();
        // Each pellet is its own entity with the same stats; e.g. pelletCount 6 spawns six bullets
        // in separate cone directions, and a count of 0 spawns none but still plays the flash,
        // smoke and sound.
        for (int i = 0; i < profile.pelletCount(); i++) {
            Vec3 direction = randomSpreadDirection(baseDirection, random, spreadDegrees);
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(serverLevel, this, new ItemStack(profile.projectileItem()));
            bullet.setDamage(profile.damage());
            bullet.setKnockbackStrength(profile.knockbackStrength());
            bullet.setArmorPenetration(profile.armorPenetration());
            bullet.setSmokeScale(profile.smokeScale());
            bullet.setFlashScale(profile.flashScale());
            // Hardness limits are set only when the budget is positive; otherwise the bullet keeps
            // its own defaults.
            if (profile.totalHardnessBudget() > 0.0F) {
                bullet.setHardnessLimits(profile.totalHardnessBudget(), profile.perBlockHardnessLimit());
            }
            // Inaccuracy is 0 here because randomSpreadDirection has already applied the spread.
            bullet.shoot(direction.x, direction.y, direction.z, profile.velocity(), 0.0F);
            serverLevel.addFreshEntity(bullet);
        }

        // Muzzle flash and smoke at the eye position along the aim vector.
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(
                serverLevel, ParticleTypes.SMALL_FLAME,
                muzzle, baseDirection,
                flameCount, 0.03, 0.05, 0.03, random
        );
        // The smoke count scales with smokeScale: a raw 24 at scale 1.5 becomes 36, and scale 0
        // gives no smoke.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * profile.smokeScale());
        ParticleUtil.sendDirectionalBurst(
                serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, profile.smokeScale()),
                muzzle, baseDirection,
                smokeCount, 0.1, 0.08, 0.05, random
        );

        // A null player sends the sound to all nearby players, at volume 1.5 and pitch 0.9.
        this.level().playSound(
                null,
                this.getX(), this.getY(), this.getZ(),
                profile.fireSound(), SoundSource.HOSTILE,
                1.5F,
                0.9F
        );

        // Recoil uses the unspread aim vector, so the push is straight back from the aim rather
        // than from any one pellet.
        applyRecoil(reloadable.getMobRecoilStrength(gun), baseDirection);
    }

    /** Halves current motion and pushes the gunner back against the firing direction. */
    private void applyRecoil(float strength, Vec3 baseDirection) {
        // Zero or negative strength leaves motion untouched.
        if (strength <= 0.0F) {
            return;
        }
        // Example: strength 0.4 aiming along +x with motion (0.2,0,0) gives (0.1,0,0) minus
        // (0.4,0,0), which is (-0.3,0,0).
        Vec3 push = baseDirection.normalize().scale(strength);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5).subtract(push));
        // Marks the entity so the changed velocity is synced to clients.
        this.needsSync = true;
    }

    /**
     * Perturbs {@code baseDirection} by a uniformly random cone offset of up to
     * {@code spreadDegrees * 0.5} in every direction (the full angle is the cone's
     * width, not half), so pellet spread is circular rather than a square pattern.
     */
    private static Vec3 randomSpreadDirection(Vec3 baseDirection, RandomSource random, float spreadDegrees) {
        // Zero spread returns the aim vector unchanged and skips building the tangent frame.
        if (spreadDegrees <= 0.0F) {
            return baseDirection;
        }
        // Pick any vector not parallel to baseDirection to seed the tangent frame.
        Vec3 reference = Math.abs(baseDirection.y) > 0.999 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // right and up are unit vectors perpendicular to the aim and to each other. A reference
        // nearly parallel to the aim would collapse the cross product toward zero, which is why
        // the vertical case switches reference.
        Vec3 right = baseDirection.cross(reference).normalize();
        Vec3 up = right.cross(baseDirection).normalize();

        // Drawing cosTheta uniformly between cosThetaMax and 1 spreads directions evenly over the
        // cone's cap; e.g. a 10 degree spread gives a 5 degree half-angle and cosThetaMax about
        // 0.9962.
        double cosThetaMax = Math.cos(Math.toRadians(spreadDegrees / 2.0));
        double cosTheta = 1.0 - random.nextDouble() * (1.0 - cosThetaMax);
        double sinTheta = Math.sqrt(1.0 - cosTheta * cosTheta);
        double phi = random.nextDouble() * Math.PI * 2.0;

        // For a unit baseDirection the result is also unit length: sinTheta around the tangent
        // circle at angle phi, plus cosTheta along the aim.
        return right.scale(Math.cos(phi) * sinTheta)
                .add(up.scale(Math.sin(phi) * sinTheta))
                .add(baseDirection.scale(cosTheta));
    }
}
