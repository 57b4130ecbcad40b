/*
 * Models a long gun that only fires from the main hand and is loaded in two steps, gunpowder and
 * then an iron or copper bullet, before the hammer can be cocked and the shot taken. Progress
 * lives on the stack in two data components, LOAD_STAGE and HAMMER_COCKED, which the base class's
 * load flow, the cocking action and the firing path all read and write. The loaded bullet type
 * picks velocity, damage, knockback and armor penetration. Mob users skip manual cocking through
 * performMobPrime and get their shot stats from getMobShotProfile.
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

public class PercussionMusketItem extends ReloadableGunItem {
    private static final int POWDER_CHARGE_TICKS = 40;
    private static final int BULLET_CHARGE_TICKS = 60;
    private static final float IRON_VELOCITY = 6.5F;
    private static final float COPPER_VELOCITY = 7.5F;
    private static final float SPREAD_DEGREES = 5.0F;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.10F, 0.90F);
    private static final float SMOKE_SCALE = 1.0F;
    private static final float FLASH_SCALE = 1.0F;
    /**
     * Built on first use by getLoadSteps and shared by every instance.
     */
    private static List<ReloadStep> loadSteps;
    /**
     * The predicate never matches any stack and the charge time is zero, so the trigger step
     * consumes no item and takes no time.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(stack -> false, ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);
    private static final float IRON_DAMAGE = 25.0F;
    private static final float IRON_KNOCKBACK = 0.6F;
    private static final float COPPER_DAMAGE = 19.0F;
    private static final float COPPER_KNOCKBACK = 0.5F;
    private static final float IRON_ARMOR_PENETRATION = 0.38F;
    private static final float COPPER_ARMOR_PENETRATION = 0.28F;

    /**
     * Each ammo lookup compares against the copper bullet only, so any other ammo, including the
     * iron bullet, gets the iron value.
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

    public PercussionMusketItem(Properties properties) {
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
    protected boolean requiresLoosePowder() {
        return true;
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        // Built lazily so the bullet registry lookups run on the first call rather than when the
        // class loads.
        if (loadSteps == null) {
            loadSteps = buildLoadSteps();
        }
        return loadSteps;
    }

    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BULLET.get(), SulfurItems.COPPER_BULLET.get()), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, BULLET_CHARGE_TICKS)
        );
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

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // Firing needs both a full load and a cocked hammer, so a loaded but uncocked gun does not
        // fire from here.
        return getLoadStage(gun) >= getLoadSteps().size() && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // Once fully loaded, a right click fails instead of starting another load; the off hand
        // then passes, leaving loading to the main hand.
        if (getLoadStage(gun) == getLoadSteps().size()) {
            return InteractionResult.FAIL;
        }
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        return super.use(level, player, hand);
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // The cocking action is only offered while the gun is fully loaded and off cooldown, so
        // the hammer can't be cocked on an empty or partly loaded barrel.
        return getLoadStage(gun) == getLoadSteps().size();
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Toggles the hammer, so the same action both cocks and lowers it; cocking plays at pitch
        // 1.0 and lowering at 0.8, and either sets the action cooldown.
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(),
                SoundSource.PLAYERS, 1.0F, cocking ? 1.0F : 0.8F);
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean underwater = player.isUnderWater();
        int durabilityCost = underwater ? 2 : 1;
        // Durability is charged before the misfire roll, so a misfire still wears the gun, and a
        // shot underwater costs 2 instead of 1.
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        // Misfire chance: underwater guarantees dud, rain +50%
        float misfireChance = FIRE_PROFILE.misfireChance();
        // Underwater the chance becomes 1.0, so the roll always fails; in rain 0.10 becomes 0.15,
        // a 15% misfire rate.
        if (underwater) {
            misfireChance = 1.0F;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            misfireChance *= 1.5F;
        }
        if (player.getRandom().nextFloat() < misfireChance) {
            // Misfire: hammer falls, the load stays in the barrel
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return;
        }

        // Clearing the load stage and hammer before fire() means the next shot needs the full
        // powder and bullet sequence again.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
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
        // The base 5 degrees is scaled by the current spread multiplier; a multiplier of 2 gives a
        // 10 degree cone.
        Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
        AmmoItem ammo = getLoadedAmmo(gun);
        // With no loaded ammo no bullet spawns, but the flame, smoke, sound and recoil below still
        // happen.
        if (ammo != null) {
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
            bullet.setDamage(getDamage(ammo));
            bullet.setKnockbackStrength(getKnockbackStrength(ammo));
            bullet.setArmorPenetration(getArmorPenetration(ammo));
            bullet.setSmokeScale(SMOKE_SCALE);
            bullet.setFlashScale(FLASH_SCALE);
            bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
            serverLevel.addFreshEntity(bullet);
        }
        Vec3 muzzle = player.getEyePosition();
        // Flame count falls between 7 and 9 and smoke between 16 and 32; with SMOKE_SCALE at 1.0
        // the smoke count is unchanged by scaling.
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle,
                direction, flameCount, 0.03D, 0.05D, 0.03D, random);
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle,
                direction, smokeCount, 0.10D, 0.08D, 0.05D, random);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(),
                SoundSource.PLAYERS, 1.5F, 0.9F);
        // Recoil uses the profile's 0.90 strength for every shot, regardless of ammo.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
        // Step 0 always shows gunpowder; any other index shows the bullet a mob would load, copper
        // or iron.
        if (stepIndex == 0) {
            return Items.GUNPOWDER;
        }
        return mobUsesCopperAmmo(gun) ? SulfurItems.COPPER_BULLET.get() : SulfurItems.IRON_BULLET.get();
    }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        // Mobs cock the hammer directly, bypassing the player action and its cooldown.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        // Returns null when nothing is loaded, so callers get no profile instead of stats for a
        // default bullet.
        AmmoItem ammo = getLoadedAmmo(gun);
        if (ammo == null) {
            return null;
        }
        return new MobShotProfile(ammo, getDamage(ammo), getVelocity(ammo), getKnockbackStrength(ammo),
                getArmorPenetration(ammo), SMOKE_SCALE, FLASH_SCALE, SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get());
    }
}
