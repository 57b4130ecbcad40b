/*
 * A two-step muzzle-loader: gunpowder and then an iron or copper ball are loaded, after which an
 * ignition-source trigger step lights a serpentine match. Lighting stores a fuse tick count and a
 * stage on the stack. inventoryTick counts the fuse down, updates the stage and shows flames in
 * hand, and it puts the match out in water or rain, at random, or when the fuse runs out. While
 * the stage is above zero the gun counts as ready to fire directly, and fireDirectly resets the
 * load stage, fires and clears the match. fire spawns the bullet with per-ammo stats, followed by
 * particles, sound and recoil.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItemTags;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ArquebusItem extends ReloadableGunItem {
    private static final int POWDER_CHARGE_TICKS = 40;
    /**
     * These are the charge durations in ticks, passed into the powder step (40) and the ball step
     * (56) built in buildLoadSteps.
     */
    private static final int BALL_CHARGE_TICKS = 56;

    private static final float IRON_VELOCITY = 3.0F;
    private static final float COPPER_VELOCITY = 4.0F;
    private static final float SPREAD_DEGREES = 11.0F;
    private static final float IRON_DAMAGE = 17.0F;
    private static final float IRON_KNOCKBACK = 0.4F;
    private static final float COPPER_DAMAGE = 13.0F;
    private static final float COPPER_KNOCKBACK = 0.35F;
    private static final float IRON_ARMOR_PENETRATION = 0.15F;
    private static final float COPPER_ARMOR_PENETRATION = 0.1F;

    // Burning serpentine (match) once a spark is caught.
    public static final int SERPENTINE_BURN_TICKS = 2400; // 2 minutes
    /**
     * Ten stages over 2400 ticks gives 240 ticks per stage.
     */
    public static final int SERPENTINE_STAGE_COUNT = 10;
    // Per-tick chance of spontaneous extinguish.
    private static final double SPONTANEOUS_EXTINGUISH_CHANCE = 0.0000833D;

    /**
     * Each stat getter tests only for the copper ball, so any other ammo, the iron ball included,
     * gets the iron values.
     */
    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    /**
     * List order is load order: gunpowder first, then one iron or copper ball, both using SHRINK
     * consumption.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()),
                        ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, BALL_CHARGE_TICKS)
        );
    }

    /**
     * The trigger matches any stack in the ignition-sources tag through a predicate and takes zero
     * charge ticks.
     */
    private static final ReloadStep TRIGGER_STEP =
            new ReloadStep(
                    stack -> stack.is(holder -> holder.is(SulfurItemTags.IGNITION_SOURCES)),
                    ReloadStep.ConsumeMode.AUTO, SoundEvents.FLINTANDSTEEL_USE, 0);

    /**
     * Holds null until getLoadSteps first builds and caches the list.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * Its recoilStrength is the value passed to applyRecoil at the end of fire.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.25F, 0.6F);

    public ArquebusItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // Tooltip entries reuse the same damage and velocity getters that fire uses, so the listed
        // values match an actual shot.
        AmmoItem iron = SulfurItems.IRON_BALL.get();
        AmmoItem copper = SulfurItems.COPPER_BALL.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper)));
    }

    @Override
    protected boolean requiresLoosePowder() {
        return true;
    }

    @Override
    protected boolean requiresIgnitionSource() {
        return true;
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        if (loadSteps == null) {
            loadSteps = buildLoadSteps();
        }
        return loadSteps;
    }

    @Override
    protected ReloadStep getTriggerStep() {
        return TRIGGER_STEP;
    }

    @Override
    public float getBaseSpreadDegrees() {
        return SPREAD_DEGREES;
    }

    @Override
    protected WeaponLength getWeaponLength() {
        return WeaponLength.MEDIUM;
    }

    @Override
    protected FireProfile getFireProfile() {
        return FIRE_PROFILE;
    }

    @Override
    protected SoundEvent getChargeTickSound() {
        return SoundEvents.ARMOR_EQUIP_CHAIN.value();
    }

    @Override
    public float getReloadAnimationLift() {
        return 0.14F;
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // Any stage above zero means a lit serpentine. onSparkCaught sets the stage to at least 1,
        // and clearing the component makes this fall back to 0.
        return gun.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0) > 0;
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    /** Maps the remaining fuse ticks to a stage from 1 to {@link #SERPENTINE_STAGE_COUNT}. */
    public static int serpentineStage(int ticksLeft) {
        // With 240 ticks per stage, 2400 ticks left gives stage 1 (elapsed 0), 1200 left gives 1 +
        // 1200/240 = 6, and 1 left gives 1 + 2399/240 = 10. The clamp keeps out-of-range input in
        // 1..10; for example 0 left would give 11, which becomes 10.
        int ticksPerStage = SERPENTINE_BURN_TICKS / SERPENTINE_STAGE_COUNT;
        int ticksElapsed = SERPENTINE_BURN_TICKS - ticksLeft;
        int stage = 1 + ticksElapsed / ticksPerStage;
        return Math.max(1, Math.min(SERPENTINE_STAGE_COUNT, stage));
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        // Firing resets the load stage and puts out the serpentine.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        // Removing both fuse components stops inventoryTick's countdown and drops the stage to 0,
        // so direct firing needs a new spark.
        gun.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
        gun.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
        if (level instanceof ServerLevel serverLevel) {
            playDudSound(serverLevel, player);
        }
    }

    @Override
    protected void onSparkCaught(ServerLevel level, Player player, ItemStack gun, ReloadStep trigger) {
        // A lit match starts with the full 2400-tick fuse and stage 1, since serpentineStage(2400)
        // returns 1.
        if (!gun.isEmpty()) {
            gun.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), SERPENTINE_BURN_TICKS);
            gun.set(SulfurDataComponents.SERPENTINE_STAGE.get(), serpentineStage(SERPENTINE_BURN_TICKS));
        }
    }

    @Override
    public void inventoryTick(ItemStack itemStack, ServerLevel level, Entity owner, EquipmentSlot slot) {
        super.inventoryTick(itemStack, level, owner, slot);

        int fuseTicks = itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), 0);
        // A stack with no lit fuse does nothing beyond the base tick.
        if (fuseTicks <= 0) {
            return;
        }
        // Flames appear only on every twentieth fuse tick and only while the gun is in either
        // hand, but the fuse keeps burning in any slot.
        if (fuseTicks % 20 == 0 && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            int flameCount = ParticleUtil.randomCount(owner.getRandom(), 1, 2);
            level.sendParticles(ParticleTypes.FLAME, true, false,
                    owner.getX(), owner.getEyeY() - 0.1, owner.getZ(),
                    flameCount, 0.05, 0.05, 0.05, 0.01);
        }

        // At 0.0000833 per tick, the chance of a random put-out over a full 2400-tick burn is
        // about 1 - e^-0.2, roughly 18%.
        boolean extinguished = owner.isInWaterOrRain()
                || owner.getRandom().nextDouble() < SPONTANEOUS_EXTINGUISH_CHANCE;
        // A fuse value of 1 is the last tick, so the match goes out here instead of storing 0. The
        // dud sound plays only when the owner is a player.
        if (extinguished || fuseTicks <= 1) {
            itemStack.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
            itemStack.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
            if (owner instanceof Player player) {
                playDudSound(level, player);
            }
            return;
        }

        int remaining = fuseTicks - 1;
        itemStack.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), remaining);
        int stage = serpentineStage(remaining);
        // The stage is written only when it changes. For example, a remaining value of 2399 still
        // maps to stage 1, while 2160 remaining gives elapsed 240 and stage 2.
        if (stage != itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0)) {
            itemStack.set(SulfurDataComponents.SERPENTINE_STAGE.get(), stage);
        }
    }

    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        // All effects happen only on the server; a client-side call does nothing.
        if (level instanceof ServerLevel serverLevel) {
            RandomSource random = player.getRandom();
            // The bullet direction uses the 11-degree base spread scaled by the gun's current
            // spread multiplier, and the same direction aims the particle bursts.
            Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
            AmmoItem ammo = getLoadedAmmo(gun);
            // With no loaded ammo no bullet is spawned, but flame, smoke, sound and recoil still
            // happen.
            if (ammo != null) {
                HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
                bullet.setDamage(getDamage(ammo));
                bullet.setKnockbackStrength(getKnockbackStrength(ammo));
                bullet.setArmorPenetration(getArmorPenetration(ammo));
                bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
                serverLevel.addFreshEntity(bullet);
            }

            Vec3 muzzle = player.getEyePosition();

            int flameCount = ParticleUtil.randomCount(random, 7, 9);
            ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction,
                    flameCount, 0.03, 0.05, 0.03, random);

            int smokeCount = ParticleUtil.randomCount(random, 16, 32);
            ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, 1.0F), muzzle, direction,
                    smokeCount, 0.1, 0.08, 0.05, random);

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.ARQUEBUS_SHOT.get(),
                    SoundSource.PLAYERS, 1.5F, 0.9F);

            applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
        }
    }
}
