/*
 * Defines a short pistol that loads in two steps, powder and then a bullet. After loading, its
 * hammer is toggled, and then it fires or misfires. Its state lives on the ItemStack in the
 * LOAD_STAGE and HAMMER_COCKED data components. Right-click reloading goes through the superclass
 * until the stage equals the step count; after that, the hammer action cocks the pistol. Firing
 * requires both a full load and a cocked hammer: fireDirectly rolls for a misfire, and fire spawns
 * the bullet, effects and recoil. Mobs instead cock through performMobPrime and read the bullet
 * stats from getMobShotProfile.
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
 * Percussion Pistol — short-barreled firearm with a hammer that must be cocked before firing.
 *
 * Load steps:
 *   Step 0 — Gunpowder, 40t
 *   Step 1 — Iron or copper bullet, 30t
 * Once loaded, the hammer action cocks (or uncocks) the pistol.
 *
 * Each shot or misfire releases the hammer; a real shot resets loading to Step 0.
 */
public class PercussionPistolItem extends ReloadableGunItem {

    /**
     * These are the chargeTicks of the two load steps built below: 40 for powder and 30 for the
     * bullet.
     */
    private static final int POWDER_CHARGE_TICKS   = 40;
    private static final int BULLET_CHARGE_TICKS   = 30;

    private static final float IRON_VELOCITY      = 4.0F;
    private static final float COPPER_VELOCITY    = 5.0F;
    private static final float SPREAD_DEGREES     = 10.0F;
    /**
     * fireDirectly reads misfireChance() from this profile for the misfire roll, and fire reads
     * recoilStrength() for recoil.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.15F, 0.45F);
    private static final float SMOKE_SCALE        = 0.35F;
    private static final float FLASH_SCALE        = 0.35F;

    /**
     * Built lazily on the first getLoadSteps call, so the SulfurItems get() lookups in
     * buildLoadSteps run then instead of at class initialization.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * Order matters: index 0 is powder and index 1 is a bullet. A load stage equal to the list
     * size (2) is what use, canPerformAction and isReadyToFireDirectly treat as fully loaded.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER),
                        ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BULLET.get(), SulfurItems.COPPER_BULLET.get()),
                        ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, BULLET_CHARGE_TICKS)
        );
    }

    /**
     * The matcher rejects every stack and the step takes zero ticks, so no item can ever satisfy
     * the trigger step.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0
    );

    private static final float IRON_DAMAGE         = 18.0F;
    private static final float IRON_KNOCKBACK      = 0.35F;
    private static final float COPPER_DAMAGE       = 14.0F;
    private static final float COPPER_KNOCKBACK    = 0.30F;
    private static final float IRON_ARMOR_PENETRATION = 0.28F;
    private static final float COPPER_ARMOR_PENETRATION = 0.20F;
    /**
     * These selectors compare by identity with the copper bullet, and any other ammo falls back to
     * iron stats. For example, copper gives velocity 5.0 and iron gives 4.0.
     */
    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_BULLET.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public PercussionPistolItem(Properties properties) {
        super(properties);
    }

    /**
     * Reuses the same damage and velocity helpers as the spawned bullet, so the advertised stats
     * match real shots.
     */
    @Override protected List<AmmoInfo> getAcceptedAmmo() {
        var iron = SulfurItems.IRON_BULLET.get();
        var copper = SulfurItems.COPPER_BULLET.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    @Override protected boolean requiresLoosePowder()    { return true; }
    @Override protected List<ReloadStep> getLoadSteps() {
        if (loadSteps == null) loadSteps = buildLoadSteps();
        return loadSteps;
    }
    @Override protected ReloadStep getTriggerStep()          { return TRIGGER_STEP; }
    @Override public float getBaseSpreadDegrees()            { return SPREAD_DEGREES; }
    @Override protected WeaponLength getWeaponLength()       { return WeaponLength.SHORT; }
    @Override protected FireProfile getFireProfile()         { return FIRE_PROFILE; }

    @Override
    protected SoundEvent getChargeTickSound() {
        return SoundEvents.ARMOR_EQUIP_CHAIN.value();
    }

    @Override
    protected SoundEvent getDudSound() {
        return SoundEvents.FLINTANDSTEEL_USE;
    }

    /**
     * A fully loaded but uncocked pistol is not ready. A missing HAMMER_COCKED component counts as
     * uncocked.
     */
    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return getLoadStage(gun) >= getLoadSteps().size()
                && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    /* ================================================================== */
    /* Right-click behaviour                                                */
    /* ================================================================== */

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // Once fully loaded, right-click returns FAIL before super.use, so no further reload runs.
        // Cocking goes through the action path instead.
        if (getLoadStage(gun) == getLoadSteps().size()) return InteractionResult.FAIL;
        // Off-hand use passes, so reloading only happens from the main hand.
        if (hand != InteractionHand.MAIN_HAND)           return InteractionResult.PASS;
        return super.use(level, player, hand);
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        // The cooldown set in performAction blocks rapid re-toggling of the hammer.
        if (player.getCooldowns().isOnCooldown(gun)) return false;
        // Cock action is only available once all load steps are complete.
        return getLoadStage(gun) == getLoadSteps().size();
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Loading complete: the hammer action toggles between cocked and uncocked.
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS,
                1f, cocking ? 1.0f : 0.8f);

        // Small cocking cooldown
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    /* ================================================================== */
    /* Fire logic                                                           */
    /* ================================================================== */

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        // Client calls stop here, so durability, the misfire roll and state changes happen only on
        // the server.
        if (!(level instanceof ServerLevel serverLevel)) return;

        boolean underwater = player.isUnderWater();
        // Durability is charged before the misfire roll, so a misfire still costs 1, or 2
        // underwater.
        int durabilityCost = underwater ? 2 : 1;
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        // Underwater, the chance becomes 1.0, and since nextFloat is below 1, that always
        // misfires. In rain the base chance is multiplied by 1.5, so for example 0.2 becomes 0.3.
        float effectiveMisfire = FIRE_PROFILE.misfireChance();
        if (underwater) {
            effectiveMisfire = 1.0F;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            effectiveMisfire *= 1.5F;
        }

        // A misfire only uncocks the hammer. LOAD_STAGE is untouched, so the pistol stays loaded
        // and can be recocked and fired again.
        if (player.getRandom().nextFloat() < effectiveMisfire) {
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return;
        }

        // Real shot:
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        // Clearing both components means the next shot needs the full two-step reload and a fresh
        // cock.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        RandomSource rng = player.getRandom();
        // The 10-degree base spread is scaled by the current multiplier. For example, a multiplier
        // of 1.5 gives a 15-degree cone.
        Vec3 dir = randomSpreadDirection(player, rng, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);

        // With no loaded ammo, no bullet spawns, but the muzzle effects, sound and recoil below
        // still happen.
        if (ammo != null) {
            // Reuse heavy-bullet entity
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            bullet.shoot(dir.x, dir.y, dir.z, getVelocity(ammo), 0.0F);
            serverLevel.addFreshEntity(bullet);
        }

        // Muzzle effects
        Vec3 muzzle = player.getEyePosition();
        int flames = ParticleUtil.randomCount(rng, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel,
                ParticleTypes.SMALL_FLAME, muzzle, dir,
                flames, 0.03, 0.05, 0.03, rng);

        // The smoke count is scaled down by SMOKE_SCALE and rounded. For example, a roll of 20
        // gives 7, and 32 gives 11.2, which rounds to 11.
        int smoke = Math.round(ParticleUtil.randomCount(rng, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(rng, SMOKE_SCALE), muzzle, dir, smoke, 0.10, 0.08, 0.05, rng);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.PISTOL_SHOT.get(), SoundSource.PLAYERS, 1.5f, 0.9f);

        // Recoil uses the profile's recoilStrength, applied after the bullet and effects.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    /* ================================================================== */
    /* Mob AI integration                                                   */
    /* ================================================================== */

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Step 0 always shows gunpowder. Any other index shows copper or iron bullets, depending
        // on mobUsesCopperAmmo.
        if (stepIndex == 0) return Items.GUNPOWDER;
        return mobUsesCopperAmmo(gun)
                ? SulfurItems.COPPER_BULLET.get()
                : SulfurItems.IRON_BULLET.get();
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        // Always true, so mobs must prime (cock) before every shot.
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        // Mobs cock the hammer directly, without the player's cock action.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    /**
     * Returns null when no ammo is loaded. Otherwise it uses the same per-ammo helpers as fire, so
     * mob shots match player shots.
     */
    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        AmmoItem ammo = getLoadedAmmo(gun);
        if (ammo == null) return null;
        return new MobShotProfile(
                ammo,
                getDamage(ammo), getVelocity(ammo), getKnockbackStrength(ammo),
                getArmorPenetration(ammo),
                SMOKE_SCALE, FLASH_SCALE,
                SulfurSoundEvents.PISTOL_SHOT.get());
    }
}
