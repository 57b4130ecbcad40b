/*
 * Loads a powder-and-ball long gun in two stages through the parent's reload steps, tracked by
 * LOAD_STAGE, and gates firing on a separate HAMMER_COCKED flag. Once the stage equals the step
 * count, use stops loading and the action toggles the hammer instead. isReadyToFireDirectly
 * demands both a full load and a cocked hammer. fireDirectly then wears the gun and rolls a
 * misfire before resetting the load and calling fire, which spawns the bullet, particles, sound
 * and recoil. Each per-ammo stat treats the copper ball as copper and anything else as iron, and
 * the mob path reuses those stats.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Flintlock Musket — a powder-and-ball long gun. Powder and then an iron or copper ball are loaded as
 * separate stages; once fully loaded, the action cocks or de-cocks the hammer (recorded in
 * DataComponents.HAMMER_COCKED), and the piece fires only with the hammer cocked. Mis-fire chance
 * rises in the rain and is certain underwater.
 */
public class FlintlockMusketItem extends ReloadableGunItem {
    // Per-stage load time in ticks.
    private static final int POWDER_CHARGE_TICKS = 48;
    private static final int BALL_CHARGE_TICKS = 80;

    // Shot profile.
    private static final float IRON_VELOCITY = 5.0F;
    private static final float COPPER_VELOCITY = 6.0F;
    private static final float SPREAD_DEGREES = 7.0F;
    /**
     * A 0.18 base misfire chance, which fireDirectly raises to 0.27 in rain and to 1.0 underwater;
     * 0.8 is the recoil strength passed to applyRecoil.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.18F, 0.8F);

    // Visual scaling for the spawned bullet's smoke and flash.
    private static final float SMOKE_SCALE = 1.1F;
    private static final float FLASH_SCALE = 1.1F;

    // Built on first use, since the ball items come from the registry.
    private static List<ReloadStep> buildLoadSteps() {
        // List order is load order: index 0 is powder, index 1 is the ball, and
        // getLoadStepDisplayItem relies on index 0 being powder.
        return List.of(
                // Powder first, then an iron or copper ball.
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()),
                        ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, BALL_CHARGE_TICKS));
    }
    /**
     * Filled lazily by getLoadSteps, so registry suppliers are resolved only after the first call
     * rather than at class load.
     */
    private static List<ReloadStep> loadSteps;
    // The trigger step accepts and consumes nothing.
    private static final ReloadStep TRIGGER_STEP =
            new ReloadStep(stack -> false, ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);

    // Bullet damage and knockback per ball type.
    private static final float IRON_DAMAGE = 22.0F;
    private static final float IRON_KNOCKBACK = 0.5F;
    private static final float COPPER_DAMAGE = 17.0F;
    private static final float COPPER_KNOCKBACK = 0.45F;

    /**
     * Only the copper ball gets copper values; every other AmmoItem, the iron ball included, falls
     * to iron, e.g. copper yields velocity 6.0 and damage 17, iron 5.0 and 22.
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

    private static final float IRON_ARMOR_PENETRATION = 0.2F;
    private static final float COPPER_ARMOR_PENETRATION = 0.14F;

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BALL.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public FlintlockMusketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // Stats come from the same lookups the bullet uses, so accepted-ammo info matches what
        // fire applies.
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
    protected List<ReloadStep> getLoadSteps() {
        // The first caller builds and caches the list; later calls return the same instance.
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
        return WeaponLength.LONG;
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
    public float getReloadAnimationLift() {
        return 0.14F;
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    // ----- Fully-loaded piece: ready to fire once the hammer is cocked -----

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // A full load is not enough to fire: the hammer must also be cocked.
        return getLoadStage(gun) >= getLoadSteps().size()
                && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // A fully loaded piece does nothing on use.
        if (getLoadStage(gun) == getLoadSteps().size()) {
            // This check runs before the hand check, so a fully loaded musket fails use from
            // either hand.
            return InteractionResult.FAIL;
        }
        // Loading is main-hand only.
        if (hand != InteractionHand.MAIN_HAND) {
            // A partly loaded musket in the off hand passes, leaving loading to the main hand
            // only.
            return InteractionResult.PASS;
        }
        return super.use(level, player, hand);
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        // Cocking the hammer needs a full load and no cooldown.
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // Equality means the hammer can only be worked at exactly a full load, never mid-reload.
        return getLoadStage(gun) == getLoadSteps().size();
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Cock / de-cock the hammer.
        boolean nowCocked = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        // Toggles the stored flag; the sound pitch is 1.0 when cocking and 0.8 when de-cocking.
        // The cooldown then makes canPerformAction refuse an immediate second toggle.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), nowCocked);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, nowCocked ? 1.0F : 0.8F);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    // ----- Trigger pull -----

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        // Client calls return here, so durability, misfire rolls and shots happen only on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Firing underwater wears the gun twice as fast.
        boolean underwater = player.isUnderWater();
        int durabilityCost = underwater ? 2 : 1;
        // Durability is charged before the misfire roll, so a dud still costs 1, or 2 underwater.
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        // Misfire: certain underwater, more likely in the rain. The load is kept; only the hammer drops.
        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            misfireChance = 1.0F;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            // 0.18 * 1.5 = 0.27 when rain falls on the player's block position.
            misfireChance *= 1.5F;
        }

        // nextFloat is below 1.0, so a chance of 1.0 always misfires underwater.
        if (player.getRandom().nextFloat() < misfireChance) {
            // LOAD_STAGE is left at full, so after a dud the musket stays loaded and only needs
            // re-cocking through the action.
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return;
        }

        // The shot spends the load; reset it and drop the hammer.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        // Dropping the hammer here means the next shot needs both a fresh load and a new cock.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    // ----- The shot -----

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        RandomSource random = player.getRandom();

        // The base spread of 7 degrees is scaled by the gun's current multiplier and baked into
        // the direction vector.
        Vec3 direction = randomSpreadDirection(player, random,
                SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));

        AmmoItem ammo = getLoadedAmmo(gun);
        // With no recorded ammo, no bullet spawns, but flash, smoke, sound and recoil below still
        // run.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            // Inaccuracy is 0 because the spread is already in the direction vector.
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
            serverLevel.addFreshEntity(bullet);
        }

        Vec3 muzzle = player.getEyePosition();
        int flashCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle,
                direction, flashCount, 0.03, 0.05, 0.03, random);

        // The smoke count is scaled by SMOKE_SCALE and rounded, e.g. a roll of 20 gives
        // round(22.0) = 22 particles.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle, direction, smokeCount, 0.1, 0.08, 0.05, random);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(),
                SoundSource.PLAYERS, 1.5F, 0.9F);

        // Recoil uses the shared profile strength, not a per-ammo value.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    // ----- Mob use -----

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Step 0 always shows gunpowder; any other index shows the ball the mob is set to use.
        if (stepIndex == 0) {
            return Items.GUNPOWDER;
        }
        return mobUsesCopperAmmo(gun) ? SulfurItems.COPPER_BALL.get() : SulfurItems.IRON_BALL.get();
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        // Mobs must cock the hammer before firing.
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        // Sets the hammer cocked outright, skipping performAction's toggle, sound and cooldown.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        AmmoItem ammo = getLoadedAmmo(gun);
        // A gun with no recorded ammo yields no mob shot profile.
        if (ammo == null) {
            return null;
        }
        // Mob shots reuse the player's per-ammo stats, scales and shot sound, so both paths hit
        // alike.
        return new MobShotProfile(ammo, getDamage(ammo), getVelocity(ammo),
                getKnockbackStrength(ammo), getArmorPenetration(ammo), SMOKE_SCALE, FLASH_SCALE,
                SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get());
    }
}
