/*
 * Implements a percussion revolver whose state lives entirely in data components on the gun stack:
 * frame open, cylinder present, hammer cocked, loaded ammo, plus the per-chamber data that
 * CylinderData manages. With the frame open, use either starts a timed charge or swaps the
 * cylinder. getUseDuration, onUseTick and finishUsingItem each re-resolve the charge phase from
 * the offhand, so the charge stops or changes if the offhand changes mid-use. With the frame
 * closed, the two actions cock the hammer and fire through fireDirectly, which rotates the
 * cylinder, rolls for misfire and chain fire, and hands off to fire for the projectile and
 * effects. The mob methods reach the same chamber data by fixed step indices instead of offhand
 * items.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDamageTypes;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Colt, a percussion revolver with a removable six-chamber cylinder.
 *
 * <p>The secondary action opens or closes the frame. With the frame open, use
 * charges the next chamber with gunpowder or a bullet from the offhand,
 * detaches the cylinder into an empty offhand, or inserts a cylinder held in
 * the offhand. With the frame closed, the primary action cocks or rests the
 * hammer; a cocked hammer fires the chamber under the barrel and advances the
 * cylinder. Every shot has a small chance of chain-firing a loaded neighbor
 * chamber, which hurts the shooter.
 */
public class ColtRevolverItem extends ReloadableGunItem {

    /**
     * Use duration in ticks for charging one chamber with gunpowder, and also the mob charge time
     * for even load steps.
     */
    private static final int POWDER_CHARGE_TICKS = 20;
    private static final int BULLET_CHARGE_TICKS = 16;
    /**
     * Cooldown after each single powder or bullet charge, for players and mobs alike.
     */
    private static final int CHAMBER_ACTION_COOLDOWN_TICKS = 2;

    private static final float IRON_VELOCITY = 4.5f;
    private static final float COPPER_VELOCITY = 5.5f;
    private static final float SPREAD_DEGREES = 7.0f;

    /**
     * Supplies the base misfire chance read in fireDirectly and the recoil strength passed to
     * applyRecoil in fire.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.15f, 0.55f);

    private static final float SMOKE_SCALE = 0.3f;
    private static final float FLASH_SCALE = 0.3f;

    /**
     * Per-shot chance to chain-fire a neighboring chamber.
     */
    private static final float CHAIN_FIRE_CHANCE = 0.06f;
    /**
     * Chain-fire self-damage is drawn uniformly between this minimum and the maximum below.
     */
    private static final float CHAIN_FIRE_DAMAGE_MIN = 2.0f;
    private static final float CHAIN_FIRE_DAMAGE_MAX = 6.0f;

    // Trigger step that never matches an item; chambers are loaded through the
    // charge-use handling instead.
    private static final ReloadStep TRIGGER_STEP =
        new ReloadStep(stack -> false, ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);

    /**
     * Damage, knockback and armor penetration for each bullet type; the getters below pick the
     * copper value only for the copper bullet and the iron value for anything else.
     */
    private static final float IRON_DAMAGE = 20.0f;
    private static final float IRON_KNOCKBACK = 0.4f;
    private static final float COPPER_DAMAGE = 16.0f;
    private static final float COPPER_KNOCKBACK = 0.3f;
    private static final float IRON_ARMOR_PENETRATION = 0.32f;
    private static final float COPPER_ARMOR_PENETRATION = 0.24f;
    /**
     * Mob reload length: two steps per chamber (powder, then bullet) across six chambers.
     */
    private static final int CHAMBER_STEPS_TOTAL = 12;

    private enum ChargePhase { POWDER, BULLET }

    private static boolean isBullet(ItemStack stack) {
        return stack.is(SulfurItems.IRON_BULLET.get()) || stack.is(SulfurItems.COPPER_BULLET.get());
    }

    private static boolean isOpen(ItemStack gun) {
        // A stack without the component counts as closed.
        return gun.getOrDefault(SulfurDataComponents.REVOLVER_OPEN.get(), false);
    }

    private static boolean hasCylinder(ItemStack gun) {
        // A stack without the component counts as having a cylinder seated, so a new gun starts
        // with one.
        return gun.getOrDefault(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
    }

    /**
     * Returns null when nothing can be charged. Powder is checked first, and a bullet needs a
     * chamber that already has powder but no bullet, so each chamber must be powdered before it
     * takes a bullet. A negative slot index means no chamber fits.
     */
    private static ChargePhase resolveChargePhase(ItemStack gun, ItemStack offhand) {
        if (!isOpen(gun) || !hasCylinder(gun)) {
            return null;
        }
        if (offhand.is(Items.GUNPOWDER) && CylinderData.nextEmptyPowderSlot(gun) >= 0) {
            return ChargePhase.POWDER;
        }
        if (isBullet(offhand) && CylinderData.nextPowderedUnbulletedSlot(gun) >= 0) {
            return ChargePhase.BULLET;
        }
        return null;
    }

    /**
     * Package-visible so other gun code can read the same per-ammo numbers; any ammo other than
     * copper gets the iron value.
     */
    static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public ColtRevolverItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        AmmoItem iron = SulfurItems.IRON_BULLET.get();
        AmmoItem copper = SulfurItems.COPPER_BULLET.get();
        return List.of(
            new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
            new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        return List.of();
    }

    @Override
    protected boolean requiresLoosePowder() {
        return true;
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
    public boolean isReadyToFire(ItemStack gun) {
        // Fireable only with the frame shut, a cylinder in place and at least one chamber holding
        // a full load.
        return !isOpen(gun) && hasCylinder(gun) && CylinderData.hasAnyLoadedChamber(gun);
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // Direct firing depends only on the cocked hammer; whether the chamber under the hammer is
        // loaded is checked later, in fireDirectly.
        return gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public boolean isReadyToAim(ItemStack gun) {
        // Aiming needs a cocked hammer and at least one loaded chamber, though not necessarily the
        // one under the hammer.
        return isReadyToFireDirectly(gun) && CylinderData.hasAnyLoadedChamber(gun);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand drives the revolver, because the offhand holds the ammo or cylinder
        // being worked.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack gun = player.getItemInHand(hand);
        if (!isOpen(gun)) {
            // A closed frame refuses use; cocking and firing go through the action overrides
            // instead.
            return InteractionResult.FAIL;
        }
        ItemStack offhand = player.getOffhandItem();
        if (hasCylinder(gun)) {
            // A charge phase starts a timed use; the chamber is filled in finishUsingItem once
            // getUseDuration runs out.
            if (resolveChargePhase(gun, offhand) != null) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            // An empty offhand detaches the cylinder. If a cylinder is seated but the offhand
            // holds something that can't be charged, the method falls through to FAIL.
            if (offhand.isEmpty()) {
                // The gun's components change only on the server, but both sides return CONSUME so
                // the client and server report the same result.
                if (!level.isClientSide()) {
                    detachCylinder(level, player, gun);
                }
                return InteractionResult.CONSUME;
            }
        } else if (offhand.getItem() instanceof ColtCylinderItem) {
            if (!level.isClientSide()) {
                insertCylinder(level, player, gun, offhand);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    /**
     * The caller has already checked that the offhand is empty, so the new cylinder stack replaces
     * nothing. Chamber data moves from the gun to the new stack before the flag is cleared.
     */
    private static void detachCylinder(Level level, Player player, ItemStack gun) {
        ItemStack cylinder = new ItemStack(SulfurItems.COLT_CYLINDER.get());
        CylinderData.transfer(gun, cylinder);
        player.setItemInHand(InteractionHand.OFF_HAND, cylinder);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), false);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0f, 0.8f);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    private static void insertCylinder(Level level, Player player, ItemStack gun, ItemStack offhandCylinder) {
        CylinderData.transfer(offhandCylinder, gun);
        // Chamber data comes from the offhand stack before it shrinks by one, so if several
        // cylinders are stacked, only one is used up.
        offhandCylinder.shrink(1);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    // --- Open-frame charge use ----------------------------------------------

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // Non-players get zero duration, as do players when no charge phase applies.
        if (!(user instanceof Player player)) {
            return 0;
        }
        ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
        if (phase == ChargePhase.POWDER) {
            return POWDER_CHARGE_TICKS;
        }
        if (phase == ChargePhase.BULLET) {
            return BULLET_CHARGE_TICKS;
        }
        return 0;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        // Runs only on the server for players. A null phase means the offhand item ran out or
        // changed, or the cylinder filled up, so the use is cut short.
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }
        ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
        if (phase == null) {
            player.stopUsingItem();
            return;
        }
        SoundEvent chargeTickSound = getChargeTickSound();
        if (chargeTickSound == null) {
            return;
        }
        int totalTicks = phase == ChargePhase.POWDER ? POWDER_CHARGE_TICKS : BULLET_CHARGE_TICKS;
        // Plays the tick sound every CHARGE_TICK_SOUND_INTERVAL_TICKS elapsed ticks. For example,
        // with a 20-tick powder charge and 15 ticks left, 5 ticks have elapsed.
        int ticksElapsed = totalTicks - ticksRemaining;
        if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                chargeTickSound, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }
        ItemStack offhand = player.getOffhandItem();
        // The phase is resolved again because the offhand may have changed during the charge; if
        // nothing applies now, no item is consumed.
        ChargePhase phase = resolveChargePhase(itemStack, offhand);
        if (phase == null) {
            return itemStack;
        }
        if (phase == ChargePhase.POWDER) {
            // The target chamber is picked before the offhand is consumed and before the chamber
            // data changes.
            int chamber = CylinderData.nextEmptyPowderSlot(itemStack);
            consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);
            CylinderData.addPowder(itemStack, chamber);
        } else {
            int chamber = CylinderData.nextPowderedUnbulletedSlot(itemStack);
            // The bullet type is captured before consumption, since consuming the last bullet
            // could leave an empty stack that matches neither bullet type.
            boolean iron = offhand.is(SulfurItems.IRON_BULLET.get());
            consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);
            CylinderData.addBullet(itemStack, chamber, iron);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.getCooldowns().addCooldown(itemStack, CHAMBER_ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    // --- Action overrides ---------------------------------------------------

    @Override
    public boolean canPerformAction2(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // Opening the frame is locked while the hammer is cocked.
        return isOpen(gun) || !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        boolean opening = !isOpen(gun);
        // Toggles the frame. Pitch 1.0 marks opening and 0.9 marks closing.
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), opening);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.PLAYERS, 1.0f, opening ? 1.0f : 0.9f);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // The hammer can be worked only with the frame closed and a cylinder seated.
        return !isOpen(gun) && hasCylinder(gun);
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Toggles the hammer, so the same action both cocks it and lets it down. Pitch 1.0 marks
        // cocking and 0.8 marks resting.
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0f, cocking ? 1.0f : 0.8f);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The chamber under the hammer is read before the cylinder advances. Every trigger pull
        // therefore rests the hammer and turns the cylinder, even when the result is a dud.
        int chamber = CylinderData.currentChamber(gun);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        CylinderData.advanceChamber(gun);

        // A chamber missing powder or a bullet clicks as a dud and costs no durability.
        if (!CylinderData.hasPowder(gun, chamber) || !CylinderData.hasBullet(gun, chamber)) {
            playDudSound(serverLevel, player);
            return;
        }

        boolean underwater = player.isUnderWater();
        int durabilityCost = underwater ? 2 : 1;
        // Durability is charged before the misfire roll, so misfires still wear the gun; being
        // underwater doubles the cost.
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            // Underwater, a chance of 1.0 always beats nextFloat, so every shot misfires. In rain,
            // a base chance p becomes 1.5p.
            misfireChance = 1.0f;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            misfireChance *= 1.5f;
        }
        if (player.getRandom().nextFloat() < misfireChance) {
            // A misfire leaves the chamber loaded, but the cylinder has already moved past it.
            playDudSound(serverLevel, player);
            return;
        }

        boolean iron = CylinderData.hasIronBullet(gun, chamber);
        // The fired chamber is cleared before the chain-fire roll, so it can never be chosen as
        // its own neighbor's load.
        CylinderData.clearChamber(gun, chamber);
        // Stores the fired chamber's bullet type as the gun's loaded ammo just before fire, which
        // picks its projectile through getLoadedAmmo.
        gun.set(SulfurDataComponents.LOADED_AMMO.get(),
            BuiltInRegistries.ITEM.wrapAsHolder(iron ? SulfurItems.IRON_BULLET.get() : SulfurItems.COPPER_BULLET.get()));

        tryChainFire(serverLevel, player, gun, chamber);
        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    /**
     * Chain fire: a per-shot roll that picks a random neighbor of the fired
     * chamber. If that neighbor holds powder and a bullet, it is emptied and
     * the shooter takes chain-fire damage.
     */
    private void tryChainFire(ServerLevel serverLevel, Player player, ItemStack gun, int firedChamber) {
        // Takes its randomness from the shooter's RandomSource, the same source as the misfire
        // roll and fire.
        RandomSource random = player.getRandom();
        if (random.nextFloat() >= CHAIN_FIRE_CHANCE) {
            return;
        }
        // Adding the chamber count before subtracting 1 keeps the left neighbor of chamber 0 at 5
        // instead of -1, because Java's % keeps the sign of the dividend. Example: (0 + 6 - 1) % 6
        // = 5 and (5 + 1) % 6 = 0.
        int neighbor = random.nextBoolean()
            ? (firedChamber + 1) % CylinderData.CHAMBER_COUNT
            : (firedChamber + CylinderData.CHAMBER_COUNT - 1) % CylinderData.CHAMBER_COUNT;
        // An empty or half-loaded neighbor absorbs the chain fire with no effect.
        if (!CylinderData.hasPowder(gun, neighbor) || !CylinderData.hasBullet(gun, neighbor)) {
            return;
        }
        CylinderData.clearChamber(gun, neighbor);
        // Damage is spread uniformly across the range. For example, a roll of 0.5 gives 2 + 0.5 ×
        // 4 = 4.
        float damage = CHAIN_FIRE_DAMAGE_MIN + random.nextFloat() * (CHAIN_FIRE_DAMAGE_MAX - CHAIN_FIRE_DAMAGE_MIN);
        player.hurtServer(serverLevel, player.damageSources().source(SulfurDamageTypes.CHAIN_FIRE), damage);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        RandomSource random = player.getRandom();
        // The base spread is scaled by the current spread multiplier before the direction is
        // randomized.
        Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);
        // If no ammo resolves, no projectile spawns, but the flame, smoke, sound and recoil below
        // still play.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0f);
            serverLevel.addFreshEntity(bullet);
        }
        Vec3 muzzle = player.getEyePosition();
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction, flameCount, 0.03, 0.05, 0.03, random);
        // Smoke is scaled down to the revolver's size: a count of 16 gives round(4.8) = 5
        // particles, and 32 gives round(9.6) = 10.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle, direction, smokeCount, 0.1, 0.08, 0.05, random);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SulfurSoundEvents.PISTOL_SHOT.get(), SoundSource.PLAYERS, 1.5f, 0.9f);
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    // --- Mob abstractions ---------------------------------------------------

    @Override
    public boolean needsMobCylinderDetach(ItemStack gun) {
        // Mobs always pull the cylinder to reload, using the cylinder item and the chamber-data
        // transfer below.
        return true;
    }

    @Override
    public Item getMobCylinderItem(ItemStack gun) {
        return SulfurItems.COLT_CYLINDER.get();
    }

    @Override
    public void transferMobCylinderData(ItemStack from, ItemStack to) {
        CylinderData.transfer(from, to);
    }

    @Override
    public int getLoadStepCount() {
        return CHAMBER_STEPS_TOTAL;
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Even step indices are powder and odd ones are bullets, matching completeMobLoadStep.
        if (stepIndex % 2 == 0) {
            return Items.GUNPOWDER;
        }
        return mobUsesCopperAmmo(gun) ? SulfurItems.COPPER_BULLET.get() : SulfurItems.IRON_BULLET.get();
    }

    @Override
    public int getMobLoadStepChargeTicks(ItemStack gun, int stepIndex) {
        return stepIndex % 2 == 0 ? POWDER_CHARGE_TICKS : BULLET_CHARGE_TICKS;
    }

    @Override
    public int getMobLoadStepActionCooldownTicks(ItemStack gun, int stepIndex) {
        return CHAMBER_ACTION_COOLDOWN_TICKS;
    }

    @Override
    public void completeMobLoadStep(ServerLevel level, LivingEntity shooter, ItemStack gun, int stepIndex) {
        // Two steps map to each chamber. For example, step 7 gives chamber 3 and, being odd, adds
        // a bullet to it; step 6 powdered that same chamber.
        int chamber = stepIndex / 2;
        if (stepIndex % 2 == 0) {
            CylinderData.addPowder(gun, chamber);
        } else {
            // The third argument means iron, so it is the negation of the copper choice.
            CylinderData.addBullet(gun, chamber, !mobUsesCopperAmmo(gun));
        }
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        // A mob's prime only cocks the hammer; whether the chamber is loaded is checked through
        // getMobShotProfile.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Override
    public boolean needsMobFullReload(ItemStack gun) {
        // A full reload is needed only once no chamber holds both powder and a bullet.
        return !CylinderData.hasAnyLoadedChamber(gun);
    }

    @Override
    public void onMobFired(ItemStack gun) {
        // The mob path clears the current chamber and rotates, with no misfire or chain-fire rolls
        // and no durability cost here.
        int chamber = CylinderData.currentChamber(gun);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        CylinderData.clearChamber(gun, chamber);
        CylinderData.advanceChamber(gun);
    }

    @Override
    public void resetMobGun(ItemStack gun) {
        // A reset mob gun is hammer-down with the frame closed and an empty
        // cylinder seated.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        // CylinderData.clear runs last, after the flag marks the cylinder as seated.
        CylinderData.clear(gun);
    }

    @Override
    public void onMobMisfire(ServerLevel level, LivingEntity shooter, ItemStack gun) {
        // A dud rests the hammer and turns the cylinder to the next chamber.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        CylinderData.advanceChamber(gun);
    }

    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        // Returns null when the chamber under the hammer lacks powder or a bullet. Otherwise the
        // profile carries the stats of that chamber's bullet type, computed with the same getters
        // the player path uses.
        int chamber = CylinderData.currentChamber(gun);
        if (!CylinderData.hasPowder(gun, chamber) || !CylinderData.hasBullet(gun, chamber)) {
            return null;
        }
        AmmoItem ammo = CylinderData.hasIronBullet(gun, chamber)
            ? SulfurItems.IRON_BULLET.get() : SulfurItems.COPPER_BULLET.get();
        return new MobShotProfile(ammo, getDamage(ammo), getVelocity(ammo),
            getKnockbackStrength(ammo), getArmorPenetration(ammo),
            SMOKE_SCALE, FLASH_SCALE, SulfurSoundEvents.PISTOL_SHOT.get());
    }
}
