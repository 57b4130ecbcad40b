/*
 * Implements a flintlock musketoon that loads in stages and fires a spread of pellets. Gunpowder
 * goes in through the inherited reload-step machinery. Once that step is complete, main-hand use
 * with iron or copper nuggets in the offhand adds one pellet per charge, up to eight. Pellet
 * counts and hammer state live in data components on the stack, so every method reads and writes
 * the gun's state through the ItemStack. A separate action cocks the hammer, and fireDirectly
 * rolls for a misfire before spawning one projectile per stored pellet. Mob AI hooks at the end
 * let non-player users load, prime and describe a shot without the player item-use flow.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A stack is ready to fire only when the load stage has reached the end of getLoadSteps and
 * HAMMER_COCKED is true. Pellets can be added only after the gunpowder step, and the hammer can be
 * toggled only while at least one pellet is loaded.
 */
public class FlintlockMusketoonItem extends ReloadableGunItem {
    /**
     * Charge time of the single gunpowder step; each nugget uses the shorter PELLET_CHARGE_TICKS
     * instead.
     */
    private static final int POWDER_CHARGE_TICKS = 48;
    private static final int PELLET_CHARGE_TICKS = 16;

    /**
     * Limit on iron plus copper pellets combined, not per metal: for example 5 iron and 3 copper
     * fill the gun.
     */
    private static final int MAX_PELLETS = 8;
    private static final int PELLET_ACTION_COOLDOWN_TICKS = 2;

    private static final float IRON_VELOCITY = 3.0F;
    private static final float COPPER_VELOCITY = 4.0F;
    private static final float SPREAD_DEGREES = 18.0F;

    private static final float IRON_PELLET_DAMAGE = 7.0F;
    private static final float IRON_PELLET_KNOCKBACK = 0.20F;

    private static final float COPPER_PELLET_DAMAGE = 5.0F;
    private static final float COPPER_PELLET_KNOCKBACK = 0.15F;

    /**
     * Both hardness values go to each pellet through setHardnessLimits, and the mob shot profile
     * passes the same pair.
     */
    private static final float PELLET_HARDNESS_BUDGET = 5.0F;
    private static final float PELLET_PER_BLOCK_HARDNESS_LIMIT = 0.4F;

    /**
     * The first value is the base misfire chance read by fireDirectly, and the second is the
     * recoil strength read by fire.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.22F, 1.2F);

    private static final float SMOKE_SCALE = 1.8F;
    private static final float FLASH_SCALE = 1.8F;

    /**
     * Built lazily by getLoadSteps and shared by every instance, since the step list does not
     * depend on the stack.
     */
    private static List<ReloadStep> loadSteps;
    private static Item[] ironPelletVariants;
    private static Item[] copperPelletVariants;

    /**
     * Resolves the registry entries on first call instead of at class load and caches the array.
     * fireVolley picks a random entry per pellet to vary its visual item.
     */
    private static Item[] getIronPelletVariants() {
        if (ironPelletVariants == null) {
            ironPelletVariants = new Item[]{
                    SulfurItems.IRON_PELLET_1.get(),
                    SulfurItems.IRON_PELLET_2.get(),
                    SulfurItems.IRON_PELLET_3.get()
            };
        }
        return ironPelletVariants;
    }

    private static Item[] getCopperPelletVariants() {
        if (copperPelletVariants == null) {
            copperPelletVariants = new Item[]{
                    SulfurItems.COPPER_PELLET_1.get(),
                    SulfurItems.COPPER_PELLET_2.get(),
                    SulfurItems.COPPER_PELLET_3.get()
            };
        }
        return copperPelletVariants;
    }

    /**
     * Holds one step: a gunpowder ingredient taking 48 ticks. The pellet step is kept out of this
     * list, so getLoadStage reaching this list's size means the powder is in and pellet loading
     * can begin.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(
                        Ingredient.of(Items.GUNPOWDER),
                        ReloadStep.ConsumeMode.SHRINK,
                        SoundEvents.ITEM_PICKUP,
                        POWDER_CHARGE_TICKS
                )
        );
    }

    /**
     * Its matcher accepts no stack, so no held item can satisfy this step.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            0
    );

    /**
     * Accepts either nugget. It is not part of the load-step list and is driven only by the
     * overrides of use, onUseTick and finishUsingItem below.
     */
    private static final ReloadStep PELLET_STEP = new ReloadStep(
            stack -> stack.is(Items.IRON_NUGGET) || stack.is(Items.COPPER_NUGGET),
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            PELLET_CHARGE_TICKS
    );

    public FlintlockMusketoonItem(Properties properties) {
        super(properties);
    }

    /**
     * Damage and velocity here match the per-pellet constants used by fireVolley.
     */
    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        return List.of(
                new AmmoInfo(new ItemStack(Items.IRON_NUGGET), IRON_PELLET_DAMAGE, IRON_VELOCITY),
                new AmmoInfo(new ItemStack(Items.COPPER_NUGGET), COPPER_PELLET_DAMAGE, COPPER_VELOCITY)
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
    public float getReloadAnimationLift() {
        return 0.14F;
    }

    /**
     * Missing components read as 0, so a stack that has never been loaded or was just fired counts
     * as empty.
     */
    private static int getIronPelletCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), 0);
    }

    private static int getCopperPelletCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), 0);
    }

    private static int getTotalPelletCount(ItemStack gun) {
        return getIronPelletCount(gun) + getCopperPelletCount(gun);
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return getLoadStage(gun) >= getLoadSteps().size()
                && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack gun = player.getItemInHand(hand);

        // A fully loaded and cocked gun returns FAIL, so no reload or pellet use starts while it
        // is ready to fire.
        if (isReadyToFireDirectly(gun)) {
            return InteractionResult.FAIL;
        }

        // After the powder step, a nugget in the offhand and fewer than eight pellets start a
        // 16-tick use. Otherwise control falls through to the inherited reload flow.
        if (getLoadStage(gun) >= getLoadSteps().size()) {
            ItemStack offhand = player.getOffhandItem();
            if (getTotalPelletCount(gun) < MAX_PELLETS && PELLET_STEP.matcher().test(offhand)) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
        }

        return super.use(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        if (getLoadStage(itemStack) >= getLoadSteps().size()) {
            return PELLET_STEP.chargeTicks();
        }
        return super.getUseDuration(itemStack, user);
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        // While powder is still being loaded, the inherited per-tick handling applies unchanged.
        if (getLoadStage(itemStack) < getLoadSteps().size()) {
            super.onUseTick(level, livingEntity, itemStack, ticksRemaining);
            return;
        }

        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }

        // Rechecked each tick on the server, so swapping the offhand item or reaching eight
        // pellets mid-charge cancels the use before finishUsingItem runs.
        if (!PELLET_STEP.matcher().test(player.getOffhandItem()) || getTotalPelletCount(itemStack) >= MAX_PELLETS) {
            player.stopUsingItem();
            return;
        }

        SoundEvent chargeTickSound = getChargeTickSound();
        if (chargeTickSound != null) {
            // With 16 charge ticks and 10 remaining, 6 ticks have elapsed; the sound plays when
            // that count is a positive multiple of CHARGE_TICK_SOUND_INTERVAL_TICKS.
            int ticksElapsed = PELLET_STEP.chargeTicks() - ticksRemaining;
            if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        chargeTickSound, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (getLoadStage(itemStack) < getLoadSteps().size()) {
            return super.finishUsingItem(itemStack, level, livingEntity);
        }

        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }

        ItemStack offhand = player.getOffhandItem();
        // Checked again because the offhand can change, or the gun can fill, between the last tick
        // and completion.
        if (!PELLET_STEP.matcher().test(offhand) || getTotalPelletCount(itemStack) >= MAX_PELLETS) {
            return itemStack;
        }

        // Read before consuming, because the stack may shrink to empty and no longer report its
        // item.
        boolean iron = offhand.is(Items.IRON_NUGGET);
        consumeReloadItem(offhand, player, 1, PELLET_STEP.consumeMode());

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                PELLET_STEP.sound(), SoundSource.PLAYERS, 1.0F, 1.0F);

        if (iron) {
            itemStack.set(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), getIronPelletCount(itemStack) + 1);
        } else {
            itemStack.set(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), getCopperPelletCount(itemStack) + 1);
        }

        // The 2-tick cooldown also blocks canPerformAction, so the hammer cannot be toggled in the
        // same moment a pellet goes in.
        player.getCooldowns().addCooldown(itemStack, PELLET_ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        return getLoadStage(gun) == getLoadSteps().size() && getTotalPelletCount(gun) > 0;
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS,
                1.0F, cocking ? 1.0F : 0.8F);

        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean underwater = player.isUnderWater();
        int durabilityCost = underwater ? 2 : 1;
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        // With base 0.22, rain raises the chance to 0.33. Underwater it is set to 1.0, and because
        // nextFloat is below 1.0 the shot always misfires there, at double durability cost.
        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            misfireChance = 1.0F;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            misfireChance *= 1.5F;
        }

        if (player.getRandom().nextFloat() < misfireChance) {
            // A misfire only lowers the hammer; powder and pellets stay, so recocking retries the
            // same load.
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return;
        }

        // Successful shot: clear gun state for reload
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

        // fire reads the pellet counts, so they are removed only after it returns; reversing the
        // order would fire no pellets.
        fire(level, player, gun);

        gun.remove(SulfurDataComponents.MUSKETOON_IRON_COUNT.get());
        gun.remove(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get());

        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        RandomSource random = player.getRandom();
        // The base 18 degrees is scaled by the current multiplier; the same cone applies to both
        // metals.
        float spreadDegrees = SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player);

        fireVolley(serverLevel, player, random, getIronPelletVariants(), getIronPelletCount(gun),
                IRON_VELOCITY, IRON_PELLET_DAMAGE, IRON_PELLET_KNOCKBACK, spreadDegrees);
        fireVolley(serverLevel, player, random, getCopperPelletVariants(), getCopperPelletCount(gun),
                COPPER_VELOCITY, COPPER_PELLET_DAMAGE, COPPER_PELLET_KNOCKBACK, spreadDegrees);

        Vec3 muzzle = player.getEyePosition();
        Vec3 direction = player.getLookAngle();

        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME,
                muzzle, direction, flameCount, 0.03, 0.05, 0.03, random);

        // The random count is scaled by 1.8 and rounded, so a draw of 20 yields 36 smoke
        // particles.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle, direction, smokeCount, 0.1, 0.08, 0.05, random);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_MUSKETOON_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.9F);

        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    private static void fireVolley(ServerLevel serverLevel, Player player, RandomSource random,
                                   Item[] pelletVariants, int count, float velocity,
                                   float damage, float knockback, float spreadDegrees) {
        for (int i = 0; i < count; i++) {
            Vec3 direction = randomSpreadDirection(player, random, spreadDegrees);
            Item pelletItem = pelletVariants[random.nextInt(pelletVariants.length)];
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(
                    serverLevel, player, new ItemStack(pelletItem));
            bullet.setDamage(damage);
            bullet.setKnockbackStrength(knockback);
            bullet.setHardnessLimits(PELLET_HARDNESS_BUDGET, PELLET_PER_BLOCK_HARDNESS_LIMIT);
            bullet.setSmokeScale(SMOKE_SCALE / 2.0F);
            bullet.setFlashScale(FLASH_SCALE);
            // Inaccuracy is 0 because the spread is already built into the direction vector.
            bullet.shoot(direction.x, direction.y, direction.z, velocity, 0.0F);
            serverLevel.addFreshEntity(bullet);
        }
    }

    // --- Mob AI hooks ---

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        return Items.GUNPOWDER;
    }

    @Override
    public int getMobPelletLoadCount(ItemStack gun) {
        return MAX_PELLETS;
    }

    @Override
    public Item getMobPelletDisplayItem(ItemStack gun) {
        return mobUsesCopperAmmo(gun) ? Items.COPPER_NUGGET : Items.IRON_NUGGET;
    }

    @Override
    public int getMobPelletChargeTicks(ItemStack gun) {
        return PELLET_CHARGE_TICKS;
    }

    @Override
    public int getMobPelletActionCooldownTicks(ItemStack gun) {
        return PELLET_ACTION_COOLDOWN_TICKS;
    }

    @Override
    public void addMobPellet(ItemStack gun) {
        if (mobUsesCopperAmmo(gun)) {
            gun.set(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), getCopperPelletCount(gun) + 1);
        } else {
            gun.set(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), getIronPelletCount(gun) + 1);
        }
    }

    @Override
    public void clearMobPellets(ItemStack gun) {
        gun.remove(SulfurDataComponents.MUSKETOON_IRON_COUNT.get());
        gun.remove(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get());
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        boolean copper = mobUsesCopperAmmo(gun);
        int pelletCount = copper ? getCopperPelletCount(gun) : getIronPelletCount(gun);
        if (pelletCount <= 0) return null;
        Item pelletItem = (copper ? getCopperPelletVariants() : getIronPelletVariants())[0];
        float damage = copper ? COPPER_PELLET_DAMAGE : IRON_PELLET_DAMAGE;
        float velocity = copper ? COPPER_VELOCITY : IRON_VELOCITY;
        float knockback = copper ? COPPER_PELLET_KNOCKBACK : IRON_PELLET_KNOCKBACK;
        // The 0.0F is the armor penetration, which pellets do not have. Damage, velocity,
        // knockback and hardness limits match the player pellets of the same metal.
        return new MobShotProfile(pelletItem, damage, velocity, knockback, 0.0F,
                SMOKE_SCALE / 2.0F, FLASH_SCALE,
                SulfurSoundEvents.FLINTLOCK_MUSKETOON_SHOT.get(),
                pelletCount,
                PELLET_HARDNESS_BUDGET, PELLET_PER_BLOCK_HARDNESS_LIMIT);
    }
}
