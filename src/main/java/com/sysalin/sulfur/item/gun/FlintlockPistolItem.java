/*
 * Defines a short flintlock pistol that loads in two steps, gunpowder and then an iron or copper
 * ball, and is fired through its hammer rather than by an item used as a trigger. Once the load
 * stage equals the number of load steps, use() refuses further loading, and the action path
 * (canPerformAction, then performAction) toggles the HAMMER_COCKED component.
 * isReadyToFireDirectly needs both a full load and a cocked hammer. fireDirectly then charges
 * durability, rolls for a misfire and either uncocks only or empties the gun and calls fire. Mobs
 * skip the player action by cocking through performMobPrime and read bullet stats from
 * getMobShotProfile.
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

public class FlintlockPistolItem extends ReloadableGunItem {
    private static final int POWDER_CHARGE_TICKS = 40;
    private static final int BALL_CHARGE_TICKS = 40;

    private static final float IRON_VELOCITY = 3.5f;
    private static final float COPPER_VELOCITY = 4.5f;
    private static final float SPREAD_DEGREES = 12.0F;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.28F, 0.35F);
    private static final float SMOKE_SCALE = 0.45F;
    private static final float FLASH_SCALE = 0.45F;

    /**
     * Cache for the load-step list; it stays null until getLoadSteps first runs, so always read it
     * through that method.
     */
    private static List<ReloadStep> loadSteps;

    /**
     * List order is the load order: index 0 is powder and index 1 is the ball. A load stage equal
     * to the list size (2) means fully loaded, which use, canPerformAction and
     * isReadyToFireDirectly all test.
     */
    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS),
                new ReloadStep(Ingredient.of(SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get()), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, BALL_CHARGE_TICKS)
        );
    }

    // The flintlock is fired by its cocked hammer, so no item ever satisfies the trigger step
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            0
    );

    private static final float IRON_DAMAGE = 16.0f;
    private static final float IRON_KNOCKBACK = 0.3f;
    private static final float COPPER_DAMAGE = 12.0f;
    private static final float COPPER_KNOCKBACK = 0.25f;
    private static final float IRON_ARMOR_PENETRATION = 0.15f;
    private static final float COPPER_ARMOR_PENETRATION = 0.10f;

    /**
     * Each stat helper picks the copper value only when the ammo is the copper ball item by
     * identity; any other AmmoItem, the iron ball included, gets the iron value.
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

    public FlintlockPistolItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // Builds the accepted list from the same helpers fire uses, so the advertised damage and
        // velocity match what the bullet actually gets.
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
        // The list is built on first request and then reused, so the ball items are only looked up
        // once load steps are actually needed.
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
        return WeaponLength.SHORT;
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
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // A full load alone is not enough; the hammer must also be cocked. The component defaults
        // to uncocked on a stack that never set it.
        return getLoadStage(gun) >= getLoadSteps().size()
                && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // This runs before the hand check, so a fully loaded pistol returns FAIL from either hand.
        // super.use therefore only sees a main-hand pistol that still has load steps left.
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
        // The hammer can only be toggled on a fully loaded pistol; partially loaded or empty guns
        // refuse the action.
        return getLoadStage(gun) == getLoadSteps().size();
    }

    // Toggles the hammer between cocked and uncocked
    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Reads the current state and flips it, so the same action both cocks and uncocks.
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SulfurSoundEvents.FLINTLOCK_COCK.get(),
                SoundSource.PLAYERS,
                1.0F,
                cocking ? 1.0F : 0.8F
        );
        // canPerformAction checks this cooldown, which keeps a held input from flipping the hammer
        // back and forth.
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean underwater = player.isUnderWater();
        // Durability is charged before the misfire roll, so a dud still wears the gun: 1 point
        // normally, 2 underwater.
        int durabilityCost = underwater ? 2 : 1;
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));
        float misfireChance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            // nextFloat returns values in [0, 1), so a chance of 1.0 makes every underwater shot
            // misfire.
            misfireChance = 1.0f;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            // Rain scales the chance by 1.5, so a chance of 0.2 becomes 0.3. This only applies
            // when the shooter is not underwater.
            misfireChance *= 1.5f;
        }
        // On a misfire only the hammer drops. LOAD_STAGE is left as it was, so the charge stays
        // and the player can cock again and retry.
        if (player.getRandom().nextFloat() < misfireChance) {
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return;
        }
        // Clearing the stage and the hammer empties the gun, so the next shot needs both load
        // steps and a fresh cock.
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
        // The base 12 degrees is scaled by the current multiplier; a multiplier of 1.5 widens the
        // cone to 18 degrees.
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
                0.03,
                0.05,
                0.03,
                random
        );
        // The smoke count is scaled down by SMOKE_SCALE and rounded, so a rolled count of 20 gives
        // 9 particles.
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
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SulfurSoundEvents.PISTOL_SHOT.get(),
                SoundSource.PLAYERS,
                1.5F,
                0.9F
        );
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
            // Index 0 shows gunpowder and any other index shows a ball. Copper or iron depends on
            // mobUsesCopperAmmo for this stack.
            if (stepIndex == 0) {
                return Items.GUNPOWDER;
            }
            return mobUsesCopperAmmo(gun) ? SulfurItems.COPPER_BALL.get() : SulfurItems.IRON_BALL.get();
        }

    @Override
    public boolean needsMobPrime(ItemStack gun) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack gun) {
        // Mobs cock the hammer by setting the component directly, without the sound or cooldown
        // that performAction applies.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    @Nullable
    @Override
    public MobShotProfile getMobShotProfile(ItemStack gun) {
                AmmoItem ammo = getLoadedAmmo(gun);
                // A null result means nothing is loaded, so there is no shot to describe.
                if (ammo == null) {
                    return null;
                }
                return new MobShotProfile(
                        ammo,
                        getDamage(ammo),
                        getVelocity(ammo),
                        getKnockbackStrength(ammo),
                        getArmorPenetration(ammo),
                        SMOKE_SCALE,
                        FLASH_SCALE,
                        SulfurSoundEvents.PISTOL_SHOT.get()
                );
            }

        }
