/*
 * Implements a three-stage wheellock pistol: the player holds gunpowder, then an iron or copper
 * ball, then a spanner in the offhand, and each held use of the pistol consumes one of them and
 * advances the LOAD_STAGE component. use, getUseDuration, onUseTick and finishUsingItem each
 * re-resolve the active step from the stored stage and the current offhand item, so swapping the
 * offhand mid-charge cancels or changes the step. Once the stage reaches the step count,
 * fireDirectly rolls for a misfire and either rewinds to the spanner stage or resets to zero and
 * calls fire. fire spawns the bullet with stats from the loaded ammo and sends particles and
 * sound.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WheellockPistolItem extends ReloadableGunItem {
    /**
     * Charge durations in ticks for each load step; at 20 ticks per second the powder and ball
     * take 2 seconds each and the winding takes 2.8 seconds.
     */
    private static final int POWDER_CHARGE_TICKS = 40;
    private static final int BALL_CHARGE_TICKS = 40;
    private static final int WIND_CHARGE_TICKS = 56;

    private static final float IRON_VELOCITY = 3.0f;
    private static final float COPPER_VELOCITY = 4.0f;
    private static final float SPREAD_DEGREES = 14.0f;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.35f, 0.25f);
    private static final float SMOKE_SCALE = 0.55f;
    private static final float FLASH_SCALE = 0.55f;

    /**
     * Built lazily by getLoadSteps so the registry-backed items are looked up on first use rather
     * than when this class loads. Index 0 is powder, 1 is ball and 2 is spanner; other methods
     * compare against get(2) to detect the winding step.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * The list order defines the stage numbers: a stage value n means steps 0 to n-1 are done and
     * step n is next.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER),
                        ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()),
                        ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP, BALL_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.SPANNER.get()),
                        ReloadStep.ConsumeMode.DAMAGE,
                        SoundEvents.ARMOR_EQUIP_IRON.value(), WIND_CHARGE_TICKS)
        );
    }

    /**
     * Its matcher rejects every stack and it has zero charge ticks, so it can never be resolved as
     * an active load step.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            0
    );

    private static final float IRON_DAMAGE = 14.0f;
    private static final float IRON_KNOCKBACK = 0.3f;
    private static final float COPPER_DAMAGE = 10.0f;
    private static final float COPPER_KNOCKBACK = 0.25f;
    private static final float IRON_ARMOR_PENETRATION = 0.12f;
    private static final float COPPER_ARMOR_PENETRATION = 0.08f;

    /**
     * The four stat lookups compare by identity with the copper ball; any other ammo, including
     * the iron ball, gets the iron values.
     */
    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public WheellockPistolItem(Properties properties) {
        super(properties);
    }

    /**
     * Stats come from the same helpers that fire and getMobShotProfile use, so the listed damage
     * and velocity match what the bullet receives.
     */
    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        AmmoItem iron = SulfurItems.IRON_BALL.get();
        AmmoItem copper = SulfurItems.COPPER_BALL.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }


    @Override
    protected boolean requiresLoosePowder() {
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
    protected SoundEvent getDudSound() {
        return SoundEvents.FLINTANDSTEEL_USE;
    }

    @Override
    public boolean usesModernReloadAnimation(ItemStack gun, ItemStack offhand) {
        // True only while the offhand matches the spanner step at stage 2; holding the wrong item
        // or being at another stage returns false.
        return resolveActiveStep(getLoadStage(gun), offhand) == getLoadSteps().get(2);
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // With three steps this is stage 3 or higher, i.e. powder, ball and winding all done.
        return getLoadStage(gun) >= getLoadSteps().size();
    }

    @Override
    public boolean isReadyToFire(ItemStack gun) {
        // Stage 2 means powder and ball are loaded but the wheel is not yet wound, which is also
        // the stage a misfire rewinds to.
        return getLoadStage(gun) >= 2;
    }

    /**
     * Returns null when all steps are done or the offhand does not satisfy the current step;
     * callers treat null as nothing to charge.
     */
    private ReloadStep resolveActiveStep(int stage, ItemStack offhand) {
        List<ReloadStep> steps = getLoadSteps();
        if (stage >= steps.size()) {
            return null;
        }

        ReloadStep step = steps.get(stage);
        return step.matcher().test(offhand) ? step : null;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Offhand use is passed through because the offhand slot holds the reload material.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack gun = player.getItemInHand(hand);
        if (this.isReadyToFireDirectly(gun)) {
            // A fully loaded pistol refuses to start a charge here, so no further material can be
            // consumed past the last stage.
            return InteractionResult.FAIL;
        }

        ReloadStep step = resolveActiveStep(getLoadStage(gun), player.getOffhandItem());
        if (step == null) {
            return InteractionResult.FAIL;
        }

        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // The duration is the active step's charge time, e.g. 56 ticks at stage 2 with a spanner
        // in the offhand; non-players and unmatched offhands get 0.
        if (user instanceof Player player) {
            ReloadStep step = resolveActiveStep(getLoadStage(itemStack), player.getOffhandItem());
            return step != null ? step.chargeTicks() : 0;
        }
        return 0;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }

        // Re-checked every tick so that swapping or emptying the offhand mid-charge stops the use
        // before finishUsingItem can advance the stage.
        ReloadStep step = resolveActiveStep(getLoadStage(itemStack), player.getOffhandItem());
        if (step == null) {
            player.stopUsingItem();
            return;
        }

        // The winding step gets its own chain sound; the other steps use getChargeTickSound.
        SoundEvent chargeTickSound = step == getLoadSteps().get(2)
                ? SoundEvents.CHAIN_HIT
                : this.getChargeTickSound();
        if (chargeTickSound != null && step.chargeTicks() > 0) {
            // Counts up from the start of the charge, e.g. with 40 charge ticks and 30 remaining,
            // 10 ticks have elapsed; a sound plays each time that count is a positive multiple of
            // the interval.
            int ticksElapsed = step.chargeTicks() - ticksRemaining;
            if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
                level.playSound(
                        null,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        chargeTickSound,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f
                );
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }

        int stage = getLoadStage(itemStack);
        ItemStack offhand = player.getOffhandItem();
        // Resolved again at completion so the stage only advances if the offhand still matches the
        // step.
        ReloadStep step = resolveActiveStep(stage, offhand);
        if (step == null) {
            return itemStack;
        }

        // Captured before consumption because shrinking the last item empties the stack, after
        // which its item would no longer be the ammo.
        Item offhandItem = offhand.getItem();
        consumeReloadItem(offhand, player, 1, step.consumeMode());
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                step.sound(),
                SoundSource.PLAYERS,
                1.0f,
                1.0f
        );

        // Advancing by one moves to the next step; after the spanner step the stage equals the
        // step count and the pistol is ready to fire directly.
        itemStack.set(SulfurDataComponents.LOAD_STAGE.get(), stage + 1);
        // Only the ball step records ammo, since powder and spanner are not AmmoItem instances.
        if (offhandItem instanceof AmmoItem) {
            itemStack.set(SulfurDataComponents.LOADED_AMMO.get(), BuiltInRegistries.ITEM.wrapAsHolder(offhandItem));
        }
        player.getCooldowns().addCooldown(itemStack, ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean underwater = player.isUnderWater();
        int durabilityCost = underwater ? 2 : 1;
        // Durability is charged before the misfire roll, so duds still wear the gun, twice as much
        // underwater.
        gun.hurtAndBreak(durabilityCost, player, this.slotFor(player, gun));

        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            // nextFloat returns values below 1, so a chance of 1.0 makes every underwater shot a
            // misfire.
            misfireChance = 1.0f;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            // Rain raises the chance by half, e.g. a base chance of 0.2 becomes 0.3.
            misfireChance *= 1.5f;
        }

        if (player.getRandom().nextFloat() < misfireChance) {
            // A misfire keeps the powder and ball but undoes the winding, so only the spanner step
            // has to be repeated.
            gun.set(SulfurDataComponents.LOAD_STAGE.get(), 2);
            this.playDudSound(serverLevel, player);
            return;
        }

        // Reset before firing so the pistol needs a full reload afterwards regardless of what fire
        // does.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        this.fire(level, player, gun);
        this.startPostFireVisualHold(player, gun);
        this.playDudSound(serverLevel, player);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        RandomSource random = player.getRandom();
        // The base 14 degrees is scaled by the current spread multiplier before a random direction
        // is picked within that cone.
        Vec3 direction = this.randomSpreadDirection(player, random, SPREAD_DEGREES * this.getCurrentSpreadMultiplier(gun, player));

        AmmoItem ammo = this.getLoadedAmmo(gun);
        // Without recorded ammo no bullet is spawned, but the flash, smoke, sound and recoil below
        // still happen.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            // The bullet's inaccuracy argument is 0 because spread was already applied to the
            // direction.
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0f);
            serverLevel.addFreshEntity(bullet);
        }

        // Muzzle flame and smoke particles
        Vec3 muzzle = player.getEyePosition();
        // Flame particles are emitted at eye height along the same direction as the shot.
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                ParticleTypes.SMALL_FLAME,
                muzzle,
                direction,
                flameCount,
                0.03,
                0.05,
                0.03,
                random
        );
        
        // The smoke count is scaled and rounded, e.g. a drawn count of 32 gives 32 × 0.55 = 17.6,
        // rounded to 18.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle,
                direction,
                smokeCount,
                0.1,
                0.08,
                0.05,
                random
        );

        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.PISTOL_SHOT.get(), SoundSource.PLAYERS, 1.5f, 0.9f);
        this.applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Stage 0 shows gunpowder, stage 1 shows the ball a mob would use, and any other index
        // shows the spanner.
        return switch (stepIndex) {
            case 0 -> Items.GUNPOWDER;
            case 1 -> this.mobUsesCopperAmmo(gun) ? SulfurItems.COPPER_BALL.get() : SulfurItems.IRON_BALL.get();
            default -> SulfurItems.SPANNER.get();
        };
    }

    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        AmmoItem ammo = this.getLoadedAmmo(gun);
        // A pistol with no recorded ammo gives no mob shot profile, so null signals nothing to
        // shoot.
        if (ammo == null) {
            return null;
        }
        return new MobShotProfile(ammo, getDamage(ammo), getVelocity(ammo), getKnockbackStrength(ammo), getArmorPenetration(ammo), SMOKE_SCALE, FLASH_SCALE, SulfurSoundEvents.PISTOL_SHOT.get());
    }
}
