/*
 * Models a single-shot breech-loading rifle whose state lives in item data components: breech
 * open, chamber state, hammer cocked and the loaded ammo item. The secondary action opens or shuts
 * the breech. While the breech is open, holding use in the main hand either loads an offhand paper
 * cartridge or clears the chamber. Shutting the breech makes a fresh round fireable. With the
 * breech shut, the primary action cocks the hammer, and firing directly drops it, rolls a misfire,
 * and on success spends the chamber and launches a bullet whose stats depend on the cartridge.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SharpsRifleItem extends ReloadableGunItem {

    /**
     * Which timed use an open breech allows, if any. It is worked out again from the stack and
     * offhand each time rather than stored.
     */
    private enum ChargePhase {
        LOAD_CARTRIDGE,
        EJECT_CASING
    }

    /**
     * Use lengths in ticks for loading and clearing. onUseTick also uses them to turn remaining
     * ticks into elapsed ticks.
     */
    private static final int CARTRIDGE_CHARGE_TICKS = 32;
    private static final int CASING_EJECT_TICKS = 24;

    private static final float IRON_VELOCITY = 6.0f;
    private static final float COPPER_VELOCITY = 7.0f;
    private static final float SPREAD_DEGREES = 3.0f;
    /**
     * Misfire chance 0.09 and recoil strength 1.0. fireDirectly raises the chance in rain and
     * underwater.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.09f, 1.0f);
    private static final float SMOKE_SCALE = 0.7f;
    private static final float FLASH_SCALE = 0.7f;

    private static final float IRON_DAMAGE = 30.0f;
    private static final float IRON_KNOCKBACK = 0.55f;
    private static final float IRON_ARMOR_PENETRATION = 0.48f;

    private static final float COPPER_DAMAGE = 24.0f;
    private static final float COPPER_KNOCKBACK = 0.45f;
    private static final float COPPER_ARMOR_PENETRATION = 0.38f;

    /**
     * Values stored in BREECH_CHAMBER_STATE. A round loaded through the breech sits at
     * CHAMBER_LOADED_UNCYCLED until the breech shuts, which moves it to CHAMBER_LOADED, the only
     * state that fires. A fired round leaves CHAMBER_SPENT.
     */
    private static final int CHAMBER_EMPTY = 0;
    private static final int CHAMBER_LOADED = 1;
    private static final int CHAMBER_SPENT = 2;
    private static final int CHAMBER_LOADED_UNCYCLED = 3;

    /**
     * Its predicate rejects every stack, so no item ever matches this step.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            0
    );

    private static boolean isOpen(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.BREECH_OPEN.get(), false);
    }

    private static int chamberState(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
    }

    private static boolean isCartridge(ItemStack stack) {
        return stack.is(SulfurItems.IRON_PAPER_CARTRIDGE.get())
                || stack.is(SulfurItems.COPPER_PAPER_CARTRIDGE.get());
    }

    /**
     * Returns null while the breech is shut. With it open, an empty chamber plus a paper cartridge
     * in the offhand means load, and a spent or loaded chamber means eject whatever the offhand
     * holds. An uncycled round, or an empty chamber without a cartridge, gives null.
     */
    private static ChargePhase resolveChargePhase(ItemStack gun, ItemStack offhand) {
        if (!isOpen(gun)) {
            return null;
        }

        int state = chamberState(gun);

        if (state == CHAMBER_EMPTY && isCartridge(offhand)) {
            return ChargePhase.LOAD_CARTRIDGE;
        }

        if (state == CHAMBER_SPENT || state == CHAMBER_LOADED) {
            return ChargePhase.EJECT_CASING;
        }

        return null;
    }

    /**
     * Any ammo other than the copper paper cartridge takes the iron values, and the three getters
     * below follow the same rule.
     */
    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_PAPER_CARTRIDGE.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_PAPER_CARTRIDGE.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_PAPER_CARTRIDGE.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_PAPER_CARTRIDGE.get()
                ? COPPER_ARMOR_PENETRATION
                : IRON_ARMOR_PENETRATION;
    }

    public SharpsRifleItem(Properties properties) {
        super(properties);
    }

    /**
     * Stats come from the same getters that fire uses: iron gives 30 damage at velocity 6, copper
     * gives 24 at 7.
     */
    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        AmmoItem iron = SulfurItems.IRON_PAPER_CARTRIDGE.get();
        AmmoItem copper = SulfurItems.COPPER_PAPER_CARTRIDGE.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    /**
     * Cartridges go in through use and finishUsingItem here, not through load steps.
     */
    @Override
    protected List<ReloadStep> getLoadSteps() {
        return List.of();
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
        return true;
    }

    @Override
    protected int getActionCooldownTicks() {
        return 8;
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    /**
     * Needs the breech shut and a cycled round, so an uncycled round does not count as ready.
     */
    @Override
    public boolean isReadyToFire(ItemStack gun) {
        return !isOpen(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public boolean isReadyToAim(ItemStack gun) {
        return isReadyToFireDirectly(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    /**
     * Begins a timed use only with the breech open and a load or eject phase available.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack gun = player.getItemInHand(hand);
        if (!isOpen(gun)) {
            return InteractionResult.FAIL;
        }

        if (resolveChargePhase(gun, player.getOffhandItem()) != null) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    /**
     * Matches the phase resolved now: 32 ticks to load or 24 to eject. It is 0 when nothing
     * applies or the user is not a player.
     */
    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity livingEntity) {
        if (livingEntity instanceof Player player) {
            ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
            if (phase == ChargePhase.LOAD_CARTRIDGE) {
                return CARTRIDGE_CHARGE_TICKS;
            }
            if (phase == ChargePhase.EJECT_CASING) {
                return CASING_EJECT_TICKS;
            }
        }
        return 0;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int remainingUseDuration) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }

        // Checking again every tick cancels the use once the cartridge leaves the offhand or the
        // breech is shut mid-hold.
        ChargePhase phase = resolveChargePhase(itemStack, player.getOffhandItem());
        if (phase == null) {
            player.stopUsingItem();
            return;
        }

        SoundEvent chargeTickSound = phase == ChargePhase.EJECT_CASING
                ? SoundEvents.CHAIN_HIT
                : getChargeTickSound();

        if (chargeTickSound == null) {
            return;
        }

        int chargeTicks = phase == ChargePhase.LOAD_CARTRIDGE
                ? CARTRIDGE_CHARGE_TICKS
                : CASING_EJECT_TICKS;
        // Elapsed ticks: loading with 20 remaining gives 32 - 20 = 12. A sound plays whenever this
        // is a positive multiple of the inherited interval.
        int usedTicks = chargeTicks - remainingUseDuration;

        if (usedTicks > 0 && usedTicks % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            level.playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    chargeTickSound,
                    SoundSource.PLAYERS,
                    1.0f, 1.0f
            );
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }

        ItemStack offhand = player.getOffhandItem();
        // The phase is checked once more on completion, so any state change during the hold makes
        // finishing do nothing.
        ChargePhase phase = resolveChargePhase(itemStack, offhand);
        if (phase == null) {
            return itemStack;
        }

        if (phase == ChargePhase.LOAD_CARTRIDGE) {
            // Read before consuming, because shrinking the last cartridge empties the offhand
            // stack and its item would no longer be the cartridge.
            Item cartridgeItem = offhand.getItem();
            consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);

            // The round stays uncycled until performAction2 shuts the breech. LOADED_AMMO records
            // which cartridge fire will spawn.
            itemStack.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_LOADED_UNCYCLED);
            itemStack.set(
                    SulfurDataComponents.LOADED_AMMO.get(),
                    BuiltInRegistries.ITEM.wrapAsHolder(cartridgeItem)
            );

            level.playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_PICKUP,
                    SoundSource.PLAYERS,
                    1.0f, 1.0f
            );
        } else {
            // Spent and loaded chambers are cleared the same way, dropping one SHARPS_CASE at eye
            // height.
            itemStack.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
            player.spawnAtLocation((ServerLevel) level, new ItemStack(SulfurItems.SHARPS_CASE.get()), player.getEyeHeight());
        }

        // Both outcomes set the 8-tick cooldown, which also blocks the breech and hammer actions
        // until it expires.
        player.getCooldowns().addCooldown(itemStack, getActionCooldownTicks());
        return itemStack;
    }

    /**
     * The breech can always be shut, but it opens only with the hammer down. Because
     * canPerformAction requires a shut breech, these actions never leave the hammer cocked with
     * the breech open.
     */
    @Override
    public boolean canPerformAction2(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        return isOpen(gun) || !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        boolean nextOpen = !isOpen(gun);
        gun.set(SulfurDataComponents.BREECH_OPEN.get(), nextOpen);

        // Closing the breech seats a freshly loaded cartridge.
        if (!nextOpen && chamberState(gun) == CHAMBER_LOADED_UNCYCLED) {
            gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_LOADED);
        }

        // Opening plays at pitch 1.0 and shutting at 0.9.
        level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.REVOLVER_LATCH.get(),
                SoundSource.PLAYERS,
                1.0f,
                nextOpen ? 1.0f : 0.9f
        );

        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        return !isOpen(gun);
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Acts as a toggle, so acting on a cocked hammer lowers it, played at pitch 0.8.
        boolean nextCocked = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), nextCocked);

        level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(),
                SoundSource.PLAYERS,
                1.0f,
                nextCocked ? 1.0f : 0.8f
        );

        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The hammer falls on every trigger pull, including empty, uncycled and misfired ones, so
        // each attempt needs a fresh cock.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

        if (chamberState(gun) != CHAMBER_LOADED) {
            playDudSound(serverLevel, player);
            return;
        }

        boolean underwater = player.isUnderWater();
        // Durability is spent before the misfire roll, so misfires still wear the gun, at double
        // cost underwater.
        int durabilityCost = underwater ? 2 : 1;
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        // The base chance is 0.09, and rain makes it 0.09 × 1.5 = 0.135. Underwater the chance
        // becomes 1.0, and since nextFloat stays below 1 the shot always misfires.
        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            misfireChance = 1.0f;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            misfireChance *= 1.5f;
        }

        // A misfire leaves the chamber loaded, so the same round can be tried again after
        // re-cocking.
        if (player.getRandom().nextFloat() < misfireChance) {
            playDudSound(serverLevel, player);
            return;
        }

        // Marked spent before firing, so the next open-breech use ejects a casing.
        gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_SPENT);
        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        RandomSource random = player.getRandom();
        // The base 3 degrees is scaled by the inherited current spread multiplier.
        Vec3 direction = randomSpreadDirection(
                player,
                random,
                SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player)
        );

        // With no loaded ammo recorded, no bullet spawns, but flame, smoke, sound and recoil still
        // happen.
        AmmoItem ammo = getLoadedAmmo(gun);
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
        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                ParticleTypes.SMALL_FLAME,
                muzzle,
                direction,
                flameCount,
                0.03, 0.05, 0.03,
                random
        );

        // Scaled by SMOKE_SCALE and rounded, so a roll of 20 gives round(20 × 0.7) = 14 puffs.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);

        ParticleUtil.sendDirectionalBurst(
                serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle,
                direction,
                smokeCount,
                0.1, 0.08, 0.05,
                random
        );

        level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(),
                SoundSource.PLAYERS,
                1.5f,
                0.9f
        );

        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }
}
